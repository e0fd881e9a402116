package app.resource.sync;

import com.elnoren.mobile.resource.Resource;
import com.gartetor.loader.Result;

import java.util.List;

import okhttp3.ResponseBody;

import p.b_2;
import p.r.c_2;
import p.r.e_2;
import p.r.o_2;

public interface RecentApi {

    public static final String BASE_URL = "http://apps.learning.example/";

    @o_2("apis/recent/getRecord.jspx")
    @e_2
    b_2<Result<List<Resource>>> getRecentRecords(@c_2("pageSize") int pageSize);

    @o_2("apis/recent/syncRecord.jspx")
    @e_2
    b_2<ResponseBody> syncRecords(@c_2("channelList") String data);
}
