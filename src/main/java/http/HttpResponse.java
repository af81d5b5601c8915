/*
 * Holds the result of HttpHelper.performRequest(): the final connection, its response stream and
 * any recorded IOException, all public and set by the caller. The parseJson overloads read the
 * stream with Gson, the status getters query the connection again, and close() releases both
 * stream and connection.
 */
package http;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import logging2.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;

import org.jetbrains.annotations.NotNull;

public class HttpResponse {

    public HttpURLConnection connection;
    public InputStream stream;
    public IOException exception;

    /**
     * Closes the stream first, then drains what is left and disconnects; failures are ignored.
     */
    public void close() {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }
        HttpHelper.drainAndDisconnect(connection);
    }

    /**
     * Decodes straight from the stream using InputStreamReader's platform default charset.
     * JsonParseException propagates to the caller, while other exceptions are logged and give
     * null; a null stream also gives null.
     */
    @Nullable
    public <T> T parseJson(final Class<T> tClass) {
        if (stream != null) {
            try {
                Gson gson = new GsonBuilder().serializeNulls().create();
                return gson.fromJson(new InputStreamReader(stream), tClass);
            } catch (Exception e) {
                Logger.log("Net[JsonError]: " + connection.getRequestMethod() + " -> " + connection.getURL().toString() +
                        ", error=" + e
                );
                if (e instanceof JsonParseException) {
                    throw e;
                }
            }
        }

        return null;
    }

    /**
     * Same as the Class overload, but takes a Type, for example from a Gson TypeToken, for generic
     * targets such as lists.
     */
    @Nullable
    public <T> T parseJson(final Type tClass) {
        if (stream != null) {
            try {
                Gson gson = new GsonBuilder().serializeNulls().create();
                return gson.fromJson(new InputStreamReader(stream), tClass);
            } catch (Exception e) {
                Logger.log("Net[JsonError]: " + connection.getRequestMethod() + " -> " + connection.getURL().toString() +
                        ", error=" + e
                );
                if (e instanceof JsonParseException) {
                    throw e;
                }
            }
        }

        return null;
    }

    /**
     * 0 stands for no connection or a failed status read.
     */
    public int getStatusCode() {
        int statusCode = 0;
        try {
            if (connection != null) {
                statusCode = connection.getResponseCode();
            }
        } catch (IOException ignore) {
        }

        return statusCode;
    }

    /**
     * Stricter than HttpCall.isSuccess(): a recorded exception, or any status other than exactly
     * 200 (including 201 or 204), gives false.
     */
    public boolean isSuccessful() {
        if (exception == null) {
            try {
                if (connection != null && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    return true;
                }
            } catch (IOException ignore) {
            }
        }
        return false;
    }

    @Override
    @NotNull
    public String toString() {
        // Stays NULL when connection is null or getResponseCode() fails, since every exception is
        // caught.
        String responseCode = "NULL";
        try {
            responseCode = connection.getResponseCode() + "";
        } catch (Exception ignore) {
        }
        return "{exception=" + exception + ", code=" + responseCode + '}';
    }
}
