package app.net.retrofit;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import p.r.o_2;
import p.r.x;

/**
 * Every method takes a full URL through the annotated parameter, so BASE_URL only applies where
 * the URL given is relative.
 */
public interface ApiService {

    String BASE_URL = "https://api.example/";

    @p.r.e_2
    @o_2
    p.b_2<ResponseBody> postForm(@x String url, @p.r.d_2 Map<String, String> params);

    @o_2
    p.b_2<ResponseBody> postBody(@x String url, @p.r.a_2 RequestBody body);

    @p.r.f_2
    p.b_2<ResponseBody> get(@x String url);
}
