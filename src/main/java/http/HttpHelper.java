/*
 * Runs requests on top of HttpCall and wraps the outcome in an HttpResponse. request() lets
 * RadioApi add its headers, then hands over to performRequest(). performRequest() adds or removes
 * the Authorization header for API URLs, executes the call and accepts 200 to 204 or -1. A 401
 * from an API URL other than user/login triggers refreshToken(), which updates the shared headers
 * map so that a single retry carries the new token. drainAndDisconnect() is the teardown shared by
 * HttpCall and HttpResponse, and buildQuery() encodes a map as a URL query string.
 */
package http;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import api.ApiConstants;
import api.RadioApi;

import app.remote2.UserAuthData;
import app.user.UserManager;

import logging2.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHelper {

    /**
     * Adds the API headers and makes the request.
     *
     * @return response
     */
    public static HttpResponse request(@NonNull Context context, @NonNull String url, @Nullable Map<String, String> headers, RequestParams body) {
        // A fresh map gives assertHeaders and the Authorization step in performRequest somewhere
        // to write.
        if (headers == null) {
            headers = new LinkedHashMap<>();
        }

        RadioApi.assertHeaders(context, headers);

        return performRequest(context, url, headers, body);
    }

    /**
     * Makes the request; an API call answered with 401 is retried once after a token refresh.
     * I/O errors are stored in {@link HttpResponse#exception}.
     *
     * @return response
     */
    public static HttpResponse performRequest(@NonNull Context context, @NonNull String url, @Nullable Map<String, String> headers, RequestParams body) {
        // Used only in log lines; HttpCallBuilder.build() derives the same method on its own.
        String method = body == null ? "GET" : body.method != null ? body.method : "POST";
        long time = SystemClock.elapsedRealtime();

        HttpResponse response = new HttpResponse();

        try {
            // Login state is reloaded for each API request. The headers map is changed in place,
            // and the same map object is reused by the retry below.
            if (headers != null && RadioApi.isValidApiUrl(url)) {
                UserManager userManager = UserManager.getInstance().loadUserData(context);

                if (userManager.isLoggedIn()) {
                    UserManager.UserData userData = userManager.getUserData();
                    headers.put(ApiConstants.AUTHORIZATION, userData.type + " " + userData.token);
                } else {
                    headers.remove(ApiConstants.AUTHORIZATION);
                }
            }

            HttpCall.HttpCallBuilder requestBuilder = new HttpCall.HttpCallBuilder()
                    .url(url)
                    .headers(headers);

            // With a null headers map, addHeader creates a new map that the caller never sees. The
            // HttpCall constructor also adds the body type as Content-type.
            if (body != null) {
                requestBuilder.addHeader(ApiConstants.CONTENT_TYPE, body.contentType);
                requestBuilder.body(body);
            }

            HttpCall httpCall = requestBuilder.build();

            response.connection = httpCall.execute();

            if (httpCall.getResponseCode() == null) {
                throw new RuntimeException("No response code");
            }
            int statusCode = httpCall.getResponseCode();

            // A null stream is treated as an I/O failure before the status is examined.
            if (httpCall.getInputStream() == null) {
                throw new IOException("Stream is null on url request " + url);
            }
            response.stream = httpCall.getInputStream();

            switch (statusCode) {
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    // A 401 from a non-API URL, or from the login endpoint itself, fails at once;
                    // any other 401 needs a stored refresh token before a retry.
                    if (!RadioApi.isValidApiUrl(url) || (url.endsWith("user/login"))) {
                        throw new IOException("Not success response on url request " + url + ", code=" + statusCode);
                    }

                    String refreshToken = UserManager.getInstance().loadUserData(context).getRefreshToken();
                    if (refreshToken == null || refreshToken.trim().isEmpty()) {
                        throw new IOException("No refresh token");
                    }

                    // refreshToken() may rewrite the Authorization entry in headers, which the
                    // retry reuses. Result 1 retries with the new token. Result 2 means the user
                    // was signed out, and the retry still goes out. Result 0 fails with the 401
                    // message.
                    int result = refreshToken(context, headers, url);

                    if (result == 1 || result == 2) {
                        HttpCall.HttpCallBuilder retryRequestBuilder = new HttpCall.HttpCallBuilder()
                                .url(url)
                                .body(body)
                                .headers(headers);

                        HttpCall retryCall = retryRequestBuilder.build();

                        response = new HttpResponse();
                        response.exception = null;
                        response.connection = retryCall.execute();
                        response.stream = retryCall.getInputStream();

                        statusCode = retryCall.getResponseCode();
                        // The retry must return some 2xx status; anything else throws with the
                        // retry's code, which also replaces 401 in the success log.
                        if (!retryCall.isSuccess()) {
                            throw new IOException("Not success response on url request " + url + ", code=" + statusCode);
                        }
                    } else {
                        throw new IOException("Not success response on url request " + url + ", code=" + statusCode);
                    }
                    break;
                // -1: no valid HTTP status could be read
                case -1:
                // The first attempt accepts only 200 to 204 and -1; other 2xx codes such as 206
                // fall to default and fail.
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                case HttpURLConnection.HTTP_ACCEPTED:
                case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
                case HttpURLConnection.HTTP_NO_CONTENT:
                    break;
                default:
                    throw new IOException("Not success response on url request " + url + ", code=" + statusCode);
            }

            Logger.log("Net[Success]: " + method + " -> " + url +
                    ", time=" + (SystemClock.elapsedRealtime() - time) + " ms" +
                    ", status_code=" + statusCode);

            return response;
        } catch (IOException e) {
            Logger.log("Net[Error]: " + method + " -> " + url +
                    ", error=" + e);

            // The exception is recorded unless it is an InterruptedIOException, other than a
            // socket timeout, whose toString() equals the given text. Either way the response is
            // returned, so callers must check exception.
            if (e instanceof SocketTimeoutException || !(e instanceof InterruptedIOException) ||
                    !e.toString().equals("thread interrupted")) {
                response.exception = e;
            }
        }
        return response;
    }

    /**
     * Reads the input stream and then the error stream to end of stream with a 16 KB buffer,
     * closes each and disconnects. Any Throwable ends the teardown silently, and a null connection
     * is ignored.
     */
    static void drainAndDisconnect(HttpURLConnection connection) {
        if (connection != null) {
            try {
                byte[] buffer = new byte[16384];

                InputStream inputStream = connection.getInputStream();
                if (inputStream != null) {
                    int inputRead = 0;
                    while (inputRead != -1) {
                        if (connection.getInputStream() != null) {
                            inputRead = connection.getInputStream().read(buffer);
                        }
                    }

                    if (connection.getInputStream() != null) {
                        connection.getInputStream().close();
                    }
                }

                if (connection.getErrorStream() != null) {
                    int errorRead = 0;
                    while (errorRead != -1) {
                        if (connection.getErrorStream() != null) {
                            errorRead = connection.getErrorStream().read(buffer);
                        }
                    }

                    if (connection.getErrorStream() != null) {
                        connection.getErrorStream().close();
                    }
                }

                connection.disconnect();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Joins URL-encoded key=value pairs with & in the map's iteration order, and a null value
     * gives an empty value. Example: {q: "a b", page: null} yields q=a+b&page=. Errors are
     * swallowed and the text built so far is returned, which is an empty string for a null map.
     */
    static String buildQuery(Map<String, String> parameters) {
        StringBuilder urlParameters = new StringBuilder();
        try {
            boolean firstParam = true;

            for (String paramKey : parameters.keySet()) {
                if (firstParam) {
                    firstParam = false;
                } else {
                    urlParameters.append("&");
                }
                urlParameters.append(URLEncoder.encode(paramKey, "UTF-8"));
                urlParameters.append("=");
                String data = parameters.get(paramKey);
                if (data != null) {
                    urlParameters.append(URLEncoder.encode(data, "UTF-8"));
                }
            }
        } catch (Exception ignored) {
        }

        return urlParameters.toString();
    }

    /**
     * Method is blocking so this should be call in background thread if needed
     * <p>
     * <p>returned values:
     *
     * <li> 0 = failure,
     * <li> 1 = success,
     * <li> 2 = refresh rejected with 401, and currently the user is signed out
     *
     * @param context context
     * @return call result
     */
    private static int refreshToken(@NonNull Context context, @Nullable Map<String, String> headers, @NonNull String url) {
        String refreshToken = UserManager.getInstance().loadUserData(context).getRefreshToken();

        // replace() binds to the literal before the concatenation, so only the path template is
        // filled; a null token becomes an empty parameter.
        String apiUrl = RadioApi.getApiRootUrl() + "user/token/refresh?refresh_token={refresh_token}"
                .replace("{refresh_token}", refreshToken != null ? refreshToken : "");

        // Sends the caller's headers, including the current Authorization value, with no body, so
        // the request is a GET.
        HttpCall.HttpCallBuilder requestBuilder = new HttpCall.HttpCallBuilder()
                .url(apiUrl)
                .headers(headers);

        HttpCall call = requestBuilder.build();

        int result = 0;

        try {
            // On 200 with parsed JSON, an error status of 401, or, when signed in, an error code
            // "401", signs the user out and keeps 0. Otherwise the new tokens are saved and put
            // into headers, giving 1; when already signed out, 1 is returned without saving. On
            // 200 with unreadable JSON the result stays 0. A 401 signs the user out and returns 2,
            // and any other status throws and becomes 0.
            call.execute();
            if (call.isResponseCode(HttpURLConnection.HTTP_OK)) {
                UserAuthData userAuthData = call.parseJson(UserAuthData.class);
                if (userAuthData != null) {

                    if (userAuthData.error != null && userAuthData.error.status == 401) {
                        UserManager.getInstance().performLogout(context, true);
                    } else {
                        UserManager userManager = UserManager.getInstance();

                        if (userManager.loadUserData(context).isLoggedIn()) {
                            if (userAuthData.error != null &&
                                    userAuthData.error.code != null &&
                                    userAuthData.error.code.equals("401")) {

                                UserManager.getInstance().performLogout(context, true);
                            } else {
                                userManager
                                        .setTokens(userAuthData.access_token, userAuthData.refresh_token, userAuthData.token_type)
                                        .saveUserData(context);

                                if (headers != null) {
                                    headers.put(ApiConstants.AUTHORIZATION,
                                            userAuthData.token_type + " " + userAuthData.access_token);
                                }

                                result = 1;
                            }
                        } else {
                            result = 1;
                        }
                    }
                }
            } else if (call.isResponseCode(HttpURLConnection.HTTP_UNAUTHORIZED)) {
                if (headers != null) {
                    // headers is the same map performRequest retries with, so the retry goes out
                    // with this replacement value instead of the old token.
                    headers.put(ApiConstants.AUTHORIZATION, RadioApi.unHide5(""));
                }
                UserManager.getInstance().performLogout(context, true);
                result = 2;
            } else {
                throw new IOException("Refresh token exception, response code " + call.getResponseCode());
            }
        } catch (Exception e) {
            result = 0;
        } finally {
            // Runs on every path, so this connection is drained and disconnected before
            // performRequest sends its retry.
            call.close();
        }

        return result;
    }
}
