/*
 * Sends two kinds of exception, ApiException and StationStreamException, to RadioAPI's logError,
 * and ignores every other throwable and all extra arguments. Each report is built and sent inside
 * an AsyncTask on one shared single-thread executor, so reports go out one at a time in submission
 * order. The payload is an object with a cleaned message plus url, code and, for stream errors,
 * station_id. ApiException reports are built only when u.a(mContext) returns true.
 */
package com.hv.galsarel.proto;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.google.gson.n;
import com.belritra.era.b;
import com.hv.galsarel.data.api.RadioAPI;
import com.hv.galsarel.data.api.proto.ApiException;
import com.hv.galsarel.helpers.p;
import com.hv.galsarel.helpers.u;
import com.hv.galsarel.media.proto.StationStreamException;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GalsarelReportInterface extends b {

    /**
     * Static, so every instance queues its reports on the same single worker thread, built with
     * the thread factory from p.a.
     */
    private static volatile Executor exec = Executors.newSingleThreadExecutor(p.a("GalsarelReportInterface"));
    private Context mContext;

    public GalsarelReportInterface(@NonNull Context context) {
        // Holding the application context rather than the caller's keeps a short-lived context
        // from being retained by queued background tasks.
        mContext = context.getApplicationContext();
    }

    @Override
    public void logException(Throwable throwable, Object... extra) {
        if (throwable instanceof ApiException || throwable instanceof StationStreamException) {
            new AsyncTask<Throwable, Void, Void>() {
                @Override
                protected Void doInBackground(Throwable... throwables) {
                    SystemClock.elapsedRealtime();
                    Throwable throwable = throwables[0];
                    n errorObject = null;
                    if (throwable instanceof ApiException) {
                        // When u.a returns false, errorObject stays null and nothing is sent for
                        // this exception.
                        if (u.a(mContext)) {
                            ApiException apiException = ((ApiException) throwable);
                            errorObject = new n();
                            // Throwable.toString gives "ClassName: message", so removing the class
                            // name and colon and then trimming leaves the message, e.g.
                            // "com.x.ApiException: timeout" becomes "timeout".
                            errorObject.a("message", apiException.toString().replace(apiException.getClass().getName() + ":", "").trim());
                            if (apiException.url != null) {
                                errorObject.a("url", apiException.url);
                            }
                            if (apiException.code != null) {
                                errorObject.a("code", apiException.code);
                            }
                        }
                    } else if (throwable instanceof StationStreamException) {
                        StationStreamException ex = ((StationStreamException) throwable);
                        errorObject = new n();
                        errorObject.a("message", ex.toString().replace(ex.getClass().getName() + ":", "").trim());
                        // Unlike the ApiException branch, these three fields are added without
                        // null checks.
                        errorObject.a("station_id", ex.c);
                        errorObject.a("url", ex.a);
                        errorObject.a("code", ex.b);
                    }
                    if (errorObject != null) {
                        // This call runs on the executor thread, never the caller's.
                        RadioAPI.withNonAsync(mContext).logError(errorObject);
                    }
                    return null;
                }
            }.executeOnExecutor(exec, throwable);
        }
    }
}
