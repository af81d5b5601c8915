/*
 * Sends logged throwables to g.a together with metadata x and a severity aa. ApiException and
 * ApiIOException, read through ApiErrorInterface, get a type label taken from the status code or
 * from the cause's class. They also get the URL, a short frame summary, request and response
 * headers, retry values and response content. The real throwable is then replaced by a fixed
 * Exception and sent with aa.INFO. Station play and stream exceptions are dropped. Any other
 * throwable is sent with the severity and meta found in extra, and the severity defaults to
 * aa.ERROR.
 */
package com.hv.galsarel.proto;

import android.content.Context;

import com.a.a.aa;
import com.a.a.g;
import com.a.a.i;
import com.a.a.x;
import com.a.a.z;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;
import com.belritra.era.b;
import com.hv.galsarel.data.api.proto.ApiErrorInterface;
import com.hv.galsarel.data.api.proto.ApiException;
import com.hv.galsarel.data.api.proto.ApiIOException;
import com.hv.galsarel.helpers.u;
import com.hv.galsarel.media.proto.StationPlayException;
import com.hv.galsarel.media.proto.StationStreamException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

public class BugSnagReportInterface extends b {

    private final com.hv.galsarel.dev.b.a_2 LOG = com.hv.galsarel.dev.b.a("BugSnag");
    private Context mContext;

    public BugSnagReportInterface(Context context) {
        super();
        mContext = context;
    }

    @Override
    public void logException(Throwable e, Object... extra) {
        ApiErrorInterface innerException = null;

        if (e instanceof ApiException) {
            innerException = (ApiException) e;
        } else if (e instanceof ApiIOException) {
            innerException = (ApiIOException) e;
        }

        if (innerException != null) {
            // API errors are sent only when u.a(mContext) returns true; otherwise the method
            // returns without sending anything.
            if (!u.a(mContext)) {
                return;
            }

            Throwable wrappedException = e.getCause();

            String type = "Api";
            final x meta = new x();

            String url = innerException.getUrl();
            if (url != null) {
                meta.a("Error Info", "Url", url);
                if ((url.endsWith("/streams") && url.startsWith("http://api.radio-app.example/v1/station/")) || !url.startsWith("http://api.radio-app.example/v1/station/")) {
                }
            }

            // A non-null code wins over every cause check, so it is labelled Error.
            // ConnectException is a SocketException subclass and is tested first so it keeps its
            // own label, and IOException catches the remaining I/O causes. If nothing matches, the
            // label stays Api.
            if (innerException.getCode() != null) {
                type = "Error";
                meta.a("Error Info", "Code", innerException.getCode());
            } else if (wrappedException instanceof ConnectException) {
                type = "ConnectError";
            } else if (wrappedException instanceof SocketException) {
                type = "SocketError";
            } else if (wrappedException instanceof SocketTimeoutException) {
                type = "SocketTimeout";
            } else if (wrappedException instanceof UnknownHostException) {
                type = "UnknownHost";
            } else if (wrappedException instanceof MalformedJsonException) {
                type = "MalformedJson";
            } else if (wrappedException instanceof SSLHandshakeException) {
                type = "SSLHandshake";
            } else if (wrappedException instanceof JsonSyntaxException || wrappedException instanceof IllegalStateException) {
                type = "JsonSyntax";
            } else if (wrappedException instanceof ProtocolException) {
                type = "ProtocolError";
            } else if (wrappedException instanceof IOException) {
                type = "IOError";
            }

            // only the first seven stack frames are reported
            int count = 0;
            String stackE = "";
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                stackE += "[" + stackTraceElement.getFileName() + "] - " + stackTraceElement.getClassName() + '.' +
                        stackTraceElement.getMethodName() + ":" + stackTraceElement.getLineNumber()
                        + "\n";
                count++;
                // The check runs after a frame is appended, so the loop stops once seven frames
                // are written; a shorter trace is sent whole.
                if (count > 6) break;
            }

            meta.a("Error Info", "Trace", stackE);
            meta.a("Error Info", "Type", type);
            meta.a("Error Info", "Message", e.getMessage());

            // For each index below getRequestHeaders().a(), a Request entry is added with key a(i)
            // and value b(i). The response headers below are copied the same way.
            if (innerException.getRequestHeaders() != null && innerException.getRequestHeaders().a() > 0) {
                for (int i = 0; i < innerException.getRequestHeaders().a(); i++) {
                    meta.a("Request", innerException.getRequestHeaders().a(i), innerException.getRequestHeaders().b(i));
                }
            }

            meta.a("Request", "Retry", innerException.getRetryCount());
            meta.a("Request", "Retry Count", innerException.getMaxRetry());

            if (innerException.getResponseHeaders() != null && innerException.getResponseHeaders().a() > 0) {
                for (int i = 0; i < innerException.getResponseHeaders().a(); i++) {
                    meta.a("Response", innerException.getResponseHeaders().a(i), innerException.getResponseHeaders().b(i));
                }
            }

            if (innerException.getContent() != null) {
                meta.a("Response", "Content Text", innerException.getContent());
            }

            // The API throwable is replaced by an Exception with one synthetic frame, Api.java:0,
            // so its real frames survive only in the Trace entry.
            e = new Exception("ApiException");
            StackTraceElement element = new StackTraceElement("Exception", "Api", "Api.java", 0);
            e.setStackTrace(new StackTraceElement[]{element});
            final aa severity = aa.INFO;

            // The anonymous i sets the collected meta and the severity on event.a() inside
            // beforeNotify.
            g.a(e, new i() {
                @Override
                public void beforeNotify(z event) {
                    event.a().a(meta);
                    event.a().a(severity);
                }
            });
        } else if (e instanceof StationPlayException || e instanceof StationStreamException) {
            return;
        } else {

            aa foundSeverity = aa.ERROR;
            x foundMeta = null;

            // extra is scanned in order, so a later aa or x replaces an earlier one and other
            // types are ignored. If none is found, meta stays null.
            if (extra != null && extra.length != 0) {
                for (Object extraInstance : extra) {
                    if (extraInstance instanceof aa) {
                        foundSeverity = (aa) extraInstance;
                    } else if (extraInstance instanceof x) {
                        foundMeta = (x) extraInstance;
                    }
                }
            }

            final x meta = foundMeta;
            final aa severity = foundSeverity;

            g.a(e, new i() {
                @Override
                public void beforeNotify(z event) {
                    event.a().a(meta);
                    event.a().a(severity);
                }
            });
        }
    }

}
