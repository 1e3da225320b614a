/*
 * Receives a registration request's success flag and its HTTP response, which may be null.
 */
package kr.co.sysavan.sspush;

import com.squareup.okhttp.Response;

public interface RegisterListener {
    public void onComplete(boolean success, Response response);
}
