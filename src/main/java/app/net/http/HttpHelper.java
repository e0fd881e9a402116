/*
 * Synchronous HTTP helpers built on the app's Retrofit ApiService: GET returning a raw response,
 * bytes or text, form POST returning text, and multipart uploads of Files or content Uris. Every
 * request goes through an ApiClient with the same fixed base URL. Without interceptors it uses the
 * forBaseUrl shortcut; with them it uses newBuilder plus the interceptors, and uploads always use
 * the builder with the upload config. Each call blocks in execute, so callers need a background
 * thread. Apart from getResponse, any status outside 200–299 becomes a ServerException carrying
 * the code, and a missing body becomes null.
 */
package app.net.http;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.library.network.ServerException;

import app.file.util.FileTypes;
import app.file.util.MimeTypes;
import app.net.ApiClient;
import app.net.config.ApiConfig;
import app.net.retrofit.ApiService;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.BufferedSink;

public class HttpHelper {

    /**
     * @param url 请求路径
     * */
    public static Response<ResponseBody> getResponse(@NonNull String url) throws Exception {
        // Returns the response whatever its status; callers such as getBytes decide what a failed
        // status means.
        return ApiClient.forBaseUrl("https://api.example/").create(ApiService.class).get(url).execute();
    }

    public static byte[] getBytes(@NonNull String url) throws Exception {
        // The cast picks the varargs overload with a null array, which getResponse treats the same
        // as no interceptors.
        return getBytes(url, (Interceptor[]) null);
    }

    public static String getText(@NonNull String url) throws Exception {
        // The cast selects the single-interceptor overload, where null means the forBaseUrl
        // shortcut client.
        return getText(url, (Interceptor) null);
    }

    public static String get(@NonNull String url) throws Exception {
        // Alias for getText with no interceptor.
        return getText(url);
    }

    /**
     * @param url 请求路径
     * @param interceptors 网络拦截器
     * */
    public static Response<ResponseBody> getResponse(@NonNull String url, @Nullable  Interceptor ... interceptors) throws Exception {
        // A null or empty array takes the shortcut client. Any interceptors lead to a client built
        // from ApiClient.newBuilder with them added.
        if (interceptors == null || interceptors.length == 0) {
            return ApiClient.forBaseUrl("https://api.example/").create(ApiService.class).get(url).execute();
        } else {
            return ApiClient.newBuilder().addInterceptors(interceptors).baseUrl("https://api.example/").create(ApiService.class).get(url).execute();
        }
    }

    public static byte[] getBytes(@NonNull String url, @Nullable Interceptor ... interceptors) throws Exception {
        Response<ResponseBody> response2 = getResponse(url, interceptors);
        // A failed status throws before the body is read.
        if (!response2.isSuccessful()) {
            throw new ServerException(response2.code());
        }
        ResponseBody body = response2.body();
        // bytes reads the whole body into memory and closes it.
        return body != null ? body.bytes() : null;
    }

    public static String getText(@NonNull String url, @Nullable Interceptor interceptor) throws Exception {
        Response<ResponseBody> response;
        // Same client choice as getResponse, with the single interceptor wrapped in a one-element
        // array.
        if (interceptor == null) {
            response = ApiClient.forBaseUrl("https://api.example/").create(ApiService.class).get(url).execute();
        } else {
            response = ApiClient.newBuilder().addInterceptors(new Interceptor[]{interceptor}).baseUrl("https://api.example/").create(ApiService.class).get(url).execute();
        }
        if (!response.isSuccessful()) {
            throw new ServerException(response.code());
        }
        ResponseBody body = response.body();
        // string decodes using the charset from the body's content type, falling back to UTF-8,
        // and closes the body.
        return body != null ? body.string() : null;
    }

    /**
     * post 请求获取 Resource Text
     * @param url 请求路径
     * @param params 请求参数
     * @return 返回文本内容
     * */
    public static String postFields(@NonNull String url, @NonNull Map<String, String> params) throws Exception {
        return postFields(url, params, (Interceptor) null);
    }

    /**
     * post 请求获取 Resource Text
     * @param url 请求路径
     * @param params 请求参数
     * @param interceptor 网络拦截器
     * @return 返回文本内容
     * */
    public static String postFields(@NonNull String url, @NonNull Map<String, String> params, Interceptor interceptor) throws Exception {
        // Copies params into an insertion-ordered map so trimKeys can rewrite the copy, not the
        // caller's map. For example, {" name ": "x", "k": null} is sent as {"name": "x"}.
        final Map<String, String> data = new LinkedHashMap<String, String>();
        // 添加参数 - 非空检测
        if (params != null)  {
            data.putAll(params);
            trimKeys(data);
        }
        Response<ResponseBody> response2;
        if (interceptor == null) {
            // The cleaned map is sent as form fields, with the same client choice as getText.
            response2 = ApiClient.forBaseUrl("https://api.example/").create(ApiService.class).postForm(url, data).execute();
        } else {
            response2 = ApiClient.newBuilder().addInterceptors(new Interceptor[]{interceptor}).baseUrl("https://api.example/").create(ApiService.class).postForm(url, data).execute();
        }
        // 请求失败
        if (!response2.isSuccessful()) {
            throw new ServerException(response2.code());
        }
        // 获取结果
        ResponseBody responseBody = response2.body();
        return responseBody != null ? responseBody.string() : null;
    }


    /**
     * post 提交文件内容
     * @param url 请求地址
     * @param params 请求参数
     * @param files 请求文件
     * @return 网络请求返回结果
     * */
    @Deprecated
    public static String uploadFiles(
            @NonNull String url,
            @NonNull Map<String, String> params,
            @NonNull Map<String, File> files
    ) throws Exception {
        // The cast passes a null interceptor array to the varargs overload.
        return uploadFiles(url, params, files, (Interceptor[]) null);
    }

    /**
     * post 提交文件内容
     * @param url 请求地址
     * @param params 请求参数
     * @param files 请求文件
     * @param interceptors 网络请求拦截器
     * @return 网络请求返回结果
     * */
    @Deprecated
    public static String uploadFiles(
            @NonNull String url,
            @NonNull Map<String, String> params,
            @NonNull Map<String, File> files,
            @Nullable Interceptor ... interceptors
    ) throws Exception {


        // FORM gives the body the multipart/form-data type instead of the builder's default
        // multipart/mixed.
        final MultipartBody.Builder builder = new MultipartBody.Builder();
        // 设置表单模式
        builder.setType(MultipartBody.FORM);
        // 添加请求参数
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Entries with a null key or value are skipped; keys are trimmed and values go in
                // unchanged.
                if (param.getKey() != null && param.getValue() != null) {
                    builder.addFormDataPart(param.getKey().trim(), param.getValue());
                }
            }
        }
        // 添加请求文件
        if (files != null) {
            for (Map.Entry<String, File> file : files.entrySet()) {
                if (file.getKey() != null && file.getValue() != null) {
                    // Each file part uses the trimmed key as field name, the file's own name as
                    // filename and getMimeType for the content type. The file is read from disk
                    // when the body is written.
                    builder.addFormDataPart(file.getKey().trim(), file.getValue().getName(), RequestBody.create(MediaType.parse(getMimeType(file.getValue())), file.getValue()));
                }
            }
        }

        // 开始请求数据
        MultipartBody multipartBody = builder.build();
        // Uploads always use a builder client with ApiConfig.uploadConfig, even when interceptors
        // is null.
        Response<ResponseBody> original = ApiClient.newBuilder().addInterceptors(interceptors).config(ApiConfig.uploadConfig).baseUrl("https://api.example/").create(ApiService.class).postMultipart(
                url,
                multipartBody
        ).execute();
        // 请求失败
        if (!original.isSuccessful()) {
            throw new ServerException(original.code());
        }
        ResponseBody responseBody = original.body();
        return responseBody != null ? responseBody.string() : null;

    }

    public static String uploadUris(
            @NonNull final Context context,
            @NonNull String url,
            @NonNull Map<String, String> params,
            @NonNull Map<String, Uri> files
    ) throws Exception {
        // The trailing null is passed as the whole interceptor array.
        return uploadUris(context, url, params, files, null);
    }

    @SuppressWarnings("rawtypes")
    public static String uploadUris(
            @NonNull final Context context,
            @NonNull String url,
            @NonNull Map<String, String> params,
            @NonNull Map<String, Uri> files,
            @Nullable Interceptor ... interceptors
    ) throws Exception {

        final MultipartBody.Builder builder = new MultipartBody.Builder();
        // 设置表单模式
        builder.setType(MultipartBody.FORM);

        // 添加请求参数
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Same null skipping and key trimming as uploadFiles.
            if (param.getKey() != null && param.getValue() != null) {
                builder.addFormDataPart(param.getKey().trim(), param.getValue());
            }
        }

        // 添加请求文件
        for (Map.Entry<String, Uri> file : files.entrySet()) {
            if (file.getKey() != null && file.getValue() != null) {

                // The untrimmed key serves as both field name and filename. Its extension, as
                // FileTypes extracts it, is looked up in MimeTypes, and a null lookup falls back
                // to application/octet-stream.
                final String name = file.getKey();
                final String mimeType = MimeTypes.fromExtension(FileTypes.getExtension(name))
                        != null ? MimeTypes.fromExtension(FileTypes.getExtension(name)) : "application/octet-stream";

                final Uri uri = file.getValue();

                // The Uri is opened only when OkHttp writes the body, so content streams at send
                // time, and a repeated write opens it again. No contentLength is declared, so the
                // part's length is unknown (-1), and so is the whole multipart body's.
                RequestBody requestBody = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return MediaType.parse(mimeType);
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        InputStream inputStream = context.getContentResolver().openInputStream(uri);
                        // One 1 MiB buffer is reused for every chunk, and a count of 0 also stops
                        // the copy.
                        byte[] buffer = new byte[1024 * 1024];
                        int count;
                        while (true) {
                            count = inputStream.read(buffer);
                            // -1 marks the end of the stream
                            if (count <= 0) {
                                break;
                            }
                            sink.write(buffer, 0, count);
                        }
                        // A failure to close is only printed, so a fully written body is not
                        // failed by it.
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                builder.addFormDataPart(name, name, requestBody);
            }
        }

        Response<ResponseBody> original;

        // 开始请求数据
        MultipartBody multipartBody = builder.build();
        original = ApiClient.newBuilder()
                .addInterceptors(interceptors)
                .config(ApiConfig.uploadConfig)
                .baseUrl("https://api.example/")
                .create(ApiService.class).postMultipart(
                        url,
                        multipartBody
                ).execute();
        // 请求失败
        if (!original.isSuccessful()) {
            throw new ServerException(original.code());
        } else {
            ResponseBody body = original.body();
            return body != null ? body.string() : null;
        }
    }

    /**
     * Rebuilds the map in place, keeping the original order. Entries with a null key or value are
     * removed, and the rest are re-added with trimmed keys. Keys that trim to the same text
     * collapse into one entry holding the later value: "a" then " a " leaves only "a" mapped to
     * the second value.
     */
    public static void trimKeys(Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            Map<String, String> tempMap = new LinkedHashMap<String, String>();
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> item = iterator.next();
                if (item.getKey() != null && item.getValue() != null) {
                    tempMap.put(item.getKey().trim(), item.getValue());
                } else {
                    iterator.remove();
                }
            }
            params.clear();
            params.putAll(tempMap);
        }
    }

    public static String getMimeType(File file) {
        String type;
        String name = file.getName();
        // The first dot marks the suffix, so "photo.jpg" gives "jpg" but "a.b.png" gives "b.png",
        // which gets the default type. The suffix is trimmed and lower-cased, so "IMG.PNG" gives
        // image/png.
        int dotIndex = name.indexOf('.');
        String suffix = dotIndex != -1 ? name.substring(dotIndex+1).trim().toLowerCase() : "";
        if (suffix.length() > 0) {
            type = getMimeType(suffix);
        } else {
            type = "application/octet-stream";
        }
        return type;
    }

    private static String getMimeType(String suffix) {

        // Only these image suffixes are recognised; every other suffix maps to
        // application/octet-stream, as do names with no dot or a trailing dot.
        switch (suffix) {
            case "png":
                return "image/png";
            case "jpeg":
            case "jpg":
                return "image/jpeg";
            case "bmp":
                return "image/bmp";
            case "webp":
                return "image/webp";
            case "gif":
                return "image/gif";
            default:
                return "application/octet-stream";
        }
    }
}
