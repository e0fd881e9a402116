package app.net.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.network.ServerException;
import com.elnoren.library.network.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Response;

import app.config.ApiHosts;
import app.net.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class NetworkBuilderTest {

    private MockWebServer server;

    @Before
    public void setUp() throws IOException {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    private Interceptor header(final String name, final List<String> order) {
        return new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                order.add(name);
                return chain.proceed(chain.request().newBuilder().header("X-" + name, "1").build());
            }
        };
    }

    @Test
    public void builtServicePostsFormThroughInterceptors() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":1}"));
        List<String> order = new ArrayList<>();
        List<String> lines = new ArrayList<>();

        ApiService service = new NetworkBuilder()
                .addInterceptors(header("First", order), null, header("Second", order))
                .setLogEnabled(true)
                .setLogger(lines::add)
                .build(server.url("/").toString())
                .create(ApiService.class);
        Map<String, String> form = new HashMap<>();
        form.put("puid", "42");
        Response<ResponseBody> response = service.postForm("api/v1/save", form).execute();

        assertEquals("{\"result\":1}", response.body().string());
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/v1/save", request.getPath());
        assertEquals("puid=42", request.getBody().readUtf8());
        assertEquals("1", request.getHeader("X-First"));
        assertEquals("1", request.getHeader("X-Second"));
        assertEquals("[First, Second]", order.toString());
        assertEquals(2, lines.size());
        assertTrue(lines.get(1), lines.get(1).startsWith("<-- 200 "));
    }

    @Test
    public void responseParserConvertsTheBody() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));
        ResponseParser<String> upperCase = new ResponseParser<String>() {
            @Override
            public String parse(ResponseBody body) throws IOException {
                return body.string().toUpperCase();
            }
        };

        ParsedApi api = new NetworkBuilder().setResponseParser(upperCase).build(server.url("/").toString()).create(ParsedApi.class);

        assertEquals("HELLO", api.text("t").execute().body());
    }

    public interface ParsedApi {
        @retrofit2.http.GET
        retrofit2.Call<String> text(@retrofit2.http.Url String url);
    }

    @Test
    public void modeChainSendsToTheMirrorHostUntilReset() throws Exception {
        server.enqueue(new MockResponse().setBody("mirror"));
        String mirror = server.url("/").toString();
        ApiHosts.setHosts(mirror, null, null, null, null, null);
        try {
            ParsedApi api = new NetworkBuilder().setResponseParser(new ResponseParser<String>() {
                @Override
                public String parse(ResponseBody body) throws IOException {
                    return body.string();
                }
            }).setBaseUrl(ApiClient.RequestMode.DEFAULT, ApiHosts.BASE_URL).create(ParsedApi.class);

            assertEquals("mirror", api.text("gas/course").execute().body());
            assertEquals("/gas/course", server.takeRequest().getPath());
        } finally {
            ApiHosts.setHosts(null, null, null, null, null, null);
        }
        assertEquals(ApiHosts.DEFAULT_MOOC_HOST, ApiHosts.BASE_URL);
        assertEquals(ApiHosts.DEFAULT_MOBILE_LEARN_HOST, ApiHosts.HOST_L);
    }

    @Test
    public void emptyBodyOrServerErrorBecomesAnErrorResource() {
        ResponseBody empty = ResponseBody.create(MediaType.parse("text/plain"), "");
        ApiResponseFactory<String> noData = ApiResponseFactory.fromResponse(Response.<String>success(204, null), true);
        assertEquals(Status.ERROR, noData.status);
        assertTrue(noData.error instanceof ApiDataEmptyException);

        ApiResponseFactory<String> failed = ApiResponseFactory.fromResponse(Response.<String>error(500, empty), false);
        assertEquals(Status.ERROR, failed.status);
        assertEquals(500, ((ServerException) failed.error).getCode());

        assertEquals(Status.SUCCESS, ApiResponseFactory.fromResponse(Response.success("ok"), true).status);
    }
}
