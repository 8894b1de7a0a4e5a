/*
 * Fluent holder for an HTTP method, URL, body and headers that build() turns into an OkHttp
 * Request. Callers chain get or post, then body and headers, before calling build; GET sends no
 * body and POST always sends a JSON body.
 */
package co.calnovik.game.core.http;

import co.calnovik.game.core.NoProguard;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpRequest implements NoProguard {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public HttpMethod getMethod() {
        return method;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public enum HttpMethod {
        GET, POST
    }

    private HttpMethod method;
    private URL url;
    private String body;
    private Map<String, String> headers;

    public String getBody() {
        return body;
    }

    public URL getUrl() {
        return url;
    }

    public String getHeader(String key) {
        // Goes through the lazily created map, so it returns null rather than failing when no
        // headers were set.
        return this.getHeaders().get(key);
    }

    public Map<String, String> getHeaders() {
        // Created on first use so headers and getHeader work before setHeaders; setHeaders(null)
        // falls back to a fresh empty map here.
        if (headers == null) {
            headers = new HashMap<>();
        }
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public HttpRequest get(String url) {
        this.setMethod(HttpMethod.GET);
        this.setUrl(url);
        return this;
    }

    public HttpRequest body(String body) {
        this.setBody(body);
        return this;
    }

    public HttpRequest post(String url) {
        this.setMethod(HttpMethod.POST);
        this.setUrl(url);
        return this;
    }

    public Request build() {
        // Headers.of throws on a null name or value, and a null url, as left by a malformed URL,
        // makes the OkHttp builder throw.
        Request.Builder builder = new Request.Builder().url(this.url).headers(Headers.of(this.getHeaders()));
        if (this.method == HttpMethod.GET) {
            builder.get();
        } else if (this.method == HttpMethod.POST) {
            // A missing body is sent as an empty string, so a POST always carries the JSON content
            // type. If no method was set, neither branch runs and the OkHttp builder keeps its
            // default of GET.
            builder.post(RequestBody.create(JSON_MEDIA_TYPE, this.body == null ? "" : this.body));
        }
        return builder.build();
    }

    public HttpRequest headers(Map<String, String> headers) {
        // Merges into the existing headers; a repeated key overwrites the earlier value.
        this.getHeaders().putAll(headers);
        return this;
    }

    /**
     * A malformed URL is printed and clears the url, so build() fails instead of using a stale one.
     */
    public void setUrl(String url) {
        try {
            this.setUrl(new URL(url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            this.url = null;
        }
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String toString() {
        StringBuilder headerString = new StringBuilder();
        for (String key : this.getHeaders().keySet()) {
            headerString.append(key).append(":").append(this.getHeaders().get(key)).append(",");
        }
        // Each header ends in a comma, e.g. headers A=1 and B=2 give "A:1,B:2," in HashMap order.
        return this.getMethod() + " " + this.getUrl() + " " + headerString + "  " + this.getBody();
    }
}
