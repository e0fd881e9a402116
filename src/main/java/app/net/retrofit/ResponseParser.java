package app.net.retrofit;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * response body parser, it reads body data
 * and parses it to an object
 **/
public abstract class ResponseParser<T> {

	/**
	 * Builds a generic type such as List<Foo> at runtime. Pass the raw class and its type
	 * arguments in order.
	 */
	public static ParameterizedType parameterizedType(final Class rawType, final Type... typeArguments) {

		return new ParameterizedType() {

			@Override
			public Type[] getActualTypeArguments() {
				return typeArguments;
			}

			@Override
			public Type getRawType() {
				return rawType;
			}

			@Override
			public Type getOwnerType() {
				// Returns null, so the type is treated as top-level and not as a nested generic.
				return null;
			}
		};
	}

	/**
	 * parse and analysis response data.
	 */
	public abstract T parse(ResponseBody body) throws IOException;
}
