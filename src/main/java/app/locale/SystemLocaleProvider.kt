package app.locale

import java.util.Locale
import java.util.TimeZone

/**
 * Supplies the device's default time-zone id and language.
 */
class SystemLocaleProvider : LocaleSource {

    override fun getTimeZoneId(): String {
        return TimeZone.getDefault().id
    }

    override fun getLanguage(): String {
        return Locale.getDefault().language
    }
}
