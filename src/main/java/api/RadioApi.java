/*
 * Singleton HTTP client for the app's backend. Each request method builds a path relative to the
 * API root, or takes an absolute URL, adds query pairs and an optional RequestParams body, and
 * runs the request on the calling thread through fetchWithParams. fetchWithParams sends the shared
 * header map through HttpHelper and fills a new ApiResult subclass, which the caller gets back
 * even when the request or parsing threw. The header map is filled once by assertHeaders when the
 * singleton is built, and every later request reuses it unless a caller changes it through
 * getHeaders. The API root comes from a system property when one is set, checked on each call, and
 * from the built-in list otherwise. saveSpotifyAuthToken and sendExploreBannerClickAsync do their
 * work off the caller's thread, on an AsyncTask and on the class's cached thread pool.
 */
package api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.build.BuildInfo;
import app.cover.ThreadUtils;
import app.cover.VariousHelper;
import app.remote2.TokenData2;
import app.theme.ThemeHelper;
import app.user.UserManager;

import analytics.providers.EventsQueueProvider;

import http.HttpHelper;
import http.HttpResponse;
import http.RequestParams;

import util.log.LogHelper;

import model.CodeWrapper;
import model.ContactInfo;
import model.EmailMessage;
import model.StationsSnapshot;
import model.TokenWrapper;
import model.UserInfo;

import tags.TagRequest;
import tags.TagsResponse;

import proto.ExploreListResponse;
import proto.ExploreResponse;

import responses.AdConfigResponse;
import responses.ApiResponse;
import responses.AuthCodeResponse;
import responses.AuthResponse;
import responses.BlogResponse;
import responses.ConfigResponse;
import responses.EventsResponse;
import responses.LogoutResponse;
import responses.ModernSearchResponse;
import responses.PasswordChangeResponse;
import responses.PasswordResetResponse;
import responses.PremiumTabResponse;
import responses.PurchaseResponse;
import responses.PushNotificationResponse;
import responses.SearchResponse2;
import responses.SearchTrendingResponse;
import responses.SpotifyRefreshResponse;
import responses.StartupSloganResponse;
import responses.StationResponse;
import responses.StationsQueueResponse;
import responses.StationsSongsResponse;
import responses.StationUriResponse;
import responses.StoreProductsResponse;
import responses.TvBackgroundsResponse;
import responses.UserDeleteResponse;
import responses.UserExistsResponse;
import responses.UserStationsAddedResponse;
import responses.UserStationsDeletedResponse;
import responses.UserStationsOrderResponse;
import responses.UserStationsResponse;
import responses.VerifyResponse;

import com.google.gson.JsonArray;
import com.hv.galsarel.data.api.proto.ApiResult;
import com.hv.galsarel.proto.StationRequestExtras;
import com.hv.galsarel.proto.StationStopRequest;
import com.hv.galsarel.proto.prefs.AppUtils;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.translations.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Obtained through with(context); the private constructor means callers share one instance, which
 * keeps the application context rather than whatever context was passed in.
 */
@SuppressWarnings({"UnusedParameters", "SameParameterValue", "Convert2Diamond", "UnnecessaryCallToStringValueOf", "unused"})
public class RadioApi {

    // Query-string keys shared with callers that build station and explore requests;
    // QUERY_PLAY_FILE_TIME and QUERY_TIME hold the same key text, so values sent under either look
    // identical in the URL.
    public static final String QUERY_CAST = "cast";
    public static final String QUERY_BACKGROUND_RESTRICTED = "";
    public static final String QUERY_BLUETOOTH_STATUS = "";
    public static final String QUERY_HEADSET_PLUGGED = "headset";
    public static final String QUERY_ENGINE = "engine";
    public static final String QUERY_PLAY_FILE_SIZE = "size";
    public static final String QUERY_PLAY_FILE_TIME = "time";
    public static final String QUERY_AD = "";
    public static final String QUERY_INTERRUPTS = "interrupts";
    public static final String QUERY_SOURCE = "source";
    public static final String QUERY_SOURCE_ACTION = "source_action";
    public static final String QUERY_TIMESTAMP = "timestamp";
    public static final String QUERY_TYPE = "type";
    public static final String QUERY_TIME = "time";

    // Set by with(); volatile so a thread that reads it as non-null also sees the fully
    // constructed instance, which the unlocked first check in with() relies on.
    private static volatile RadioApi instance;

    // Sent as the APP_BUILD header by assertHeaders.
    private static final String appBuild = StringObfuscator.unHide("");

    private static final String hiddenValueG = StringObfuscator.unHide("");

    private static final String hiddenValueH = StringObfuscator.unHide("");

    private static final String hiddenValueI = StringObfuscator.unHide("");

    // Threads are created on demand and reused while idle; in this class only
    // sendExploreBannerClickAsync submits work here.
    private final ExecutorService executor = Executors.newCachedThreadPool(ThreadUtils.createPriorityThreadFactory("API Task"));

    // Default API root and the first entry of apiUrls, so it becomes apiRootUrl when no override
    // is set.
    private static final String apiRootPrefix = StringObfuscator.unHide("");

    private static final String[] validApiUrls = new String[]{
            apiRootPrefix,

    };

    // Roots accepted by isValidApiUrl and the source of apiRootUrl; when the system property is
    // set, getApiUrls replaces this whole list with the single override.
    private static final String[] apiUrls = new String[]{
            apiRootPrefix,

    };

    // Formats the version name, Android release, model and display build in that order; non-ASCII
    // characters are removed from the model and display strings so the header value stays ASCII,
    // e.g. an accented letter in the model name is dropped and the rest is kept.
    @NonNull
    public static String getUserAgent() {
        String fixedOSVersion = Build.DISPLAY.replaceAll("[^\\p{ASCII}]", "");
        String fixedModel = Build.MODEL.replaceAll("[^\\p{ASCII}]", "");
        return String.format(StringObfuscator.unHide(""), BuildInfo.versionName(),
                Build.VERSION.RELEASE,
                fixedModel, fixedOSVersion);
    }

    // Application context, so the long-lived singleton never holds on to an Activity.
    private final Context context;
    // Header map handed to every HttpHelper call; LinkedHashMap keeps the insertion order from
    // assertHeaders.
    private final LinkedHashMap<String, String> headers;
    private final LogHelper.TagBuilder logger = LogHelper.create("RadioApi");
    // Used only by getHeaders; assertHeaders synchronizes on RadioApi.class, not on this object.
    private final Object lock = new Object();
    /**
     * System property that points the API root at another server, such as the stand-in in
     * stubs/server (e.g. http://127.0.0.1:8089/). Read on every call, so tests may set it late.
     */
    public static final String API_ROOT_PROPERTY = "galsarel.api.root";

    // Reads the property on every call and trims it; unset, empty and whitespace-only values all
    // count as no override.
    @Nullable
    private static String getApiRootOverride() {
        String root = System.getProperty(API_ROOT_PROPERTY);
        return root == null || root.trim().isEmpty() ? null : root.trim();
    }

    // With an override this is a one-element array, so isValidApiUrl then accepts only URLs under
    // the override.
    private static String[] getApiUrls() {
        String override = getApiRootOverride();
        return override != null ? new String[]{override} : apiUrls;
    }
    // Checks the property before the cached apiRootUrl, so an override set after class loading
    // still redirects every path built by buildUrl and getExplore.
    public static String getApiRootUrl() {
        String override = getApiRootOverride();
        return override != null ? override : apiRootUrl;
    }

    // Computed once at class load; apiUrls is declared above, so it is already initialized when
    // this runs.
    private static String apiRootUrl = RadioApi.getApiUrls()[0];

    // Appends the URL-encoded query parameters to the API root URL and the given path.
    private static String buildUrl(String path, QueryParam... params) {
        // Paths in this class have no leading slash, e.g. "user/login", so the root must end in
        // one for the concatenation to form a valid URL.
        StringBuilder url = new StringBuilder(getApiRootUrl() + path);

        // Null or empty varargs leave the URL with no question mark; each pair is written as
        // key=value& through URLEncoder, which turns spaces into '+', e.g. title "a b" becomes
        // title=a+b.
        if (params != null && params.length > 0) {
            url.append("?");
            for (QueryParam p : params) {
                try {
                    url.append(URLEncoder.encode(p.key, "UTF-8"))
                            .append("=")
                            .append(URLEncoder.encode(p.value, "UTF-8"))
                            .append("&")
                    ;
                } catch (Exception e) {
                    /* nothing */
                }
            }
            // Cuts the last character: the '&' after the final pair, or the '?' itself when no
            // pair text was appended at all.
            url = new StringBuilder(url.substring(0, url.length() - 1));
        }

        return url.toString();
    }

    public void purchaseClickAsync(final @NonNull String productId, final long productFileId, final @Nullable String discountToken) {
    }

    // Adds only the keys the map lacks, so values a caller put in first are kept; static
    // synchronized, so concurrent calls run one at a time on the class monitor.
    public static synchronized void assertHeaders(final @NonNull Context context, final @NonNull Map<String, String> outMap) {
        if (!outMap.containsKey(ApiConstants.USER_AGENT)) {
            outMap.put(ApiConstants.USER_AGENT, getUserAgent());
        }
        if (!outMap.containsKey(ApiConstants.VERSION_NAME)) {
            outMap.put(ApiConstants.VERSION_NAME, BuildInfo.versionName());
        }
        if (!outMap.containsKey(ApiConstants.VERSION)) {
            outMap.put(ApiConstants.VERSION, Integer.toString(BuildInfo.versionCode()));
        }
        if (!outMap.containsKey(ApiConstants.ACCEPT)) {
            String accept = unHide5("");
            outMap.put(ApiConstants.ACCEPT, accept);
        }
        if (!outMap.containsKey(ApiConstants.UUID)) {
            outMap.put(ApiConstants.UUID, Prefs.getInstance(context).getOrCreateUserUuid());
        }
        if (!outMap.containsKey(ApiConstants.APP_BUILD)) {
            outMap.put(ApiConstants.APP_BUILD, RadioApi.appBuild);
        }
        if (!outMap.containsKey(ApiConstants.APP_MANUFACTURER)) {
            outMap.put(ApiConstants.APP_MANUFACTURER, Build.MANUFACTURER.replaceAll("[^\\p{ASCII}]", ""));
        }
        if (!outMap.containsKey(ApiConstants.APP_BILLING)) {
            outMap.put(ApiConstants.APP_BILLING, "1");
        }

        // Authorization is added only when the user manager reports a login, formatted as type,
        // space, token, e.g. type Bearer and token abc give "Bearer abc"; a logged-out user gets
        // no header, and an existing entry is not replaced here.
        if (!outMap.containsKey(ApiConstants.AUTHORIZATION)) {
            UserManager userManager = UserManager.getInstance().loadUserData(context);
            if (userManager.isLoggedIn()) {
                UserManager.UserData userData = userManager.getUserData();
                outMap.put(ApiConstants.AUTHORIZATION, userData.type + " " + userData.token);
            }
        }

        // These four puts run on every call, replacing earlier values, so calling again picks up
        // the current theme, icon and locale.
        outMap.put(ApiConstants.APP_THEME, ThemeHelper.getThemeDisplayName(context));
        outMap.put(ApiConstants.APP_BACKGROUND, ThemeHelper.getSimpleThemeName(context));
        outMap.put(ApiConstants.APP_ICON, ThemeHelper.getIconName(context));
        outMap.put(ApiConstants.ACCEPT_LANGUAGE, Locale.getDefault().toString());
    }

    // Plain prefix test against each allowed root; with an override set, URLs under the built-in
    // roots fail because getApiUrls then returns only the override.
    public static boolean isValidApiUrl(final @NonNull String url) {
        for (String apiUrl : RadioApi.getApiUrls()) {
            if (url.startsWith(apiUrl)) {
                return true;
            }
        }

        return false;
    }

    // Base64-decodes the text and XORs every character with 5.
    public static String unHide5(final String text) {
        // Flag 0 is Base64.DEFAULT; new String uses the platform charset, so the XOR works on
        // decoded characters, not on raw bytes.
        byte[] unHide = android.util.Base64.decode(text, 0);
        char[] returnChar = new String(unHide).toCharArray();
        for (int i = 0; i < returnChar.length; i++) {
            returnChar[i] = (char) (returnChar[i] ^ 5);
        }
        return String.valueOf(returnChar);
    }

    // with() may run this constructor more than once when first calls race, but only one of the
    // built instances is kept.
    private RadioApi(@NonNull final Context context) {
        this.context = context.getApplicationContext();
        this.headers = new LinkedHashMap<>();
        RadioApi.assertHeaders(context, this.headers);
    }

    // Callbacks for saveSpotifyAuthToken; they are invoked from doInBackground, so they run on the
    // AsyncTask worker thread, not on the main thread, and onError receives null when no
    // user-facing message was chosen.
    public interface TokenListener {
        void onError(@Nullable String message);

        void onToken(String token);

        void onRefreshToken(String token);
    }

    // The anonymous AsyncTask holds this instance and the passed context until it finishes, which
    // the suppression acknowledges.
    @SuppressLint("StaticFieldLeak")
    public void saveSpotifyAuthToken(@NonNull final Context context, @NonNull final String code, @Nullable final TokenListener listener) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The worker thread is renamed so it can be found in thread dumps; the old name is
                // put back at the end because AsyncTask threads are pooled and reused.
                String originThreadName = Thread.currentThread().getName();
                Thread.currentThread().setName("SpotifyAuthToken Task");

                HttpResponse response = null;
                TokenData2 result = null;
                String message = null;
                try {
                    // Uses the singleton's application context and shared headers; the code is
                    // URL-encoded into the query string by buildUrl.
                    response = HttpHelper.request(RadioApi.this.context, buildUrl("spotify/token", new QueryParam("code", code)), headers, null);
                    if (response.isSuccessful()) {
                        result = response.parseJson(TokenData2.class);
                        // A parsed body with neither token counts as a failure, so the listener
                        // gets onError instead of no callback at all.
                        if (result != null && result.access_token == null && result.refresh_token == null) {
                            result = null;
                        }
                    } else {
                        int statusCode = response.getStatusCode();
                        boolean currentConnected = VariousHelper.isNetworkConnected(context);
                        // While online, status 0 or any status above 401 except 404 gets the
                        // generic API error, e.g. 500; 401, 404 and lower statuses such as 400 get
                        // no message. When offline, the check-connection text is chosen for any
                        // status.
                        if (((statusCode > 401 && statusCode != 404) || statusCode == 0) && currentConnected) {
                            message = context.getResources().getString(R.string.player_toast_error_api);
                        } else if (!currentConnected) {
                            message = context.getResources().getString(R.string.pre_login_activity_toast_check_error);
                        }
                    }
                } catch (Exception e) {
                    // ignore
                } finally {
                    // Closed in finally so the connection is released when parsing throws as well.
                    if (response != null) {
                        response.close();
                    }
                }

                // An exception leaves result null, so the listener still receives onError, with
                // whatever message was chosen before the throw, or null.
                if (result == null) {
                    if (listener != null) {
                        listener.onError(message);
                    }
                } else {
                    if (listener != null) {
                        // Both callbacks can fire, access token first; each one is skipped when
                        // its field is null.
                        if (result.access_token != null) {
                            listener.onToken(result.access_token);
                        }
                        if (result.refresh_token != null) {
                            listener.onRefreshToken(result.refresh_token);
                        }
                    }
                }

                Thread.currentThread().setName(originThreadName);
                return null;
            }
        }.execute();
    }


    @NonNull
    public StartupSloganResponse getStartupSlogan() {
        String url = "device/slogans";
        return fetchWithParams(new StartupSloganResponse(), url, null);
    }

    // Credentials are sent as form fields in the request body, not in the URL.
    @NonNull
    public AuthResponse userLogin(String email, String password) {
        String url = "user/login";
        RequestParams rp = new RequestParams()
                .form()
                .addField("email", email)
                .addField("password", password);

        return fetchWithParams(new AuthResponse(), url, rp);
    }

    @NonNull
    public AuthResponse userRegister(String email, String password, String name) {
        String url = "user/register";
        RequestParams rp = new RequestParams()
                .form()
                .addField("name", name)
                .addField("email", email)
                .addField("password", password);

        return fetchWithParams(new AuthResponse(), url, rp);
    }

    @NonNull
    public AuthResponse userAuthFacebook(TokenWrapper token) {
        // The token is put into the query string as is, without URL encoding; buildUrl gets no
        // params, so the path's own '?' is left untouched.
        String url = "user/login/facebook?token={token}";
        url = url.replace("{token}", token.token);

        return fetchDefault(new AuthResponse(), url);
    }

    @NonNull
    public AuthResponse userAuthHuawei(TokenWrapper token) {
        String url = "user/login/huawei?token={token}";
        url = url.replace("{token}", token.token);

        return fetchDefault(new AuthResponse(), url);
    }

    @NonNull
    public ApiResponse userChangeName(String name) {
        String url = "user/me";
        RequestParams rp = new RequestParams()
                .form()
                .addField("name", name);
        return fetchWithParams(new ApiResponse(), url, rp);
    }

    @NonNull
    public ApiResponse userMe() {
        String url = "user/me";
        return fetchDefault(new ApiResponse(), url);
    }

    // No body; the user is identified only through the shared headers.
    public UserDeleteResponse userDelete() {
        String url = "user";
        RequestParams rp = new RequestParams()
                .setMethod("DELETE");
        return fetchWithParams(new UserDeleteResponse(), url, rp);
    }

    @NonNull
    public VerifyResponse storeVerify(String receive, String signature, @NonNull String source, long contentVersion) {
        // The signed data and signature go as form fields, while source and contentVersion go as
        // query parameters, the latter under the timestamp key.
        String url = "store/verify";
        ArrayList<RadioApi.QueryParam> params = new ArrayList<>();
        params.add(new RadioApi.QueryParam("source", source));
        params.add(new RadioApi.QueryParam("timestamp", "" + contentVersion));

        RequestParams rp = new RequestParams()
                .form()
                .addField("signed_data", receive)
                .addField("signature", signature);
        return fetchWithParams(new VerifyResponse(), url, rp, params.toArray(new QueryParam[0]));
    }

    @NonNull
    public UserStationsResponse userStations() {
        String url = "user/stations";
        return fetchWithParams(new UserStationsResponse(), url, null);
    }

    @NonNull
    public UserStationsAddedResponse userStationsAdded(String ids) {
        // ids must already be JSON text and is sent as the body without parsing; userStationsOrder
        // uses the same path and body form but also sets POST explicitly.
        String url = "user/stations";
        RequestParams rp = new RequestParams()
                .json()
                .setJsonString(ids);
        return fetchWithParams(new UserStationsAddedResponse(), url, rp);
    }

    @NonNull
    public UserStationsDeletedResponse userStationsDeleted(StationsSnapshot snapshot) {
        // The whole snapshot is serialized as JSON and POSTed.
        String url = "user/stations/delete";
        RequestParams rp = new RequestParams()
                .json()
                .setJson(snapshot)
                .setMethod("POST");
        return fetchWithParams(new UserStationsDeletedResponse(), url, rp);
    }

    public EventsResponse userProperties(JsonArray array) {
        // Same pattern here and in the three form endpoints below: the object is serialized to
        // JSON as the body, and the reply is read as an EventsResponse.
        String url = "device/properties";
        RequestParams rp = new RequestParams()
                .json()
                .setJson(array);
        return fetchWithParams(new EventsResponse(), url, rp);
    }

    public EventsResponse sendReport(@NonNull ContactInfo contactInfo) {
        String url = "form/problem";
        RequestParams rp = new RequestParams()
                .json()
                .setJson(contactInfo);
        return fetchWithParams(new EventsResponse(), url, rp);
    }

    public EventsResponse sendRequest(@NonNull UserInfo userInfo) {
        String url = "form/request";
        RequestParams rp = new RequestParams()
                .json()
                .setJson(userInfo);
        return fetchWithParams(new EventsResponse(), url, rp);
    }

    public EventsResponse sendReview(@NonNull EmailMessage mail) {
        String url = "form/message";
        RequestParams rp = new RequestParams()
                .json()
                .setJson(mail);
        return fetchWithParams(new EventsResponse(), url, rp);
    }

    @NonNull
    public UserStationsOrderResponse userStationsOrder(String ids) {
        String url = "user/stations";
        RequestParams rp = new RequestParams()
                .json()
                .setJsonString(ids)
                .setMethod("POST");
        return fetchWithParams(new UserStationsOrderResponse(), url, rp);
    }

    public StationUriResponse getStationUriFromIds(@NonNull ArrayList<String> ids) {
        String url = "tools/convert-ids";
        // Wraps the list as an object with a single ids key before serializing, so the body has
        // the form {"ids": [...]}.
        HashMap<String, ArrayList<String>> map = new HashMap<>();
        map.put("ids", ids);
        RequestParams rp = new RequestParams()
                .json()
                .setJson(map);

        return fetchWithParams(new StationUriResponse(), url, rp);
    }

    public PremiumTabResponse getPremiumTab() {
        String url = "store/tab";
        return fetchWithParams(new PremiumTabResponse(), url, null);
    }

    public SpotifyRefreshResponse regenerateSpotifyAuthToken(@NonNull String refresh_token) {
        String url = "spotify/token/refresh";
        // The refresh token travels as the token query parameter, URL-encoded by buildUrl.
        return fetchWithParams(new SpotifyRefreshResponse(), url, null, new QueryParam("token", refresh_token));
    }

    public StoreProductsResponse getStoreProducts(@Nullable String countryCode) {
        String url = "store/products";
        RequestParams rp = new RequestParams()
                .form()
                .addField("store_country_code", countryCode == null ? "" : countryCode);
        return fetchWithParams(new StoreProductsResponse(), url, rp);
    }

    public TvBackgroundsResponse getTvBackgrounds() {
        String url = "tv/backgrounds";
        return fetchWithParams(new TvBackgroundsResponse(), url, null);
    }

    // Package-private, unlike the other request methods.
    @NonNull
    ConfigResponse getDeviceConfig() {
        String url = "device/config";
        return fetchWithParams(new ConfigResponse(), url, null);
    }

    @NonNull
    public AuthCodeResponse userAuthCodeGoogle(CodeWrapper code) {
        // Same unencoded substitution as the token logins, here with the code value.
        String url = "user/login/google/callback?code={code}";
        url = url.replace("{code}", code.code);

        return fetchDefault(new AuthCodeResponse(), url);
    }

    @NonNull
    public AuthCodeResponse userAuthCodeHuawei(CodeWrapper code) {
        String url = "user/login/huawei/callback?code={code}";
        url = url.replace("{code}", code.code);

        return fetchDefault(new AuthCodeResponse(), url);
    }

    @NonNull
    public AuthResponse userAuthGoogle(TokenWrapper token) {
        String url = "user/login/google?token={token}";
        url = url.replace("{token}", token.token);

        return fetchDefault(new AuthResponse(), url);
    }

    @NonNull
    public LogoutResponse userLogout() {
        String url = "user/logout";
        return fetchWithParams(new LogoutResponse(), url, null);
    }

    @NonNull
    public PasswordChangeResponse userPasswordChange(String oldPassword, String newPassword) {
        String url = "user/password";

        RequestParams rp = new RequestParams()
                .form()
                .addField("old_password", oldPassword)
                .addField("password", newPassword);

        return fetchWithParams(new PasswordChangeResponse(), url, rp);
    }

    @NonNull
    public PasswordResetResponse userPasswordReset(String email) {
        String url = "user/password/reset";

        RequestParams rp = new RequestParams()
                .form()
                .addField("email", email);

        return fetchWithParams(new PasswordResetResponse(), url, rp);
    }

    public UserExistsResponse userExists(String email) {
        String url = "user/exists";

        RequestParams rp = new RequestParams()
                .form()
                .addField("email", email);
        return fetchWithParams(new UserExistsResponse(), url, rp);
    }

    public EventsResponse getStationStop(@NonNull String stationUri, @NonNull StationStopRequest stationData) {
        // The station uri is inserted into the path unencoded. The device flags are added first
        // and stationData then appends its own pairs, and the list order becomes the order in the
        // query string. The A2DP value is the text "true" or "false", while the other two flags
        // are sent as 1 or 0.
        String url = "station/{uri}/stop".replace("{uri}", stationUri);
        ArrayList<RadioApi.QueryParam> params = new ArrayList<>();
        params.add(new RadioApi.QueryParam(QUERY_BACKGROUND_RESTRICTED, VariousHelper.isBackgroundRestricted(context) ? "1" : "0"));
        params.add(new RadioApi.QueryParam(QUERY_BLUETOOTH_STATUS, VariousHelper.isA2dpConnected() + ""));
        params.add(new RadioApi.QueryParam(QUERY_HEADSET_PLUGGED, VariousHelper.hasWiredHeadset(context) ? "1" : "0"));

        stationData.addQueryParams(params);

        return fetchWithParams(new EventsResponse(), url, null, params.toArray(new QueryParam[0]));
    }

    @NonNull
    public PurchaseResponse storeGet(@NonNull String source, long timestamp) {
        // Query parameters only, no body.
        String url = "store/purchase";
        ArrayList<RadioApi.QueryParam> params = new ArrayList<>();
        params.add(new RadioApi.QueryParam("source", source));
        params.add(new RadioApi.QueryParam("timestamp", "" + timestamp));

        return fetchWithParams(new PurchaseResponse(), url, null, params.toArray(new QueryParam[0]));
    }

    public StationResponse getStationStreams(@NonNull String stationUri) {
        // Sends the user's stream quality setting; getStationStreamsForInfo differs only in using
        // the data/streams path.
        String url = "station/{uri}/streams".replace("{uri}", stationUri);
        return fetchWithParams(new StationResponse(), url, null, new QueryParam("quality", AppUtils.getStreamQuality(context)));
    }

    public StationResponse getStationStreamsForInfo(@NonNull String stationUri) {
        String url = "data/streams/{uri}".replace("{uri}", stationUri);
        return fetchWithParams(new StationResponse(), url, null, new QueryParam("quality", AppUtils.getStreamQuality(context)));
    }

    @NonNull
    public StationsQueueResponse getStationsQueue() {
        String url = "stations/queue";
        return fetchDefault(new StationsQueueResponse(), url);
    }

    @NonNull
    public StationsSongsResponse getStationsSongs(@NonNull String title) {
        String url = "stations/songs";
        // The title is URL-encoded by buildUrl, so callers pass raw text.
        return fetchWithParams(new StationsSongsResponse(), url, null, new QueryParam("title", title));
    }

    public EventsResponse analyticsEvents(ArrayList<EventsQueueProvider.EventData> data) {
        // Serializes the list as a JSON array body; sendExploreBannerClickAsync ignores the
        // returned reply.
        String url = "analytics/events";
        RequestParams rp = new RequestParams()
                .json()
                .setJson(data);

        return fetchWithParams(new EventsResponse(), url, rp);
    }

    public SearchTrendingResponse getSearchTrending(int searchTrendingSource) {
        String url;

        // Source 2 selects explore/suggest; 1 and any other value use stations/search/explore.
        switch (searchTrendingSource) {
            case 1:
                url = "stations/search/explore";
                break;
            case 2:
                url = "explore/suggest";
                break;
            default:
                url = "stations/search/explore";
        }

        return fetchWithParams(new SearchTrendingResponse(), url, null);
    }

    @NonNull
    public ExploreResponse getExplore(@Nullable String url, @NonNull String source, long time, int api) {
        ExploreResponse result = new ExploreResponse();
        try {
            // A null or empty url becomes an absolute URL under the current root: explore when api
            // is 1, explore/music otherwise.
            if (TextUtils.isEmpty(url)) {
                url = getApiRootUrl() + (api == 1 ? "explore" : "explore/music");
            }

            Uri uri = Uri.parse(url);

            // Uri.Builder encodes source and time and keeps any query already in url; with a root
            // starting with http, fetchWithParams uses the result unchanged and skips buildUrl.
            uri = uri.buildUpon()
                    .appendQueryParameter(QUERY_SOURCE, source)
                    .appendQueryParameter(QUERY_TIME, "" + time)
                    .build();

            // A parse or build failure skips this line, and the empty ExploreResponse created
            // above is returned.
            result = fetchWithParams(result, uri.toString(), null);
        } catch (Exception e) {
            // ignore
        }
        return result;
    }

    @NonNull
    public ExploreListResponse getExploreList(@NonNull String url, @NonNull String source, long time) {
        ExploreListResponse result = new ExploreListResponse();
        try {
            // Same steps as getExplore, but url is required and used as given, with no fallback
            // path.
            Uri uri = Uri.parse(url);

            uri = uri.buildUpon()
                    .appendQueryParameter(QUERY_SOURCE, source)
                    .appendQueryParameter(QUERY_TIME, "" + time)
                    .build();


            result = fetchWithParams(result, uri.toString(), null);
        } catch (Exception e) {
            // ignore
        }
        return result;
    }

    public AdConfigResponse openAdConfig(@Nullable String fillId, @Nullable String data, long openAdTime) {
        // Values are concatenated without encoding, and version is added only when data is
        // non-empty, e.g. time 5, data "x", fillId "7" give
        // ads/open_ad?last_open_ad=5&data=x&version=7, while an empty data drops both extras even
        // if fillId is set.
        String url = "ads/open_ad?last_open_ad=" + openAdTime;
        if (!TextUtils.isEmpty(data)) {
            url += "&data=" + data;
            if (!TextUtils.isEmpty(fillId)) {
                url += "&version=" + fillId;
            }
        }

        return fetchWithParams(new AdConfigResponse(), url, null);
    }

    public BlogResponse getBlog(@Nullable String page) {
        // page is concatenated into a relative path, e.g. "2" gives tests/blog/page-2.json.
        String url = "tests/blog/page-" + page + ".json";
        return fetchWithParams(new BlogResponse(), url, null);
    }

    public TagsResponse getApiTagsResponse(@NonNull TagRequest request) {
        String url = "station/tags";

        RequestParams rp = new RequestParams()
                .json()
                .setJson(request);

        return fetchWithParams(new TagsResponse(), url, rp);
    }

    public ModernSearchResponse getModernSearchQuery(@Nullable String query) {
        // Encoding is done here because the query becomes part of the path string and buildUrl
        // receives no params; e.g. "rock & roll" becomes rock+%26+roll. If encoding throws, the
        // raw query is kept.
        boolean emptyQuery = TextUtils.isEmpty(query);
        if (!emptyQuery) {
            try {
                query = URLEncoder.encode(query, "UTF-8");
            } catch (Exception e) {
                /* ignore */
            }
        }

        // A null or empty query requests stations/search with no query parameter at all.
        String url = emptyQuery ? "stations/search" : "stations/search?query={query}";

        url = url.replace("{query}", query == null ? "" : query);

        return fetchWithParams(new ModernSearchResponse(), url, null);
    }

    public SearchResponse2 getSearchQuery(@Nullable String query) {
        // Same URL rules as getModernSearchQuery; only the response type differs.
        boolean emptyQuery = TextUtils.isEmpty(query);
        if (!emptyQuery) {
            try {
                query = URLEncoder.encode(query, "UTF-8");
            } catch (Exception e) {
                /* ignore */
            }
        }

        String url = emptyQuery ? "stations/search" : "stations/search?query={query}";

        url = url.replace("{query}", query == null ? "" : query);

        return fetchWithParams(new SearchResponse2(), url, null);
    }

    public SearchResponse2 getSearchQueryNext(String urlNext) {
        // A value starting with http is used unchanged; anything else is treated as a path under
        // the API root.
        return fetchWithParams(new SearchResponse2(), urlNext, null);
    }

    public PushNotificationResponse getPushNotificationInfo(String notificationId) {
        // notificationId itself serves as the path or full URL, under the same http-prefix rule.
        return fetchWithParams(new PushNotificationResponse(), notificationId, null);
    }

    public void sendExploreBannerClickAsync(final @Nullable Integer id) {
        // A null id sends nothing. Otherwise one banner_clicked event stamped with wall-clock time
        // is posted on the executor, so the call returns at once and the server reply is
        // discarded.
        if(id != null){
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    EventsQueueProvider.EventData eventData = new EventsQueueProvider.EventData("banner_clicked");
                    eventData.time = System.currentTimeMillis();
                    eventData.data = new LinkedHashMap<>();
                    eventData.data.put("", id);

                    ArrayList<EventsQueueProvider.EventData> events = new ArrayList<>();
                    events.add(eventData);

                    analyticsEvents(events);
                }
            });
        }
    }

    // Same as fetchWithParams with no body and no query parameters.
    private <T extends ApiResult<?>> T fetchDefault(T fetch, @NonNull String url) {
        return fetchWithParams(fetch, url, null);
    }

    // URLs beginning with http skip buildUrl, so queryParams are dropped for them; other URLs are
    // resolved under the root. The request, fetch and isProperResponse share one try, so an
    // exception in any of them leaves fetch partly filled or empty, and it is still returned. The
    // response is closed in finally whether or not parsing succeeded.
    @NonNull
    private <T extends ApiResult<?>> T fetchWithParams(T fetch, @NonNull String url, @Nullable RequestParams rp, @Nullable QueryParam... queryParams) {
        url = url.startsWith("http") ? url : buildUrl(url, queryParams);

        HttpResponse response = null;
        try {
            response = HttpHelper.request(context, url, headers, rp);
            fetch.fetch(response);
            fetch.isProperResponse();
        } catch (Exception e) {
            // ignore
        } finally {
            if (response != null) {
                response.close();
            }
        }

        return fetch;
    }

    // Double-checked creation: the instance is built before taking the lock, so two racing first
    // calls may each build one and only the first stored is kept. Later calls read the volatile
    // field without locking and ignore the context they pass.
    public static RadioApi with(@NonNull Context context) {
        if (instance == null) {
            RadioApi localInstance = new RadioApi(context);
            synchronized (RadioApi.class) {
                if (instance == null) {
                    instance = localInstance;
                }
            }
        }
        return instance;
    }

    // Returns the live map, not a copy, so a caller's changes reach every later request; the lock
    // covers only the read of the field.
    public LinkedHashMap<String, String> getHeaders() {
        synchronized (lock) {
            return headers;
        }
    }

    // buildUrl URL-encodes both key and value, so callers pass raw text.
    public static class QueryParam {
        public String key;
        public String value;

        public QueryParam(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    // preroll_audio_timestamp and review_timestamp are sent only when positive, while
    // review_plays, review_count, review_launch and ad_timestamp are sent whenever non-null, zero
    // included.
    @NonNull
    public StationResponse getStation(@NonNull String stationUri,
                                      @Nullable Long preroll_audio_timestamp,
                                      @Nullable Integer review_plays,
                                      @Nullable Long review_timestamp,
                                      @Nullable Integer review_count,
                                      @Nullable Integer review_launch,
                                      @Nullable Long ad_timestamp,
                                      boolean isAdBlockerDetected, @NonNull StationRequestExtras abTests,
                                      boolean showUserChoiceVersion) {
        String url = "station/{uri}".replace("{uri}", stationUri);
        ArrayList<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("quality", AppUtils.getStreamQuality(context)));

        if (preroll_audio_timestamp != null && preroll_audio_timestamp > 0) {
            params.add(new QueryParam("preroll_audio_timestamp", preroll_audio_timestamp.toString()));
        }
        if (review_plays != null) {
            params.add(new QueryParam("review_plays", review_plays.toString()));
        }
        if (review_timestamp != null && review_timestamp > 0) {
            params.add(new QueryParam("review_timestamp", review_timestamp.toString()));
        }
        if (review_count != null) {
            params.add(new QueryParam("review_count", review_count.toString()));
        }
        if (review_launch != null) {
            params.add(new QueryParam("review_launch", review_launch.toString()));
        }
        if (ad_timestamp != null) {
            params.add(new QueryParam("ad_timestamp", ad_timestamp.toString()));
        }
        // The ad-blocker flag, the headset flag and the seconds since the last interstitial and
        // open ad are sent on every call.
        params.add(new QueryParam(QUERY_AD, isAdBlockerDetected ? "1" : "0"));
        params.add(new QueryParam("headset", VariousHelper.hasWiredHeadset(context) ? "1" : "0"));
        params.add(new QueryParam("itime", "" + Prefs.getInstance(context).getSecondsSinceLastInterstitial()));
        params.add(new QueryParam("otime", "" + Prefs.getInstance(context).getSecondsSinceLastOpenAd()));

        long activityTime = 0;
        // atime is measured only while the process is below STARTED, that is with no started
        // activity; in the foreground, or with no stored stop time, it stays 0.
        if (!ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            long stopTimeStamp = Prefs.getInstance(context).getLong("last_activity_stop_timestamp", 0);
            if (stopTimeStamp > 0) {
                // The stored stop time must come from the elapsedRealtime clock, since it is
                // subtracted from it: e.g. stored 100000 and now 160500 give 60500 ms, sent as
                // atime=60.
                activityTime = (SystemClock.elapsedRealtime() - stopTimeStamp);
            }
        }
        params.add(new QueryParam("atime", "" + (activityTime / 1000)));
        if (showUserChoiceVersion) {
            params.add(new QueryParam("show_user_choice", "1"));
        } else {
            params.add(new QueryParam("show_user_choice", "0"));
        }

        // The extras are appended after the fixed parameters, and the list order is kept in the
        // query string.
        abTests.addQueryParams(params);

        return fetchWithParams(new StationResponse(), url, null, params.toArray(new QueryParam[0]));
    }
}
