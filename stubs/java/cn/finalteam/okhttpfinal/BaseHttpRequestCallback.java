// Stands in for okhttpfinal's BaseHttpRequestCallback (the okhttpfinal library is not served by Maven Central).
package cn.finalteam.okhttpfinal;

public abstract class BaseHttpRequestCallback<T> {

    public void onStart() {
    }

    protected void onSuccess(T t) {
    }

    public void onFailure(int errorCode, String msg) {
    }

    public void onFinish() {
    }
}
