/*
 * Builds and rewrites deep-link strings under the app's custom scheme.
 */
package app.link

import android.net.Uri

class ShortcutUris {

    companion object Deeplinks {

        private const val SCHEME = "galsarel://"

        @JvmStatic
        fun shortcutUri(stationUri: String): Uri {
            return Uri.parse(SCHEME + "shortcut/" + stationUri)
        }

        fun actionUri(action: String): String {
            return SCHEME + action
        }

        /**
         * Each parameter is appended after a slash in the given order. A null parameter becomes
         * the text null, so action "play" with params "a" and null gives the scheme followed by
         * "play/a/null".
         */
        fun actionUriWithParams(action: String, vararg params: String?): String {
            var result = SCHEME + action
            for (param in params) {
                result += "/$param"
            }
            return result
        }

        // Translates numbered tab and drawer links to their named targets
        fun mapTabUri(fullAction: String?): String? {
            // Only these exact full strings are mapped; any other value, including null, is
            // returned unchanged.
            return when (fullAction) {
                "galsarel://open_drawer_menu" -> "galsarel://select_tab/more"
                "galsarel://select_tab/1" -> "galsarel://select_tab/explore"
                "galsarel://select_tab/2" -> "galsarel://search_popup"
                "galsarel://select_tab/3" -> "galsarel://select_tab/fav"
                else -> fullAction
            }
        }
    }
}
