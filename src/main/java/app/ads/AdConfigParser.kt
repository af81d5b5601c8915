/*
 * Copies the ad and consent sections of a RemoteConfig into the key-value store behind Prefs, so
 * other code can read them later under fixed string keys. parse handles the consent block first
 * and then each ad unit block in a fixed order. In most blocks a non-null field is stored and a
 * null field removes its key. A missing block clears its keys or turns its enabled flag off. Ad
 * unit ids come in low, mid and high tiers, and saveAdConfig stores each tier as a status and id
 * pair. When a frequency-capping triple differs from the stored one, parse calls the matching
 * reset method on Prefs.
 */
package app.ads

import android.text.TextUtils
import app.remote2.RemoteConfig
import com.google.gson.Gson
import com.hv.galsarel.proto.prefs.Prefs
import util.log.LogHelper

/**
 * Keeps no state of its own except the Prefs instance it writes to and a log tag, so every parse
 * call works only through prefs reads and writes.
 */
class AdConfigParser(private val prefs: Prefs) {
    private val log: LogHelper.TagBuilder = LogHelper.create("ConfigAdsParser")

    /**
     * Stores or clears one tier of an ad unit. A tier counts as present only when both unit and
     * unit_id are non-null. In that case status goes under key, with 0 when status is null, and
     * the id goes under keyId. Otherwise both keys are removed, so a tier with a status but no id
     * is dropped. For example, status=null and unit_id="x" store 0 and "x".
     */
    private fun saveAdConfig(unit: AdUnit?, key: String, keyId: String) {
        // The safe-call check also proves unit is non-null, which lets the branch read unit.status
        // without another check.
        if (unit?.unit_id != null) {
            prefs.putInt(key, unit.status ?: 0)
            prefs.putString(keyId, unit.unit_id)
        } else {
            prefs.removeKey(keyId)
            prefs.removeKey(key)
        }
    }

    /**
     * config.ads and config.ads.units are read without null checks, while every block under them
     * is checked. The consent section is handled before the ad units, and the ad unit blocks do
     * not read any consent key.
     */
    fun parse(config: RemoteConfig) {
        val consent = config.ads.consent
        if (consent != null) {
            // The agree status and settings-alert values follow the per-field pattern used through
            // the consent block. A null value removes the key, so no value from an earlier config
            // survives.
            if (consent.agree_tcf_status != null) prefs.putInt("consent_cmp_agree_status", consent.agree_tcf_status) else prefs.removeKey("consent_cmp_agree_status");
            if (consent.cmp_settings_alert != null) prefs.putInt("consent_cmp_settings_alert", consent.cmp_settings_alert) else prefs.removeKey("consent_cmp_settings_alert")
            // The consent check runs before any of the provider keys below are rewritten, so it
            // sees the state left by the previous parse.
            val checkConsent = prefs.checkConsentStatus()
            // The cmp status, version and provider are refreshed only when the stored agree status
            // is not 1 or the consent check fails. When the agree status is 1 and the check
            // passes, all three keep their earlier values, whatever this config says.
            if (prefs.getConsentCmpAgreeStatus() != 1 || !checkConsent) {
                if (consent.status != null) prefs.putInt("consent_cmp_status", consent.status) else prefs.removeKey("consent_cmp_status")
                val oldCmpValue = prefs.getString("consent_cmp")
                // The presence flag and old version are captured before the version key is
                // overwritten, because the comparison below needs the values from before this
                // call.
                val oldCmpHasValue = prefs.hasKey("consent_cmp")
                // A missing version reads as 1, which is the same default used when the new
                // version is read back. Removing the version therefore makes the new version read
                // as 1.
                val oldCmpVersion = prefs.getInt("consent_cmp_version", 1)
                if (consent.cmp != null) {
                    // The new version is written first and read back inside the provider branch.
                    // When the config has no version, the key is removed and the read-back yields
                    // 1.
                    if (consent.cmp.version != null)
                        prefs.putInt("consent_cmp_version", consent.cmp.version) //save cmp version
                    else
                        prefs.removeKey("consent_cmp_version")
                    if (consent.cmp.provider != null) {
                        //save cmp value if is newer version
                        val newCmpVersion = prefs.getInt("consent_cmp_version", 1)
                        // The provider is replaced only when none was stored or the version went
                        // up. Examples: old 2 and new 3 replace it; old 3 and new 3 keep the
                        // stored provider; no stored provider always takes the config's. A config
                        // with a null provider removes the stored one, whatever the versions are.
                        if (!oldCmpHasValue || newCmpVersion > oldCmpVersion)
                            prefs.putString("consent_cmp", consent.cmp.provider)
                    } else {
                        prefs.removeKey("consent_cmp")
                    }
                } else {
                    prefs.removeKey("consent_cmp")
                }
                prefs.getString("consent_cmp")
            }
            // This step runs whether or not the gate above passed, and only when the config has
            // both a provider and a version. A provider that differs from the stored one is parked
            // in the tmp keys. A matching provider clears the tmp keys, including the rewrite
            // flag.
            val consentCmpProvider = consent.cmp?.provider
            if (consent.cmp != null && consentCmpProvider != null && consent.cmp.version != null) {
                val newCmpVal = prefs.getString("consent_cmp")
                // TextUtils.equals treats two nulls as equal, but a null stored provider against a
                // non-null config provider counts as different. For example, stored "a" with
                // config "b" at version 4 stores tmp "b" and version_tmp 4.
                if (!TextUtils.equals(newCmpVal, consentCmpProvider)) {
                    prefs.putString("consent_cmp_tmp", consentCmpProvider)
                    prefs.putInt("consent_cmp_version_tmp", consent.cmp.version)
                } else if (TextUtils.equals(newCmpVal, consentCmpProvider) && prefs.getString("consent_cmp_tmp") != null) {
                    prefs.removeKey("consent_cmp_tmp")
                    prefs.removeKey("consent_cmp_version_tmp")
                    prefs.removeKey("consent_cmp_tmp_rewrite")
                }
            }
            // The two cmp_config sub-blocks are handled independently, so one can be cleared while
            // the other is written. A missing cmp_config removes both groups.
            if (consent.cmp_config != null) {
                if (consent.cmp_config.didomi != null) {
                    prefs.putString("consent_cmp_config_didomi_notice_id", consent.cmp_config.didomi.notice_id)
                    prefs.putString("consent_cmp_config_didomi_vendors", consent.cmp_config.didomi.vendors)
                    prefs.putString("consent_cmp_config_didomi_purposes", consent.cmp_config.didomi.purposes)
                } else {
                    prefs.removeKey("consent_cmp_config_didomi_notice_id")
                    prefs.removeKey("consent_cmp_config_didomi_vendors")
                    prefs.removeKey("consent_cmp_config_didomi_purposes")
                }
                if (consent.cmp_config.google != null) {
                    prefs.putString("consent_cmp_config_google_vendors", consent.cmp_config.google.vendors)
                    prefs.putString("consent_cmp_config_google_purposes", consent.cmp_config.google.purposes)
                } else {
                    prefs.removeKey("consent_cmp_config_google_vendors")
                    prefs.removeKey("consent_cmp_config_google_purposes")
                }
            } else {
                prefs.removeKey("consent_cmp_config_didomi_notice_id")
                prefs.removeKey("consent_cmp_config_didomi_vendors")
                prefs.removeKey("consent_cmp_config_didomi_purposes")
                prefs.removeKey("consent_cmp_config_google_vendors")
                prefs.removeKey("consent_cmp_config_google_purposes")
            }

            // The three capping groups share one shape of six int fields. consent_create maps to
            // the consent_capping_ keys, consent_play to consent_capping_play_, and consent_cmp to
            // consent_capping_cmp_. A null group removes all six of its keys.
            if (consent.consent_create != null) {
                if (consent.consent_create.status != null) prefs.putInt("consent_capping_status", consent.consent_create.status) else prefs.removeKey("consent_capping_status")
                if (consent.consent_create.time != null) prefs.putInt("consent_capping_time", consent.consent_create.time) else prefs.removeKey("consent_capping_time")
                if (consent.consent_create.type != null) prefs.putInt("consent_capping_type", consent.consent_create.type) else prefs.removeKey("consent_capping_type")
                if (consent.consent_create.close_button != null) prefs.putInt("consent_capping_close_button", consent.consent_create.close_button) else prefs.removeKey("consent_capping_close_button")
                if (consent.consent_create.force_block != null) prefs.putInt("consent_capping_force_block", consent.consent_create.force_block) else prefs.removeKey("consent_capping_force_block")
                if (consent.consent_create.back_button != null) prefs.putInt("consent_capping_back_button", consent.consent_create.back_button) else prefs.removeKey("consent_capping_back_button")
            } else {
                prefs.removeKey("consent_capping_status");
                prefs.removeKey("consent_capping_time");
                prefs.removeKey("consent_capping_type");
                prefs.removeKey("consent_capping_close_button");
                prefs.removeKey("consent_capping_force_block");
                prefs.removeKey("consent_capping_back_button");
            }

            if (consent.consent_play != null) {
                if (consent.consent_play.status != null) prefs.putInt("consent_capping_play_status", consent.consent_play.status) else prefs.removeKey("consent_capping_play_status")
                if (consent.consent_play.time != null) prefs.putInt("consent_capping_play_time", consent.consent_play.time) else prefs.removeKey("consent_capping_play_time")
                if (consent.consent_play.type != null) prefs.putInt("consent_capping_play_type", consent.consent_play.type) else prefs.removeKey("consent_capping_play_type")
                if (consent.consent_play.close_button != null) prefs.putInt("consent_capping_play_close_button", consent.consent_play.close_button) else prefs.removeKey("consent_capping_play_close_button")
                if (consent.consent_play.force_block != null) prefs.putInt("consent_capping_play_force_block", consent.consent_play.force_block) else prefs.removeKey("consent_capping_play_force_block")
                if (consent.consent_play.back_button != null) prefs.putInt("consent_capping_play_back_button", consent.consent_play.back_button) else prefs.removeKey("consent_capping_play_back_button")
            } else {
                prefs.removeKey("consent_capping_play_status");
                prefs.removeKey("consent_capping_play_time");
                prefs.removeKey("consent_capping_play_type");
                prefs.removeKey("consent_capping_play_close_button");
                prefs.removeKey("consent_capping_play_force_block");
                prefs.removeKey("consent_capping_play_back_button");
            }

            if (consent.consent_cmp != null) {
                if (consent.consent_cmp.status != null) prefs.putInt("consent_capping_cmp_status", consent.consent_cmp.status) else prefs.removeKey("consent_capping_cmp_status")
                if (consent.consent_cmp.time != null) prefs.putInt("consent_capping_cmp_time", consent.consent_cmp.time) else prefs.removeKey("consent_capping_cmp_time")
                if (consent.consent_cmp.type != null) prefs.putInt("consent_capping_cmp_type", consent.consent_cmp.type) else prefs.removeKey("consent_capping_cmp_type")
                if (consent.consent_cmp.close_button != null) prefs.putInt("consent_capping_cmp_close_button", consent.consent_cmp.close_button) else prefs.removeKey("consent_capping_cmp_close_button")
                if (consent.consent_cmp.force_block != null) prefs.putInt("consent_capping_cmp_force_block", consent.consent_cmp.force_block) else prefs.removeKey("consent_capping_cmp_force_block")
                if (consent.consent_cmp.back_button != null) prefs.putInt("consent_capping_cmp_back_button", consent.consent_cmp.back_button) else prefs.removeKey("consent_capping_cmp_back_button")
            } else {
                prefs.removeKey("consent_capping_cmp_status");
                prefs.removeKey("consent_capping_cmp_time");
                prefs.removeKey("consent_capping_cmp_type");
                prefs.removeKey("consent_capping_cmp_close_button");
                prefs.removeKey("consent_capping_cmp_force_block");
                prefs.removeKey("consent_capping_cmp_back_button");
            }

            // The app-start group has five int fields under the consent_app_start_ keys, with the
            // same null-removes rule.
            if (consent.app_start != null) {
                if (consent.app_start.back_button != null) prefs.putInt("consent_app_start_back_button", consent.app_start.back_button) else prefs.removeKey("consent_app_start_back_button");
                if (consent.app_start.close_button != null) prefs.putInt("consent_app_start_close_button", consent.app_start.close_button) else prefs.removeKey("consent_app_start_close_button")
                if (consent.app_start.force_block != null) prefs.putInt("consent_app_start_force_block", consent.app_start.force_block) else prefs.removeKey("consent_app_start_force_block")
                if (consent.app_start.status != null) prefs.putInt("consent_app_start_status", consent.app_start.status) else prefs.removeKey("consent_app_start_status")
                if (consent.app_start.type != null) prefs.putInt("consent_app_start_type", consent.app_start.type) else prefs.removeKey("consent_app_start_type")
            } else {
                prefs.removeKey("consent_app_start_back_button");
                prefs.removeKey("consent_app_start_close_button");
                prefs.removeKey("consent_app_start_force_block");
                prefs.removeKey("consent_app_start_status");
                prefs.removeKey("consent_app_start_type");
            }

            // A null consent_force removes only the status and recollect keys.
            if (consent.consent_force != null) {
                if (consent.consent_force.status != null) prefs.putInt("consent_force_status", consent.consent_force.status) else prefs.removeKey("consent_force_status")
                if (consent.consent_force.recollect != null) {
                    // recollect is widened to Long for storage.
                    prefs.putLong("consent_force_recollect", consent.consent_force.recollect.toLong())
                    // The saved copy is written only when no saved key exists yet, and parse never
                    // updates or removes it afterward. For example, a first config with 5 stores 5
                    // in both keys. A later config with 7 updates only the live key to 7, and the
                    // saved copy stays 5.
                    if (!prefs.hasKey("consent_force_recollect_saved"))
                        prefs.putLong("consent_force_recollect_saved", consent.consent_force.recollect.toLong())
                } else {
                    prefs.removeKey("consent_force_recollect")
                }
            } else {
                prefs.removeKey("consent_force_status");
                prefs.removeKey("consent_force_recollect");
            }

            // The privacy-settings group has three int fields, with a null value removing its key.
            if (consent.privacy_settings != null) {
                if (consent.privacy_settings.close_button != null) prefs.putInt("consent_privacy_settings_close_button", consent.privacy_settings.close_button) else prefs.removeKey("consent_privacy_settings_close_button")
                if (consent.privacy_settings.back_button != null) prefs.putInt("consent_privacy_settings_back_button", consent.privacy_settings.back_button) else prefs.removeKey("consent_privacy_settings_back_button")
                if (consent.privacy_settings.force_block != null) prefs.putInt("consent_privacy_settings_force_block", consent.privacy_settings.force_block) else prefs.removeKey("consent_privacy_settings_force_block")
            } else {
                prefs.removeKey("consent_privacy_settings_close_button");
                prefs.removeKey("consent_privacy_settings_back_button");
                prefs.removeKey("consent_privacy_settings_force_block");
            }
            // The placeholder strings are stored as given, and a null ad_placeholder removes both
            // keys.
            if (consent.ad_placeholder != null) {
                prefs.putString("consent_ad_placeholder_bottom", consent.ad_placeholder.bottom)
                prefs.putString("consent_ad_placeholder_rectangle", consent.ad_placeholder.rectangle)
            } else {
                prefs.removeKey("consent_ad_placeholder_bottom")
                prefs.removeKey("consent_ad_placeholder_rectangle")
            }
        } else {
            // A missing consent block removes the provider, the three capping groups, the
            // privacy-settings keys and the cmp_config keys. Other consent keys written above stay
            // as they were: agree status, settings alert, cmp status and version, tmp keys,
            // app-start, force and placeholder.
            prefs.removeKey("consent_cmp")
            prefs.removeKey("consent_capping_status");
            prefs.removeKey("consent_capping_time");
            prefs.removeKey("consent_capping_type");
            prefs.removeKey("consent_capping_close_button");
            prefs.removeKey("consent_capping_force_block");
            prefs.removeKey("consent_capping_back_button");
            prefs.removeKey("consent_capping_play_status");
            prefs.removeKey("consent_capping_play_time");
            prefs.removeKey("consent_capping_play_type");
            prefs.removeKey("consent_capping_play_close_button");
            prefs.removeKey("consent_capping_play_force_block");
            prefs.removeKey("consent_capping_play_back_button");
            prefs.removeKey("consent_capping_cmp_status");
            prefs.removeKey("consent_capping_cmp_time");
            prefs.removeKey("consent_capping_cmp_type");
            prefs.removeKey("consent_capping_cmp_close_button");
            prefs.removeKey("consent_capping_cmp_force_block");
            prefs.removeKey("consent_capping_cmp_back_button");
            prefs.removeKey("consent_privacy_settings_close_button");
            prefs.removeKey("consent_privacy_settings_back_button");
            prefs.removeKey("consent_privacy_settings_force_block");
            prefs.removeKey("consent_cmp_config_didomi_notice_id")
            prefs.removeKey("consent_cmp_config_didomi_vendors")
            prefs.removeKey("consent_cmp_config_didomi_purposes")
            prefs.removeKey("consent_cmp_config_google_vendors")
            prefs.removeKey("consent_cmp_config_google_purposes")
        }
        //region: Interstitial
        if (config.ads.units.interstitial != null) {
            // Each interstitial tier is stored or cleared on its own through saveAdConfig.
            saveAdConfig(config.ads.units.interstitial.unit_low, "ads_interstitial_low_status", "ads_interstitial_low_unit_id")
            saveAdConfig(config.ads.units.interstitial.unit_mid, "ads_interstitial_mid_status", "ads_interstitial_mid_unit_id")
            saveAdConfig(config.ads.units.interstitial.unit_high, "ads_interstitial_high_status", "ads_interstitial_high_unit_id")

            // The single-id interstitial key is removed every time an interstitial block is
            // present.
            prefs.removeKey("ads_units_interstitial_id");
            // Only a status of exactly 1 turns interstitials on. Status 2, 0 or null all store
            // false.
            if (config.ads.units.interstitial.status != null) {
                prefs.putBoolean(
                        "ads_units_interstitial",
                        config.ads.units.interstitial.status == 1)
            } else {
                prefs.putBoolean("ads_units_interstitial", false);
            }
            // capping_restore follows the null-removes rule.
            if (config.ads.units.interstitial.capping_restore != null)
                prefs.putInt("ads_capping_interstitial_restore", config.ads.units.interstitial.capping_restore)
            else
                prefs.removeKey("ads_capping_interstitial_restore")
            // The capping triple is used only when all three fields are non-null. If any one is
            // null, all three keys are removed and no reset is called.
            if (config.ads.units.interstitial.frequency_capping != null
                    && config.ads.units.interstitial.frequency_capping.impressions != null
                    && config.ads.units.interstitial.frequency_capping.status != null
                    && config.ads.units.interstitial.frequency_capping.time_seconds != null) {

                // The stored values are read before being overwritten, and absent keys read as 0.
                val old_time_seconds = prefs.getInt("ads_interstitial_frequency_capping_time_seconds", 0)
                val old_impressions = prefs.getInt("ads_interstitial_frequency_capping_impressions", 0)
                val old_status = prefs.getInt("ads_interstitial_frequency_capping_status", 0)
                prefs.putInt("ads_interstitial_frequency_capping_impressions", config.ads.units.interstitial.frequency_capping.impressions)
                prefs.putInt("ads_interstitial_frequency_capping_status", config.ads.units.interstitial.frequency_capping.status)
                prefs.putInt("ads_interstitial_frequency_capping_time_seconds", config.ads.units.interstitial.frequency_capping.time_seconds)
                // Any change in the triple resets interstitial capping with the source "config".
                // For example, stored 60/3/1 against config 60/3/1 does nothing, while config
                // 120/3/1 resets. A first config of 0/0/0 with no stored keys does not reset,
                // because absent keys read as 0.
                if (config.ads.units.interstitial.frequency_capping.time_seconds != old_time_seconds ||
                        config.ads.units.interstitial.frequency_capping.impressions != old_impressions ||
                        config.ads.units.interstitial.frequency_capping.status != old_status) {
                    prefs.resetInterstitialCapping("config");
                }
            } else {
                prefs.removeKey("ads_interstitial_frequency_capping_impressions")
                prefs.removeKey("ads_interstitial_frequency_capping_status")
                prefs.removeKey("ads_interstitial_frequency_capping_time_seconds")
            }
            // Null precache fields are stored as 0 rather than removed, while a null precache
            // block removes both keys.
            if (config.ads.units.interstitial.precache != null) {
                prefs.putInt("ads_interstitial_precache_status", config.ads.units.interstitial.precache.status ?: 0)
                prefs.putInt("ads_interstitial_precache_status_reset_capping", config.ads.units.interstitial.precache.reset_capping ?: 0)
            } else {
                prefs.removeKey("ads_interstitial_precache_status")
                prefs.removeKey("ads_interstitial_precache_status_reset_capping")
            }
            // on_resume is written on every parse that has an interstitial block, with 0 when
            // null.
            prefs.putInt("ads_interstitial_on_resume", config.ads.units.interstitial.on_resume ?: 0)
            // Inside extra_show, null ints become 0. The actions list is stored as one
            // comma-joined string, so ["a","b"] becomes "a,b". A null list removes the actions
            // key.
            if (config.ads.units.interstitial.extra_show != null) {
                prefs.putInt("ads_interstitial_extra_show_status", config.ads.units.interstitial.extra_show.status ?: 0)
                if (config.ads.units.interstitial.extra_show.actions != null)
                    prefs.putString("ads_interstitial_extra_show_actions", config.ads.units.interstitial.extra_show.actions.joinToString(","))
                else
                    prefs.removeKey("ads_interstitial_extra_show_actions")
                prefs.putInt("ads_interstitial_extra_show_cache_on_close", config.ads.units.interstitial.extra_show.cache_on_close ?: 0)
                prefs.putInt("ads_interstitial_extra_show_mute_time", config.ads.units.interstitial.extra_show.mute_time ?: 0)
                prefs.putInt("ads_interstitial_extra_show_when_playing", config.ads.units.interstitial.extra_show.when_playing ?: 0)
            } else {
                prefs.removeKey("ads_interstitial_extra_show_actions")
                prefs.removeKey("ads_interstitial_extra_show_status")
                prefs.removeKey("ads_interstitial_extra_show_cache_on_close")
                prefs.removeKey("ads_interstitial_extra_show_mute_time")
                prefs.removeKey("ads_interstitial_extra_show_when_playing")
            }
        } else {
            // A missing interstitial block turns the flag off and clears the extra-show keys. The
            // tier ids, capping, precache, restore and on_resume keys keep their earlier values.
            prefs.putBoolean("ads_units_interstitial", false)
            prefs.removeKey("ads_interstitial_extra_show_actions")
            prefs.removeKey("ads_interstitial_extra_show_status")
            prefs.removeKey("ads_interstitial_extra_show_cache_on_close")
            prefs.removeKey("ads_interstitial_extra_show_mute_time")
            prefs.removeKey("ads_interstitial_extra_show_when_playing")
        }
        //endregion
        //region: Bottom banner
        if (config.ads.units.app_bottom != null) {
            // The bottom banner uses the same rule: status 1 enables it, and any other value or
            // null stores false.
            if (config.ads.units.app_bottom.status != null) {
                prefs.putBoolean(
                        "ads_units_bottom_banner",
                        config.ads.units.app_bottom.status == 1)
            } else {
                prefs.putBoolean("ads_units_bottom_banner", false);
            }

            // A null size becomes 1 and is written through the Prefs setter rather than putInt. A
            // null format becomes "banner".
            prefs.setAdsBottomBannerSize(config.ads.units.app_bottom.size ?: 1);
            prefs.putString("ads_units_bottom_banner_format", config.ads.units.app_bottom.format
                    ?: "banner");
            saveAdConfig(config.ads.units.app_bottom.unit_low, "ads_bottom_low_status", "ads_bottom_low_unit_id")
            saveAdConfig(config.ads.units.app_bottom.unit_mid, "ads_bottom_mid_status", "ads_bottom_mid_unit_id")
            saveAdConfig(config.ads.units.app_bottom.unit_high, "ads_bottom_high_status", "ads_bottom_high_unit_id")
        } else {
            // A missing bottom-banner block only turns the flag off, and the size, format and tier
            // keys stay as stored.
            prefs.putBoolean("ads_units_bottom_banner", false)
        }
        //endregion
        //region: appSettings
        if (config.ads.units.settings != null) {
            // Here each field is written only when present, and a null field leaves the stored
            // value unchanged. A null status therefore keeps the earlier flag, unlike the bottom
            // banner, where a null status stores false.
            if (config.ads.units.settings.status != null) {
                prefs.putBoolean("ads_settings_banner_enabled", config.ads.units.settings.status == 1)
            }
            if (config.ads.units.settings.unit_id != null) {
                prefs.putString("ads_units_settings_banner_id", config.ads.units.settings.unit_id)
            }
            if (config.ads.units.settings.size != null) {
                // The settings banner size goes through its Prefs setter.
                prefs.setAdsSettingsBannerSize(config.ads.units.settings.size)
            }
            if (config.ads.units.settings.format != null) {
                prefs.putString("ads_units_settings_banner_format", config.ads.units.settings.format)
            }
        } else {
            // A missing settings block only turns the flag off.
            prefs.putBoolean("ads_settings_banner_enabled", false)
        }
        //endregion
        //region: appPlayer
        if (config.ads.units.player_bottom != null) {
            // The player banner follows the settings pattern, where only present fields are
            // written. Its size is stored directly with putInt, without a setter.
            if (config.ads.units.player_bottom.status != null) {
                prefs.putBoolean("ads_player_banner_enabled", config.ads.units.player_bottom.status == 1)
            }
            if (config.ads.units.player_bottom.unit_id != null) {
                prefs.putString("ads_units_player_banner_id", config.ads.units.player_bottom.unit_id)
            }
            if (config.ads.units.player_bottom.size != null) {
                prefs.putInt("ads_player_banner_size", config.ads.units.player_bottom.size)
            }
            if (config.ads.units.player_bottom.format != null) {
                prefs.putString("ads_units_player_banner_format", config.ads.units.player_bottom.format)
            }
        } else {
            // A missing player block only turns the flag off.
            prefs.putBoolean("ads_player_banner_enabled", false)
        }
        //endregion
        //region: appOpen
        if (config.ads.units.open_ad != null) {
            // The app-open tiers are stored first, then the single-id key is removed, as in the
            // interstitial block.
            saveAdConfig(config.ads.units.open_ad.unit_low, "ads_app_open_low_status", "ads_app_open_low_unit_id")
            saveAdConfig(config.ads.units.open_ad.unit_mid, "ads_app_open_mid_status", "ads_app_open_mid_unit_id")
            saveAdConfig(config.ads.units.open_ad.unit_high, "ads_app_open_high_status", "ads_app_open_high_unit_id")
            prefs.removeKey("ads_units_app_open_id")
            // The status goes through its setter, with 0 when null.
            prefs.setAppOpenStatus(config.ads.units.open_ad.status ?: 0)
            // expiration_time follows the null-removes rule, and a null when_playing is stored as
            // 0.
            if (config.ads.units.open_ad.expiration_time != null)
                prefs.putInt("ads_app_open_expiration_time", config.ads.units.open_ad.expiration_time)
            else
                prefs.removeKey("ads_app_open_expiration_time")
            prefs.putInt("ads_app_open_show_when_playing", config.ads.units.open_ad.when_playing ?: 0);
            // This uses the same all-three-or-clear capping logic as the interstitial block, with
            // changes reset through resetAppOpenCapping.
            if (config.ads.units.open_ad.frequency_capping != null
                    && config.ads.units.open_ad.frequency_capping.impressions != null
                    && config.ads.units.open_ad.frequency_capping.status != null
                    && config.ads.units.open_ad.frequency_capping.time_seconds != null) {

                val old_time_seconds = prefs.getInt("ads_app_open_frequency_capping_time_seconds", 0)
                val old_impressions = prefs.getInt("ads_app_open_frequency_capping_impressions", 0)
                val old_status = prefs.getInt("ads_app_open_frequency_capping_status", 0)
                prefs.putInt("ads_app_open_frequency_capping_impressions", config.ads.units.open_ad.frequency_capping.impressions)
                prefs.putInt("ads_app_open_frequency_capping_status", config.ads.units.open_ad.frequency_capping.status)
                prefs.putInt("ads_app_open_frequency_capping_time_seconds", config.ads.units.open_ad.frequency_capping.time_seconds)
                if (config.ads.units.open_ad.frequency_capping.time_seconds != old_time_seconds ||
                        config.ads.units.open_ad.frequency_capping.impressions != old_impressions ||
                        config.ads.units.open_ad.frequency_capping.status != old_status) {
                    prefs.resetAppOpenCapping("config");
                }
            } else {
                prefs.removeKey("ads_app_open_frequency_capping_impressions")
                prefs.removeKey("ads_app_open_frequency_capping_status")
                prefs.removeKey("ads_app_open_frequency_capping_time_seconds")
            }
        } else {
            // A missing app-open block only sets the status to 0, and tiers, expiration and
            // capping keys keep their earlier values.
            prefs.setAppOpenStatus(0)
        }
        // Autoplay app-open stores its status as a plain int, with 0 when null, instead of using a
        // setter.
        if (config.ads.units.autoplay_open_ad != null) {
            saveAdConfig(config.ads.units.autoplay_open_ad.unit_low, "ads_autoplay_app_open_low_status", "ads_autoplay_app_open_low_unit_id")
            saveAdConfig(config.ads.units.autoplay_open_ad.unit_mid, "ads_autoplay_app_open_mid_status", "ads_autoplay_app_open_mid_unit_id")
            saveAdConfig(config.ads.units.autoplay_open_ad.unit_high, "ads_autoplay_app_open_high_status", "ads_autoplay_app_open_high_unit_id")
            prefs.putInt("ads_autoplay_units_app_open_status", config.ads.units.autoplay_open_ad.status ?: 0)

            // The capping triple is used only when all three fields are non-null, and otherwise
            // all three keys are removed.
            if (config.ads.units.autoplay_open_ad.frequency_capping != null
                    && config.ads.units.autoplay_open_ad.frequency_capping.impressions != null
                    && config.ads.units.autoplay_open_ad.frequency_capping.status != null
                    && config.ads.units.autoplay_open_ad.frequency_capping.time_seconds != null) {

                val old_time_seconds = prefs.getInt("ads_autoplay_app_open_frequency_capping_time_seconds", 0)
                val old_impressions = prefs.getInt("ads_autoplay_app_open_frequency_capping_impressions", 0)
                val old_status = prefs.getInt("ads_autoplay_app_open_frequency_capping_status", 0)
                prefs.putInt("ads_autoplay_app_open_frequency_capping_impressions", config.ads.units.autoplay_open_ad.frequency_capping.impressions)
                prefs.putInt("ads_autoplay_app_open_frequency_capping_status", config.ads.units.autoplay_open_ad.frequency_capping.status)
                prefs.putInt("ads_autoplay_app_open_frequency_capping_time_seconds", config.ads.units.autoplay_open_ad.frequency_capping.time_seconds)
                // Any change of the autoplay capping triple resets the autoplay capping, with absent
                // old keys read as 0.
                if (config.ads.units.autoplay_open_ad.frequency_capping.time_seconds != old_time_seconds ||
                        config.ads.units.autoplay_open_ad.frequency_capping.impressions != old_impressions ||
                        config.ads.units.autoplay_open_ad.frequency_capping.status != old_status) {
                    prefs.resetAutoplayAppOpenCapping("config");
                }
            } else {
                prefs.removeKey("ads_autoplay_app_open_frequency_capping_impressions")
                prefs.removeKey("ads_autoplay_app_open_frequency_capping_status")
                prefs.removeKey("ads_autoplay_app_open_frequency_capping_time_seconds")
            }
        } else {
            // A missing autoplay block removes the capping keys and the status, but its tier keys
            // stay as stored.
            prefs.removeKey("ads_autoplay_app_open_frequency_capping_impressions")
            prefs.removeKey("ads_autoplay_app_open_frequency_capping_status")
            prefs.removeKey("ads_autoplay_app_open_frequency_capping_time_seconds")
            prefs.removeKey("ads_autoplay_units_app_open_status")
        }
        // Restart app-open stores its tiers and then removes the separate resume id key.
        if (config.ads.units.restart_open_ad != null) {
            saveAdConfig(config.ads.units.restart_open_ad.unit_low, "ads_restart_app_open_low_status", "ads_restart_app_open_low_unit_id")
            saveAdConfig(config.ads.units.restart_open_ad.unit_mid, "ads_restart_app_open_mid_status", "ads_restart_app_open_mid_unit_id")
            saveAdConfig(config.ads.units.restart_open_ad.unit_high, "ads_restart_app_open_high_status", "ads_restart_app_open_high_unit_id")
            prefs.removeKey("ads_resume_app_open_id")
            // The status goes through its setter, with 0 when null.
            prefs.setRestartAppOpenStatus(config.ads.units.restart_open_ad.status ?: 0)
            // capping and capping_restore each follow the null-removes rule.
            if (config.ads.units.restart_open_ad.capping != null)
                prefs.putInt("ads_restart_app_open_capping", config.ads.units.restart_open_ad.capping)
            else
                prefs.removeKey("ads_restart_app_open_capping")
            if (config.ads.units.restart_open_ad.capping_restore != null)
                prefs.putInt("ads_restart_app_open_capping_restore", config.ads.units.restart_open_ad.capping_restore)
            else
                prefs.removeKey("ads_restart_app_open_capping_restore")
            // This uses the same capping triple logic as the other app-open blocks, with changes
            // reset through resetRestartAppOpenCapping.
            if (config.ads.units.restart_open_ad.frequency_capping != null
                    && config.ads.units.restart_open_ad.frequency_capping.impressions != null
                    && config.ads.units.restart_open_ad.frequency_capping.status != null
                    && config.ads.units.restart_open_ad.frequency_capping.time_seconds != null) {

                val old_time_seconds = prefs.getInt("ads_restart_app_open_frequency_capping_time_seconds", 0)
                val old_impressions = prefs.getInt("ads_restart_app_open_frequency_capping_impressions", 0)
                val old_status = prefs.getInt("ads_restart_app_open_frequency_capping_status", 0)
                prefs.putInt("ads_restart_app_open_frequency_capping_impressions", config.ads.units.restart_open_ad.frequency_capping.impressions)
                prefs.putInt("ads_restart_app_open_frequency_capping_status", config.ads.units.restart_open_ad.frequency_capping.status)
                prefs.putInt("ads_restart_app_open_frequency_capping_time_seconds", config.ads.units.restart_open_ad.frequency_capping.time_seconds)
                if (config.ads.units.restart_open_ad.frequency_capping.time_seconds != old_time_seconds ||
                        config.ads.units.restart_open_ad.frequency_capping.impressions != old_impressions ||
                        config.ads.units.restart_open_ad.frequency_capping.status != old_status) {
                    prefs.resetRestartAppOpenCapping("config");
                }
            } else {
                prefs.removeKey("ads_restart_app_open_frequency_capping_impressions")
                prefs.removeKey("ads_restart_app_open_frequency_capping_status")
                prefs.removeKey("ads_restart_app_open_frequency_capping_time_seconds")
            }
        } else {
            // A missing restart block only sets the status to 0.
            prefs.setRestartAppOpenStatus(0)
        }
        //endregion
        //region: Search
        if (config.ads.units.item_search_algolia != null) {
            // For the search banner, status 1 enables it, and any other value or null stores
            // false.
            if (config.ads.units.item_search_algolia.status != null) {
                prefs.putBoolean(
                        "ads_search_banner_enabled",
                        config.ads.units.item_search_algolia.status == 1)
            } else {
                prefs.putBoolean("ads_search_banner_enabled", false)
            }

            // A null size becomes 1 through the setter, and a null format becomes "banner".
            prefs.setAdsSearchBannerSize(config.ads.units.item_search_algolia.size ?: 1)
            prefs.putString("ads_units_search_banner_format", config.ads.units.item_search_algolia.format ?: "banner")
            // A null multiple, pos or use_levels is stored as 0 rather than removed.
            prefs.putInt("ads_units_search_banner_multiple", config.ads.units.item_search_algolia.multiple ?: 0);
            prefs.putInt("ads_units_search_banner_pos", config.ads.units.item_search_algolia.pos ?: 0);
            prefs.putInt("ads_search_use_levels", config.ads.units.item_search_algolia.use_levels ?: 0);

            // The search tiers are stored through saveAdConfig, so a tier without an id is
            // removed.
            saveAdConfig(config.ads.units.item_search_algolia.unit_low, "ads_search_low_status", "ads_search_low_unit_id")
            saveAdConfig(config.ads.units.item_search_algolia.unit_mid, "ads_search_mid_status", "ads_search_mid_unit_id")
            saveAdConfig(config.ads.units.item_search_algolia.unit_high, "ads_search_high_status", "ads_search_high_unit_id")
        } else {
            // A missing search block only turns the flag off.
            prefs.putBoolean("ads_search_banner_enabled", false)
        }
        //endregion
        //region: Favorites
        if (config.ads.units.favorites != null) {
            // The favorites list ads write only present fields, and null fields keep earlier
            // stored values.
            if (config.ads.units.favorites.unit_id != null) {
                prefs.putString("ads_units_favorite_id", config.ads.units.favorites.unit_id);
            }
            if (config.ads.units.favorites.status != null) {
                prefs.putBoolean("ads_favorite_enabled", config.ads.units.favorites.status == 1);
            }
            if (config.ads.units.favorites.multiple != null) {
                prefs.putInt("ads_units_favorite_multiple", config.ads.units.favorites.multiple);
            }
            if (config.ads.units.favorites.pos != null) {
                prefs.putInt("ads_units_favorite_pos", config.ads.units.favorites.pos);
            }
            // The light and dark theme objects are serialized to JSON strings with a new Gson
            // instance for each call, so readers must parse them back.
            if (config.ads.units.favorites.light != null) {
                prefs.putString("ads_units_favorite_theme_light", Gson().toJson(config.ads.units.favorites.light));
            }
            if (config.ads.units.favorites.dark != null) {
                prefs.putString("ads_units_favorite_theme_dark", Gson().toJson(config.ads.units.favorites.dark));
            }
        } else {
            // A missing favorites block only turns the flag off, and the id, multiple, pos and
            // theme keys stay.
            prefs.putBoolean("ads_favorite_enabled", false);
        }
        //endregion
        //region: Favorites top banner
        if (config.ads.units.favorites_top != null) {
            // For the favorites top banner, status 1 enables it, and any other value or null
            // stores false.
            if (config.ads.units.favorites_top.status != null) {
                prefs.putBoolean(
                        "ads_fav_banner_enabled",
                        config.ads.units.favorites_top.status == 1)
            } else {
                prefs.putBoolean("ads_fav_banner_enabled", false)
            }

            // The size is stored with putInt, defaulting to 1. The format defaults to "banner".
            prefs.putInt("ads_fav_banner_size", config.ads.units.favorites_top.size ?: 1)
            prefs.putString("ads_fav_banner_format", config.ads.units.favorites_top.format ?: "banner")

            // The tiers are stored high to low, but each tier writes its own keys, so the order
            // does not change the result.
            saveAdConfig(config.ads.units.favorites_top.unit_high, "ads_fav_banner_high_status", "ads_fav_banner_high_unit_id")
            saveAdConfig(config.ads.units.favorites_top.unit_mid, "ads_fav_banner_mid_status", "ads_fav_banner_mid_unit_id")
            saveAdConfig(config.ads.units.favorites_top.unit_low, "ads_fav_banner_low_status", "ads_fav_banner_low_unit_id")
        } else {
            // A missing favorites-top block only turns the flag off.
            prefs.putBoolean("ads_fav_banner_enabled", false);
        }
        //endregion
        //region: Rewarded
        if (config.ads.units.rewarded != null) {
            // The rewarded block writes only present fields, so a null id or status keeps the
            // earlier stored value.
            if (config.ads.units.rewarded.unit_id != null) {
                prefs.putString("ads_rewarded_id", config.ads.units.rewarded.unit_id);
            }
            if (config.ads.units.rewarded.status != null) {
                prefs.putBoolean("ads_rewarded_enabled", config.ads.units.rewarded.status == 1);
            }
        } else {
            // A missing rewarded block turns the flag off and leaves the stored id in place.
            prefs.putBoolean("ads_rewarded_enabled", false);
        }
        //endregion
    }
}
