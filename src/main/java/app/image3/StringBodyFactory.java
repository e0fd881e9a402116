/*
 * Wraps a string in a multipart text part encoded as UTF-8, and returns null if the constructor
 * reports an unsupported encoding.
 */
package app.image3;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.HTTP;

public class StringBodyFactory {
	public static StringBody createStringBody(String string) {
		StringBody body = null;
		try {
			body = new StringBody(string, Charset.forName(HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return body;
	}
}
