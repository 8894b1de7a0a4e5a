/*
 * Holds a status code and a ResponseBody read fully from an OkHttp response at construction. Codes
 * 200 to 299 count as successful, e.g. 204 is successful and 304 is not.
 */
package co.calnovik.game.core.http;

import co.calnovik.game.core.NoProguard;

import okhttp3.Response;

public class HttpResponse implements NoProguard {
    private int statusCode;
    private ResponseBody body;

    public HttpResponse(int statusCode, ResponseBody body) {
        this.setStatusCode(statusCode);
        this.setBody(body);
    }

    public HttpResponse(Response response) {
        this.setStatusCode(response.code());
        okhttp3.ResponseBody body = response.body();
        // A response without a body leaves body null, and toString then prints null.
        if (body != null) {
            this.setBody(new ResponseBody(body));
        }
    }

    public ResponseBody getBody() {
        return body;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public boolean isSuccessful() {
        return this.statusCode >= 200 && this.statusCode < 300;
    }

    public void setBody(ResponseBody body) {
        this.body = body;
    }

    public void setStatusCode(int code) {
        this.statusCode = code;
    }

    @Override
    public String toString() {
        // string() decodes the stored bytes again on every call.
        return "code: " + this.getStatusCode() + " body: " + (this.getBody() == null ? null : this.getBody().string());
    }
}
