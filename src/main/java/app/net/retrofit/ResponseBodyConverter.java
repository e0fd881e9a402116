/*
 * Retrofit response converter that delegates the whole body to a ResponseParser; an IOException
 * from parse reaches Retrofit as a call failure.
 */
package app.net.retrofit;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

public class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    public ResponseParser<T> parser;

    public ResponseBodyConverter(ResponseParser<T> parser) {
        this.parser = parser;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        return parser.parse(value);
    }
}
