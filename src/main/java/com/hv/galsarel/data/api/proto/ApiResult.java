package com.hv.galsarel.data.api.proto;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonParseException;
import com.hv.galsarel.translations.R;

import app.cover.VariousHelper;

import http.HttpResponse;

import java.util.Objects;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

/**
 * Wraps one HTTP response and its JSON body parsed as T, or a fake result set by makeFakeResponse.
 * Fake values take precedence over the real response.
 */
public abstract class ApiResult<T extends ApiResponseBody> {
    private boolean isJsonParseException = false;
    private Class<T> typeOfT;    // For generic types such as java.util.List the "type" field is used instead
    private Type type;
    private T data;

    private Integer fakeResponseCode = null;             // Used for create fake (non-http) response
    private String fakeResponseErrorMessage = null;      // Used for create fake (non-http) response
    private T fakeResponseData;                          // Used for create fake (non-http) response


    protected HttpResponse response;

    /**
     * Reads T from the subclass's declared superclass, so it works only through a subclass that
     * names the argument. ApiResult<Foo> yields typeOfT = Foo.class, while ApiResult<List<Foo>>
     * fails the cast to Class and keeps the Type instead.
     */
    @SuppressWarnings("unchecked")
    public ApiResult() {
        try {
            this.typeOfT = (Class<T>) ((ParameterizedType) Objects.requireNonNull(getClass().getGenericSuperclass())).getActualTypeArguments()[0];
        } catch (ClassCastException ex) {
            this.type = ((ParameterizedType) Objects.requireNonNull(getClass().getGenericSuperclass())).getActualTypeArguments()[0];
        }
    }

    // Fills data from the network response
    public void fetch(@NonNull HttpResponse response) {
        // Stored before parsing, so the status code stays available even when parsing fails.
        this.response = response;
        try {
            if (this.typeOfT != null) {
                data = response.parseJson(this.typeOfT);
            } else if (this.type != null) {
                data = response.parseJson(this.type);
            }
        } catch (JsonParseException ex) {
            isJsonParseException = true;
            throw ex;
        } catch (Exception e) {
            // do nothing
        }
    }

    @Nullable
    public T getData() {
        return fakeResponseData != null ? fakeResponseData : data;
    }

    // Get error message from data or fakeResponse
    @Nullable
    public String getErrorMessage() {
        if (fakeResponseErrorMessage != null) {
            return fakeResponseErrorMessage;
        }
        // Reads the parsed body only, not fakeResponseData.
        return data != null && data.error != null ? data.error.message : null;
    }

    // Get error message from data or generates cooked one
    @Nullable
    public String getErrorMessage(@Nullable Context context) {
        String out = getErrorMessage();
        if (out != null) {
            return out;
        } else if (context != null) {
            int responseCode = getResponseCode();

            // A missing connection wins over any code. Code 0 means there was no response at all.
            // Codes 400 to 404 and codes below 400 give no message, so the result can still be
            // null.
            if (!VariousHelper.isNetworkConnected(context)) {
                out = context.getResources().getString(R.string.pre_login_activity_toast_check_error);
            } else if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                out = context.getResources().getString(R.string.player_toast_error_api);
            } else if (responseCode > 404 || responseCode == 0) {
                out = context.getResources().getString(R.string.player_toast_error_api);
            }
        }
        return out;
    }

    public int getResponseCode() {
        if (fakeResponseCode != null) {
            return fakeResponseCode;
        } else if (response != null) {
            return response.getStatusCode();
        }
        return 0;
    }

    @Nullable
    public HttpResponse getNetworkResponse() {
        return response;
    }

    public boolean hasResponse() {
        return fakeResponseCode != null || response != null;
    }

    /**
     * Only exactly 200 counts, so 201 or 204 return false. A fake code of 200 also counts.
     */
    public boolean isSuccess() {
        return hasResponse() && getResponseCode() == HttpURLConnection.HTTP_OK && !isJsonParseException;
    }

    public boolean isInterrupted() {
        if (response != null) {
            IOException exception = response.exception;
            // SocketTimeoutException is itself an InterruptedIOException, so timeouts are excluded
            // here. The match also depends on the exception text.
            if (exception instanceof InterruptedIOException
                    && !(exception instanceof SocketTimeoutException)
                    && exception.toString().contains("thread interrupted")) {
                return true;
            }
        }
        return false;
    }

    public boolean isJsonParseException() {
        return isJsonParseException;
    }

    /**
     * A proper response has a code in the range 200 <= code < 500 and parseable json,
     * so it may carry an API error message even with a 4xx response code.
     *
     * @return true if the response may have usable content data
     */
    public boolean isProperResponse() {
        return hasResponse() && ((getResponseCode() >= HttpURLConnection.HTTP_OK && getResponseCode() < HttpURLConnection.HTTP_INTERNAL_ERROR) && !isJsonParseException);
    }

    // Utility method to creating fake ApiResult objects (used for fake error "responses").
    public void makeFakeResponse(int responseCode, @Nullable String errorMessage, T data) {
        // A fake code makes hasResponse true and overrides the real status. Null data falls back
        // to the parsed body in getData.
        this.fakeResponseCode = responseCode;
        this.fakeResponseErrorMessage = errorMessage;
        this.fakeResponseData = data;
    }
}
