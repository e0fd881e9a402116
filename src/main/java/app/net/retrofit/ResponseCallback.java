/*
 * Callback that receives either a parsed body or the failure's Throwable.
 */
package app.net.retrofit;

/**
 * response callback
 **/
public interface ResponseCallback<T> {

	void onResponse(T body);

	void onFailure(Throwable t);
}
