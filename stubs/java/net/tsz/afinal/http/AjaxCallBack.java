/*
 * Stand-in for the afinal library's AjaxCallBack: a small working replacement written for this
 * project. FinalHttp calls one of these on the Android main thread.
 */
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

    /** The response body of a 2xx answer. */
    public void onSuccess(T t) {
    }

    /**
     * @param errorNo the HTTP status of a non-2xx answer, or 0 when no answer came
     * @param strMsg the response body of a non-2xx answer, or the error message
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
