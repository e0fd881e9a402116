/*
 * Converter factory that sends request bodies as JSON through Gson and hands every response body,
 * whatever its declared type, to one ResponseParser.
 */
package app.net.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import com.google.gson.reflect.TypeToken;

public class GsonConverterFactory extends Converter.Factory {

    public Gson gson = new Gson();
    public ResponseParser<?> parser;

    public GsonConverterFactory(ResponseParser<?> parser) {
        super();
        this.parser = parser;
    }

    public static GsonConverterFactory create(ResponseParser<?> parser) {
        return new GsonConverterFactory(parser);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Type and annotations are ignored, so this factory claims all response bodies and any
        // converter factory registered after it is never asked for them.
        return new ResponseBodyConverter(parser);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // The adapter is chosen from the parameter's declared type.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter(gson, adapter);
    }

}
