/*
 * Supplies a non-null time zone ID and language string.
 */
package app.locale;

import org.jetbrains.annotations.NotNull;

public interface LocaleSource {
	@NotNull String getTimeZoneId();
	@NotNull String getLanguage();
}
