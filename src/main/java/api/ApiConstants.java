/*
 * Holds HTTP header names as string constants; the class exists only to hold them.
 */
package api;

/**
 * Names of the headers that RadioApi and HttpHelper send with each API request.
 */
public final class ApiConstants {
    public static final String USER_AGENT = "User-Agent";
    public static final String ACCEPT = "Accept";
    public static final String ACCEPT_LANGUAGE = "Accept-Language";
    public static final String AUTHORIZATION = "Authorization";
    public static final String CONTENT_TYPE = "Content-Type";
    /**
     * From here on the names are custom headers with the X- prefix; the ones above are standard
     * HTTP headers.
     */
    public static final String VERSION = "X-App-Version";
    public static final String VERSION_NAME = "X-App-Version-Name";
    public static final String UUID = "X-Device-Uuid";
    public static final String APP_BUILD = "X-App-Build";
    public static final String APP_MANUFACTURER = "X-Device-Manufacturer";
    public static final String APP_BILLING = "X-App-Billing";
    public static final String APP_THEME = "X-App-Theme";
    public static final String APP_BACKGROUND = "X-App-Background";
    public static final String APP_ICON = "X-App-Icon";

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private ApiConstants() {
    }
}
