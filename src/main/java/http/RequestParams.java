package http;

import com.google.gson.Gson;

import java.util.LinkedHashMap;

/**
 * Body of a request: form fields or a JSON text, its content type and, when not POST, its method.
 */
public class RequestParams {
    public String method;
    public String contentType = "application/x-www-form-urlencoded";
    private final LinkedHashMap<String, String> fields = new LinkedHashMap<>();
    private String body;

    public RequestParams form() {
        return contentType("application/x-www-form-urlencoded");
    }

    public RequestParams json() {
        return contentType("application/json");
    }

    public RequestParams contentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public RequestParams setMethod(String method) {
        this.method = method;
        return this;
    }

    public RequestParams addField(String key, String value) {
        fields.put(key, value);
        return this;
    }

    public RequestParams setJson(Object value) {
        return body(new Gson().toJson(value));
    }

    public RequestParams setJsonString(String json) {
        return body(json);
    }

    public RequestParams body(String body) {
        this.body = body;
        return this;
    }

    /** The JSON or plain text set, else the form fields url-encoded. */
    public String getBody() {
        return body != null ? body : HttpHelper.buildQuery(fields);
    }
}
