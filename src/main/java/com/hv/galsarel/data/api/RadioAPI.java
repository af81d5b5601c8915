/*
 * Single shared client for the app's backend API. The constructor builds a w with a
 * RadioAPIRequestInterceptor carrying the user uuid, product and config flag, wraps it in a
 * Gson-based Retrofit service, and registers with ApiManager so that updateClient can swap in a w
 * with new timeouts and rebuild the service. Callers obtain the instance through with, withAsync
 * or withNonAsync, then use blocking calls, AsyncTask wrappers or the raw service. Failures are
 * funnelled through logException, which builds absolute URLs for relative endpoint paths and skips
 * cancelled requests.
 */
package com.hv.galsarel.data.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.g;
import com.google.gson.n;
import com.belritra.era.a_2;
import com.hv.galsarel.data.api.posts.SendReportData;
import com.hv.galsarel.data.api.posts.SendRequestData;
import com.hv.galsarel.data.api.posts.SendReviewData;
import com.hv.galsarel.data.api.proto.ApiException;
import com.hv.galsarel.data.api.proto.ApiIOException;
import com.hv.galsarel.data.api.proto.RadioAPIRequestInterceptor;
import com.hv.galsarel.data.api.proto.RadioAPITask;
import com.hv.galsarel.data.api.proto.RadioAPITaskError;
import com.hv.galsarel.data.api.proto.RadioAPITaskSuccess;
import com.hv.galsarel.data.api.responses.ConfigSyncResponse;
import com.hv.galsarel.data.api.responses.SendReportResponse;
import com.hv.galsarel.data.api.responses.SendRequestResponse;
import com.hv.galsarel.data.api.responses.SendReviewResponse;
import com.hv.galsarel.data.api.responses.SpotifyTokenResponse;
import com.hv.galsarel.data.api.responses.StationResponse;
import com.hv.galsarel.data.api.responses.StationsResponse;
import com.hv.galsarel.data.api.tasks.StationTask;
import com.hv.galsarel.dev.b;
import com.hv.galsarel.proto.prefs.Prefs;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.w;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RadioAPI implements ApiManager.ApiClient {
    public static final String API_BASE_URL = "https://api.streaming.example/v1/";
    private RadioAPIRequestInterceptor interceptor;
    private w client;
    private RadioAPIService apiService;
    private static volatile RadioAPI singleton;
    private final b.a_2 LOG = b.a("RadioApi");
    private static final b.a_2 staticLOG = b.a("ApiRequest");

    /**
     * Builds the user agent from a fixed app string plus the OS release, device model and build
     * display id.
     */
    public static String getUserAgent() {
        return String.format("Galsarel %s (Linux; Android %s; %s Build/%s)",
                "1.4.1",
                Build.VERSION.RELEASE, Build.MODEL, Build.DISPLAY);
    }

    public static class Headers {
        public static final String USER_AGENT = "User-Agent";
        public static final String HEADER_RETRY = "X-App-Retry-Count";
        public static final String HEADER_RETRY_SLEEP = "X-App-Retry-Sleep";

        /**
         * The six app-specific header names, returned in a new array on each call.
         */
        public static String[] getAppSpecific() {
            return new String[]{
                    VERSION_NAME, VERSION,
                    VERIFY, UUID, PREMIUM, DEV
            };
        }

        public static final String VERSION = "X-App-Version";
        public static final String VERSION_NAME = "X-App-Version-Name";
        public static final String VERIFY = "X-App-Verify";
        public static final String UUID = "X-App-Uuid";
        public static final String PREMIUM = "X-App-Premium";
        public static final String DEV = "X-App-Dev";

        public static final String ACCEPT = "Accept";
        public static final String CONTENT_TYPE = "Content-Type";
        public static final String ACCEPT_LANGUAGE = "Accept-Language";
    }

    public interface OnApiInit {
        void onReady(RadioAPI api);
    }

    public interface OnSpotifyAuthToken {
        void onToken(String token);

        void onRefreshToken(String refreshToken);

        void onError();
    }

    /**
     * Reports a failure to a_2.a unless it is a cancellation, detected when an IOException, or the
     * IOException cause of an ApiIOException, has a toString ending in "Canceled".
     */
    public static void logException(@NonNull Throwable ex, @NonNull String url) {
        if (ex instanceof ApiIOException) {
            if (ex.getCause() instanceof IOException) {
                //skip if Canceled exception || Ignore read while closed by user
                if (!ex.getCause().toString().endsWith("Canceled"))
                    a_2.a(ex);
            } else
                a_2.a(ex);
        } else if (ex instanceof IOException) {
            //skip if Canceled exception || Ignore read while closed by user
            if (!ex.toString().endsWith("Canceled"))
                a_2.a(new ApiException(ex).setUrl(url.startsWith("http") ? url : API_BASE_URL + url));
        } else
            a_2.a(new ApiException(ex).setUrl(url.startsWith("http") ? url : API_BASE_URL + url));
    }

    /**
     * The arguments only matter on the first successful creation; once the singleton exists they
     * are ignored. Racing callers may each construct an instance, but only the first stored under
     * the lock is returned.
     */
    public static RadioAPI with(String uuid, String product, boolean isConfigValid, @NonNull Context context) {
        if (singleton == null) {
            RadioAPI res = new RadioAPI(uuid, product, isConfigValid, context);
            synchronized (RadioAPI.class) {
                if (singleton == null) singleton = res;
            }
        }
        return singleton;
    }

    /**
     * If no instance exists, preferences and the dev config are read on a background thread and
     * the callback runs in onPostExecute on the main thread; otherwise the callback runs at once
     * on the caller's thread.
     */
    public static void withAsync(@NonNull final Context context, @Nullable final OnApiInit cb) {
        if (singleton == null) {
            new AsyncTask<Void, Void, RadioAPI>() {
                @Override
                protected RadioAPI doInBackground(Void... voids) {
                    Prefs prefs = Prefs.get(context);
                    String uuid = prefs.load("user_uuid");
                    String product = prefs.load("user_products");
                    com.hv.galsarel.dev.a_2 devConfig = (com.hv.galsarel.dev.a_2) com.belritra.devconfig.b.a(new com.hv.galsarel.dev.a_2());
                    return with(uuid, product, devConfig.e(), context);
                }

                @Override
                protected void onPostExecute(RadioAPI api) {
                    if (cb != null)
                        cb.onReady(api);
                }
            }.execute();
        } else if (cb != null) {
            cb.onReady(singleton);
        }
    }

    /**
     * Same lookup as withAsync but on the calling thread, so it reads preferences synchronously
     * when the instance does not yet exist.
     */
    public static RadioAPI withNonAsync(@NonNull final Context context) {
        final RadioAPI api;
        if (singleton == null) {
            Prefs prefs = Prefs.get(context);
            String uuid = prefs.load("user_uuid");
            String product = prefs.load("user_products");
            com.hv.galsarel.dev.a_2 devConfig = (com.hv.galsarel.dev.a_2) com.belritra.devconfig.b.a(new com.hv.galsarel.dev.a_2());
            api = with(uuid, product, devConfig.e(), context);
        } else
            api = singleton;
        return api;
    }

    /**
     * uuid and product may be null, for example before they are saved to preferences; they are
     * passed to the interceptor as given.
     */
    private RadioAPI(@Nullable String uuid, @Nullable String product, boolean isConfigValid, @NonNull Context context) {
        interceptor = new RadioAPIRequestInterceptor(uuid, product, isConfigValid, context);
        // Starting timeouts of 10 and 15 seconds go to the builder's a and b; if ApiManager
        // registration happens below, they are replaced at once by the CLIENT_API profile.
        client = new w.a_2()
                .a(10, TimeUnit.SECONDS)
                .b(15, TimeUnit.SECONDS)
                .a(interceptor)
                .a();

        // Retrofit binds the client at build time, so this service uses exactly the w built above.
        apiService = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(new g().a().c()))
                .client(client)
                .baseUrl(API_BASE_URL)
                .build().create(RadioAPIService.class);

        // Registration only happens if ApiManager was already created; otherwise this client keeps
        // its starting timeouts and never receives updates.
        ApiManager am = ApiManager.getInstance();
        if (am != null)
            am.registerClient(this);
    }

    @Override
    public w getCurrentClient() {
        return client;
    }

    /**
     * Rebuilds the Retrofit service because the old one keeps the old w; anyone who kept an
     * earlier getService result still uses the old timeouts.
     */
    @Override
    public void updateClient(w client) {
        this.client = client;
        apiService = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(new g().a().c()))
                .client(client)
                .baseUrl(API_BASE_URL)
                .build().create(RadioAPIService.class);
    }

    /**
     * Selects the CLIENT_API column of ApiManager's timeout tables.
     */
    @Override
    public int getClientType() {
        return ApiManager.CLIENT_API;
    }

    public RadioAPIService getService() {
        return apiService;
    }

    @NonNull
    public w getClient() {
        return client;
    }

    /**
     * Changes the product the interceptor holds, so it affects requests made after this call.
     */
    public void updateUserProduct(String product) {
        interceptor.setProduct(product);
    }

    /**
     * Blocking call; any failure is passed to logException with the relative path, and nothing is
     * returned.
     */
    private void sendReview(@NonNull SendReviewData data) {
        retrofit2.Call<SendReviewResponse> sendReviewCall = apiService.sendReview(data);
        try {
            Response<SendReviewResponse> resp = sendReviewCall.execute();
            if (resp.isSuccessful()) {
                SendReviewResponse reviewResponse = resp.body();
            }
        } catch (Exception e) {
            logException(e, "message/send");
        }
    }

    public void sendReviewAsync(@NonNull final SendReviewData data) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // AsyncTask threads are pooled, so the original name is restored after the job.
                String oldName = Thread.currentThread().getName();
                Thread.currentThread().setName("Send Review Task");
                sendReview(data);
                Thread.currentThread().setName(oldName);
                return null;
            }
        }.execute();
    }

    /**
     * Fire-and-forget post on an AsyncTask thread; the response body is read but not passed on,
     * and failures only reach logException.
     */
    public void sendRequestAsync(@NonNull final SendRequestData data) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                String oldName = Thread.currentThread().getName();
                Thread.currentThread().setName("Send Request Task");
                retrofit2.Call<SendRequestResponse> sendReviewCall = apiService.sendRequest(data);
                try {
                    Response<SendRequestResponse> resp = sendReviewCall.execute();
                    if (resp.isSuccessful()) {
                        SendRequestResponse reviewResponse = resp.body();
                    }
                } catch (Exception e) {
                    logException(e, "message/request");
                }
                Thread.currentThread().setName(oldName);
                return null;
            }
        }.execute();
    }

    /**
     * Same pattern as sendRequestAsync, reporting failures under "message/problem".
     */
    public void sendReportAsync(@NonNull final SendReportData data) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                String oldName = Thread.currentThread().getName();
                Thread.currentThread().setName("Send Report Task");
                retrofit2.Call<SendReportResponse> sendReviewCall = apiService.sendReport(data);
                try {
                    Response<SendReportResponse> resp = sendReviewCall.execute();
                    if (resp.isSuccessful()) {
                        SendReportResponse reviewResponse = resp.body();
                    }
                } catch (Exception e) {
                    logException(e, "message/problem");
                }
                Thread.currentThread().setName(oldName);
                return null;
            }
        }.execute();
    }


    // Station

    public Call<StationsResponse> getStationsRaw(@Nullable String identify) {
        return apiService.getStations(identify);
    }

    /**
     * Builds a StationTask over the current service, attaches the optional callbacks and returns
     * the task after calling execute.
     */
    public RadioAPITask<StationResponse> getStation(@Nullable Long id, @Nullable RadioAPITaskSuccess<StationResponse> onSuccess, @Nullable RadioAPITaskError onError) {
        return new StationTask(apiService, id).onSuccess(onSuccess).onError(onError).execute();
    }

    /**
     * Exchanges an authorization code for tokens. The callbacks run on the background thread, not
     * the main thread.
     */
    public void saveSpotifyAuthToken(@NonNull final String code, @Nullable final OnSpotifyAuthToken cb) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                String oldName = Thread.currentThread().getName();
                Thread.currentThread().setName("SpotifyAuthToken Task");
                SpotifyTokenResponse result = null;
                Call<SpotifyTokenResponse> saveSpotifyAuthTokenCall = apiService.saveSpotifyAuthToken(code);
                try {
                    Response<SpotifyTokenResponse> resp = saveSpotifyAuthTokenCall.execute();
                    if (resp.isSuccessful()) {
                        result = resp.body();
                        // A body with neither token counts as failure: the throw is caught below
                        // and logged, leaving result null.
                        if (result.access_token == null && result.refresh_token == null) {
                            result = null;
                            throw new RuntimeException("No access_token and refresh_token in JSON");
                        }
                    }
                } catch (Exception e) {
                    logException(e, "spotify/token");
                }

                // onError fires when the call was cancelled, the response was not successful, or
                // an error was caught; otherwise onToken and onRefreshToken each fire if their
                // token is present, so both can be called.
                if (saveSpotifyAuthTokenCall.isCanceled() || result == null) {
                    if (cb != null) cb.onError();
                } else if (cb != null) {
                    if (result.access_token != null)
                        cb.onToken(result.access_token);
                    if (result.refresh_token != null)
                        cb.onRefreshToken(result.refresh_token);
                }

                Thread.currentThread().setName(oldName);
                return null;
            }
        }.execute();
    }

    /**
     * Blocking version for refresh tokens; returns null on a non-successful response, any caught
     * error, or a body with neither token.
     */
    public SpotifyTokenResponse regenerateSpotifyAuthToken(@NonNull final String refreshToken) {
        SpotifyTokenResponse result = null;
        Call<SpotifyTokenResponse> saveSpotifyAuthTokenCall = apiService.regenerateSpotifyAuthToken(refreshToken);
        try {
            Response<SpotifyTokenResponse> resp = saveSpotifyAuthTokenCall.execute();
            if (resp.isSuccessful()) {
                result = resp.body();
                if (result.access_token == null && result.refresh_token == null) {
                    result = null;
                    throw new RuntimeException("No access_token and refresh_token in JSON");
                }
            }
        } catch (Exception e) {
            logException(e, "spotify/token/refresh");
        }
        return result;
    }

    /**
     * Package-private and blocking; returns the body only for a successful response and null
     * otherwise, after logging any exception.
     */
    @Nullable
    ConfigSyncResponse configSave(@NonNull n data, @NonNull String tag) {
        Call<ConfigSyncResponse> mCall = apiService.configSave(data, tag);
        try {
            Response<ConfigSyncResponse> resp = mCall.execute();
            if (resp.isSuccessful()) {
                return resp.body();
            }
        } catch (Exception e) {
            logException(e, "config/sync");
        }
        return null;
    }

    /**
     * Returns true only for a successful response; exceptions are ignored without calling
     * logException and give false.
     */
    public boolean logError(@NonNull n data) {
        Call<Void> mCall = apiService.logError(data);
        try {
            Response<Void> resp = mCall.execute();
            if (resp.isSuccessful()) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
