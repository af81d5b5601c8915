/*
 * Holds seven int identifiers for string entries, named for service configuration values, in a
 * class that cannot be instantiated.
 */
package com.hv.galsarel;

public final class R$string {
    /**
     * Each field holds an identifier number, not the string itself.
     */
    public static int firebase_database_url=2132017995;

    public static int gcm_defaultSenderId=2132018002;

    public static int google_api_key=2132018003;

    public static int google_app_id=2132018004;

    public static int google_crash_reporting_api_key=2132018005;

    public static int google_storage_bucket=2132018007;

    public static int project_id=2132018631;

    private R$string() {}
}
