package app.net.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import p.m_2;

public class GsonConverterFactory extends p.e_2.a_2 {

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
    public p.e_2<ResponseBody, ?> a(Type type, Annotation[] annotations, m_2 retrofit) {
        return new ResponseBodyConverter(parser);
    }

    @Override
    public p.e_2<?, RequestBody> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, m_2 retrofit) {
        // The request body adapter is looked up from the declared parameter type, independently of
        // the response parser.
        TypeAdapter<?> adapter = gson.a(d.p.b.u.a_2.b(type));
        return new GsonRequestBodyConverter(gson, adapter);
    }

}
