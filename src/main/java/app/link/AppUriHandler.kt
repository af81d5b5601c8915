/*
 * Turns an app-specific link string into an in-app action: opening screens, showing premium
 * dialogs, starting playback, launching purchases, or handing the link back to a listener. A
 * Builder fills the handler's private fields (link, activity, listener, referrer, payment
 * payload), and build() returns that one instance; handleUri then reads them. handleUri first
 * rewrites the link through ShortcutUris.mapTabUri. Links outside the custom scheme go to
 * listener.setPrimary, and unparseable links or unknown hosts go to listener.setSecondary. For the
 * rest, the host picks the action and the path segments carry its arguments, with most of them
 * decoded by decodeSegment.
 */
package app.link

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.bugsnag.android.Severity
import com.hv.galsarel.activities.DashBoardActivity
import com.hv.galsarel.activities.LoginActivity
import com.hv.galsarel.activities.PlayerActivity
import com.hv.galsarel.activities.PremiumInfoActivity
import com.hv.galsarel.activities.UserProfileActivity
import com.hv.galsarel.activities.settings.SettingsActivity
import app.search.SearchListFragment
import com.hv.galsarel.proto.ActivityBilling
import com.hv.galsarel.proto.PlayerEvent
import api.RadioApi
import app.billing.PurchaseCallback
import app.billing.PurchaseDetails
import com.hv.galsarel.proto.sync.SyncEventBus
import app.cover.VariousHelper
import app.fragments2.MoreFragment
import app.fragments2.WebViewFragment
import app.navigation.NavItemIds
import app.player3.ServiceUtil
import app.player3.StationStartParams
import app.premium.PremiumAlreadyDialog
import app.premium.PremiumInfoSliderDialog
import app.user.UserManager
import app.storage.Station
import app.storage.StationRepository
import logging2.Logger
import util.log.LogHelper
import java.net.URLDecoder

/**
 * The constructor is private, so instances only come from Builder, which sets every field before
 * handleUri reads them.
 */
class AppUriHandler private constructor()
{
	private val logger = LogHelper.create("AppUriHandler")

	/**
	 * Most branches need this; when it is null, known hosts do nothing and the link is not passed
	 * to the listener either.
	 */
	private var activity: Activity? = null
	private var listener: UriListener? = null
	/**
	 * handleUri overwrites this with the result of ShortcutUris.mapTabUri before parsing it.
	 */
	private var uri: String? = null
	/**
	 * Supplies the purchase payload for buy_now and the default one for buy_premium, where a
	 * non-empty second path segment replaces it.
	 */
	private var payment: PurchasePayload? = null
	/**
	 * When non-null, this replaces handleUri's from argument as the reference given to purchase
	 * tracking and the premium screen.
	 */
	private var referrer: String? = null

	internal fun getPendingResult(): HandlerResult?
	{
		return null
	}

	// Helpers for recognising galsarel:// links
	companion object UriChecker
	{
		// True only when the scheme is the custom one and the host is banner_next_page; null,
		// empty or unparseable input gives false.
		fun isBannerNextPage(uri: String?): Boolean
		{
			try {
				if (isGalsarelScheme(uri) && !TextUtils.isEmpty(uri)) {
					val parsed = Uri.parse(uri)
					val next = "banner_next_page" == parsed.host
					return "galsarel" == parsed.scheme && next
				}
			} catch (ignore: Exception) {
			}

			return false
		}

		// Matches the same two hosts, buy_premium and buy_now, that handleUri sends into
		// startPurchase, and only under the custom scheme.
		fun isBuyLink(uri: String?): Boolean
		{
			try {
				if (!TextUtils.isEmpty(uri)) {
					val parsed = Uri.parse(uri)
					val oldBuyUri = "buy_premium" == parsed.host || "buy_now" == parsed.host
					return "galsarel" == parsed.scheme && oldBuyUri
				}
			} catch (ignore: Exception) {
			}
			return false
		}

		// Compares only the scheme; a string with no scheme parses to a null scheme and so gives
		// false, as do null and empty input.
		fun isGalsarelScheme(uri: String?): Boolean
		{
			try {
				if (!TextUtils.isEmpty(uri)) {
					val parsed = Uri.parse(uri)
					return "galsarel" == parsed.scheme
				}
			} catch (ignore: Exception) {
			}
			return false
		}
	}

	/**
	 * from is the default source and referrer, and session is forwarded unchanged to the billing
	 * calls.
	 */
	@SuppressLint("WrongConstant")
	fun handleUri(from: String, session: Long)
	{
		// The rewrite runs before the scheme check, so whatever mapTabUri returns is what gets
		// routed below.
		uri = ShortcutUris.mapTabUri(uri)

		// Null and empty links also take this path, because isGalsarelScheme returns false for
		// them.
		if (!isGalsarelScheme(uri)) {
			listener?.setPrimary(uri)
			return
		}

		val parsed: Uri?
		var uriHost: String? = null
		try {
			parsed = Uri.parse(uri)
			uriHost = parsed?.host
		} catch (ignore: Exception) {
			listener?.setSecondary(uri)
			return
		}

		// An opaque link such as "scheme:foo" parses but has no host, so it goes to the secondary
		// listener instead of the host switch.
		if (parsed == null || uriHost == null) {
			listener?.setSecondary(uri)
			return
		}

		val ref = referrer ?: from

		when (uriHost) {
			"show_player" -> {
				val showPlayerActivity = activity
				if (showPlayerActivity != null) {
					activity!!.startActivity(Intent(activity, PlayerActivity::class.java))
				}
			}

			"hide_player" -> {
				// Only closes the current screen when it is the player itself; from any other
				// activity this host does nothing.
				if (activity != null && activity is PlayerActivity) {
					activity!!.finish()
				}
			}

			"premium_info" -> if (activity != null) {
				activity!!.startActivity(Intent(activity, PremiumInfoActivity::class.java))
			}

			"premium_sheet" -> {
				// The sheet number maps to a dialog index: 1→0, 2→4, 3→1, 4→2, 5→3, so
				// ".../premium_sheet/3" opens index 1. Premium users get PremiumAlreadyDialog,
				// others the slider. Other numbers, or an activity that is not ActivityBilling, do
				// nothing.
				val uriPath = parsed.pathSegments
				if (uriPath != null && uriPath.size > 0 && uriPath[0] != null) {
					val sheetNumber = uriPath[0]
					when (sheetNumber) {
						"1" -> {
							if (activity is ActivityBilling) {
								val billing = activity as ActivityBilling

								if (billing.isPremium()) {
									PremiumAlreadyDialog.showAlreadyPremiumActivity(activity as AppCompatActivity, 0)
								} else {
									PremiumInfoSliderDialog.showSliderActivity(activity as AppCompatActivity, 0, false)
								}
							}
						}

						"2" -> {
							if (activity is ActivityBilling) {
								val billing = activity as ActivityBilling

								if (billing.isPremium()) {
									PremiumAlreadyDialog.showAlreadyPremiumActivity(activity as AppCompatActivity, 4)
								} else {
									PremiumInfoSliderDialog.showSliderActivity(activity as AppCompatActivity, 4, false)
								}
							}
						}

						"3" -> {
							if (activity is ActivityBilling) {
								val billing = activity as ActivityBilling

								if (billing.isPremium()) {
									PremiumAlreadyDialog.showAlreadyPremiumActivity(activity as AppCompatActivity, 1)
								} else {
									PremiumInfoSliderDialog.showSliderActivity(activity as AppCompatActivity, 1, false)
								}
							}
						}

						"4" -> {
							if (activity is ActivityBilling) {
								val billing = activity as ActivityBilling

								if (billing.isPremium()) {
									PremiumAlreadyDialog.showAlreadyPremiumActivity(activity as AppCompatActivity, 2)
								} else {
									PremiumInfoSliderDialog.showSliderActivity(activity as AppCompatActivity, 2, false)
								}
							}
						}

						"5" -> {
							if (activity is ActivityBilling) {
								val billing = activity as ActivityBilling

								if (billing.isPremium()) {
									PremiumAlreadyDialog.showAlreadyPremiumActivity(activity as AppCompatActivity, 3)
								} else {
									PremiumInfoSliderDialog.showSliderActivity(activity as AppCompatActivity, 3, false)
								}
							}
						}
					}
				}
			}

			"select_tab" -> {
				// radio and explore both select navItem1 with source 0, fav selects navItem4 with
				// source 3, and shop selects navItem5 with source 4. more opens MoreFragment
				// instead.
				if (activity != null) {
					if (activity is DashBoardActivity) {
						val uriPath = parsed.pathSegments
						if (uriPath != null && uriPath.size > 0 && uriPath[0] != null) {
							var navItemId = -1

							var source = -1

							when (uriPath[0]) {
								"radio" -> {
									navItemId = NavItemIds.navItem1
									source = 0
								}

								"explore" -> {
									navItemId = NavItemIds.navItem1
									source = 0
								}

								"fav" -> {
									navItemId = NavItemIds.navItem4
									source = 3
								}

								"shop" -> {
									navItemId = NavItemIds.navItem5
									source = 4
								}

								"more" -> {
									(activity as DashBoardActivity).addFragment(
										null,
										MoreFragment()
									)
									navItemId = -1
									source = -1
								}
							}

							// -1 marks "no tab change", which covers both "more" and any
							// unrecognised segment.
							if (navItemId != -1 && source != -1) {
								(activity as DashBoardActivity).setBottomNavSelection(navItemId)
								(activity as DashBoardActivity).selectTabIndex(source, false)
							}
						}
					}
				}
			}

			"equalizer" -> {
				// Only the "open" segment on a DashBoardActivity opens tab id 3; any other path is
				// ignored.
				val uriPath = parsed.pathSegments
				if (uriPath != null && uriPath.size > 0 && uriPath[0] != null) {
					when (uriPath[0]) {
						"open" -> {
							if (activity != null) {
								if (activity is DashBoardActivity) {
									(activity as DashBoardActivity).openTabById(3)
								}
							}
						}
					}
				}
			}

			"sleep_timer" -> {
				// Any non-null first segment, or an empty path, opens the sleep timer tab through
				// showSleepTimer.
				val openSleepTimer = Runnable {
					if (activity != null) {
						if (activity is DashBoardActivity) {
							showSleepTimer()
						}
					}
				}

				val sleepUriPath: List<String?>? = parsed.pathSegments
				if (sleepUriPath != null && sleepUriPath.size > 0) {
					if (sleepUriPath[0] != null) {
						when (sleepUriPath[0]) {
							"open" -> openSleepTimer.run()
							else -> openSleepTimer.run()
						}
					}
				} else {
					openSleepTimer.run()
				}
			}

			"play_station" -> {
				if (activity != null) {
					val uriPath = parsed.pathSegments
					if (uriPath != null && uriPath.size > 0 && uriPath[0] != null) {
						// The decoded first segment is used as the stream URI, and the source is
						// from, not the referrer.
						val stationUrl = decodeSegment(uriPath[0])
						if (stationUrl != null && stationUrl.isNotEmpty()) {
							ServiceUtil.startPlayerForeground(
								activity!!,
								StationStartParams.Builder()
									.setSource(from)
									.setUri(stationUrl)
									.build()
							)
							return
						}
					}
				}
			}

			"play_custom_station" -> {
				// Segments are station name, stream URL and an optional image URL. Name and stream
				// are decoded, while the image segment is passed on as it stands.
				if (activity != null) {
					val appContext = activity!!.applicationContext
					val uriPath = parsed.pathSegments
					if (uriPath != null) {
						val stationName = decodeSegment(if (uriPath.size > 0) uriPath[0] else null)
						if (stationName != null) {
							val streamUrl = decodeSegment(if (uriPath.size > 1) uriPath[1] else null)
							if (streamUrl != null) {
								val imageUrl =
									if (uriPath.size > 2) uriPath[2] else null

								// A new repository gets the application context. The async
								// callback then starts playback with that context rather than with
								// the activity field, and showStation skips a null station.
								val repository = StationRepository()
								repository.setContext(appContext)
								repository.addUserStationAsync(
									streamUrl,
									stationName,
									imageUrl,
									false,
									"webview"
								) { station ->
									showStation(
										appContext,
										station
									)
								}
								return
							}
						}
					}
				}
			}

			"open_in_stream_detector_browser" -> {
			}

			"open_in_internal_browser" -> {
				// Needs a DashBoardActivity and a non-empty decoded URL. An optional second
				// segment is passed raw as the third argument of newMinimalInstance.
				val uriPath = parsed.pathSegments
				if (uriPath == null) return
				if (activity is DashBoardActivity) {
					if (uriPath.size > 0) {
						val url = decodeSegment(uriPath[0])
						if (url != null && url.isNotEmpty()) {
							val webViewFragment = WebViewFragment.newMinimalInstance(url, false, if (uriPath.size > 1) uriPath[1] else null)
							(activity as DashBoardActivity).addFragment(null, webViewFragment)
						}
					}
				}
			}

			"open_in_chrome" -> {
				if (activity != null) {
					val uriPath = parsed.pathSegments
					if (uriPath == null) return
					if (uriPath.size > 0) {
						// Unlike the internal browser, an empty decoded URL is still handed to
						// openUrlInChrome; only a null URL is skipped.
						val url = decodeSegment(uriPath[0])
						if (url != null) {
							VariousHelper.openUrlInChrome(activity!!, url)
						}
					}
				}
			}

			"open_in_browser" -> {
				if (activity != null) {
					val uriPath = parsed.pathSegments
					if (uriPath == null) return
					if (uriPath.size > 0) {
						val url = decodeSegment(uriPath[0])
						if (url != null) {
							VariousHelper.openUrl(activity!!, url)
						}
					}
				}
			}

			"open_main_settings" -> if (activity is DashBoardActivity) (activity as DashBoardActivity).addFragment(
				null,
				MoreFragment()
			)

			"open_settings" -> if (activity != null) {
				SettingsActivity.launch(activity!!)
			}

			"open_login_window" -> if (activity != null) {
				// Reads the stored user data each time: logged-out users get the login screen, and
				// logged-in users get their profile.
				if (!UserManager.getInstance().loadUserData(activity!!).isLoggedIn()) {
					LoginActivity.start(activity!!, false)
				} else {
					UserProfileActivity.start(activity!!)
				}
			}

			"open_contact_form" -> {
				if (activity != null) {
					VariousHelper.sendSupportInfoEmail(activity!!)
				}
			}

			"alarm_create" -> {
				if (activity != null) {
					if (activity is DashBoardActivity) {
						val alarmPath = parsed.pathSegments
						// True only when the first segment is exactly "current"; any other
						// segment, or none, opens the start screen with false.
						val useCurrent = alarmPath != null && alarmPath.size > 0 && alarmPath[0] != null && alarmPath[0] == "current"
						(activity as DashBoardActivity).openStartScreen(useCurrent)
					}
				}
			}

			"open_rate_app" -> {
				// The event is posted even without an activity. Its extra defaults to 0, becomes 1
				// only for segment "2", and stays 0 for any other value.
				val rateAppEvent = PlayerEvent(PlayerEvent.EVENT_SHOW_REVIEW, System.currentTimeMillis())
				rateAppEvent.setTag("app_uri")
				rateAppEvent.setExtra(0)

				val ratePath = parsed.pathSegments
				if (ratePath != null && ratePath.size > 0 && ratePath[0] != null) {
					when (ratePath[0]) {
						"1" -> rateAppEvent.setExtra(0)
						"2" -> rateAppEvent.setExtra(1)
					}
				}

				SyncEventBus.getBus().post(rateAppEvent)
			}

			"open_market" -> {
				if (activity != null) {
					VariousHelper.openStoreListing(activity!!, "com.hv.galsarel", "102262757")
				}
			}

			"open_mail_app" -> {
				// Missing segments leave mail or subject null, and sendDiagnosticEmail is called
				// with those nulls.
				val mailApp = activity
				if (mailApp != null) {
					var mail: String? = null
					var subject: String? = null

					val mailPath = parsed.pathSegments
					if (mailPath != null) {
						if (mailPath.size > 0) {
							val encodedMail = mailPath[0]
							mail = decodeSegment(encodedMail)
						}
						if (mailPath.size > 1) {
							val encodedSubject = mailPath[1]
							subject = decodeSegment(encodedSubject)
						}
					}

					VariousHelper.sendDiagnosticEmail(mailApp, mail, subject, false)
				}
			}

			"buy_premium" -> {
				// With no segments or an empty first segment, the premium screen opens instead of
				// a purchase. Otherwise the click is reported through RadioApi, and startPurchase
				// runs with product id, payload and ref.
				if (activity is ActivityBilling) {
					val billing: ActivityBilling = activity as ActivityBilling

					val pathSegments: List<String?>? = parsed.pathSegments
					if (pathSegments == null || pathSegments.size == 0) {
						billing.openPremiumScreen(ref, session, null)
						return
					}

					var payload = payment?.payload

					val id = pathSegments[0]
					if (pathSegments.size > 1) {
						if (!TextUtils.isEmpty(pathSegments[1])) {
							// Uri.decode is used here rather than decodeSegment, so '+' stays a
							// literal plus and malformed escapes do not turn the payload into
							// null.
							payload = Uri.decode(pathSegments[1])
						}
					}

					if (TextUtils.isEmpty(id)) {
						billing.openPremiumScreen(ref, session, null)
						return
					}

					RadioApi.with(billing).purchaseClickAsync(ref, session, null)
					billing.startPurchase(id, payload, object : PurchaseCallback {
						// Only a successful purchase needs handling here
						override fun onCancelled()
						{
						}

						override fun onPurchased(details: PurchaseDetails?, context: Any?)
						{
						}

						override fun onDismissed()
						{
						}

						override fun onError(reason: Int, message: String?, context: Any?)
						{
						}

						override fun onSuccess(productId: String)
						{
							// After a successful purchase the billing activity is closed unless it
							// is the dashboard. Any exception from finish is logged as a warning,
							// not rethrown.
							val viaCallback = Runnable {
								try {
									if (billing !is DashBoardActivity) billing.finish()
								} catch (ex: Exception) {
									Logger.logError(ex, Severity.WARNING)
								}
							}
							val handlerResult: HandlerResult? = getPendingResult()
							viaCallback.run()
						}
					}, ref)
				}
			}

			"buy_now" -> {
				// The payload comes only from payment. An empty path is logged as an error, while
				// an empty product id or a null segment list is ignored silently.
				if (activity is ActivityBilling) {
					val billing: ActivityBilling = activity as ActivityBilling

					val payload = payment?.payload

					val pathSegments: List<String?>? = parsed.pathSegments
					if (pathSegments != null) {
						if (pathSegments.size > 0) {
							val productId = pathSegments[0]
							if (productId != null && !TextUtils.isEmpty(productId)) {
								RadioApi.with(billing).purchaseClickAsync(ref, session, null)
								billing.startPurchase(productId, payload, object : PurchaseCallback {
									// Only a successful purchase needs handling here
									override fun onCancelled()
									{
									}

									override fun onPurchased(details: PurchaseDetails?, context: Any?)
									{
									}

									override fun onDismissed()
									{
									}

									override fun onError(reason: Int, message: String?, context: Any?)
									{
									}

									override fun onSuccess(productId: String)
									{
										// Same success handling as buy_premium: finish any
										// non-dashboard billing activity and log a failure as a
										// warning.
										val viaCallback = Runnable {
											try {
												if (billing !is DashBoardActivity) billing.finish()
											} catch (ex: Exception) {
												Logger.logError(ex, Severity.WARNING)
											}
										}

										val handlerResult: HandlerResult? = getPendingResult()
										viaCallback.run()
									}
								}, ref)
							}
						} else {
							Logger.logError(RuntimeException("No product name in uri segment"))
						}
					}
				}
			}

			"open_market_app" -> {
				if (activity != null) {
					val marketPath: List<String?>? = parsed.pathSegments
					if (marketPath != null) {
						if (marketPath.size > 0) {
							// The optional second segment is the decoded package the request comes
							// from; the first segment is the decoded package whose listing is
							// opened.
							var fromPackage: String? = null

							if (marketPath.size > 1) {
								val encodedPackage = marketPath[1]
								fromPackage = decodeSegment(encodedPackage)
							}

							val openPackageEncoded = marketPath[0]
							val openPackage = decodeSegment(openPackageEncoded)

							if (openPackage != null)
								VariousHelper.openStoreListing(activity!!, openPackage, fromPackage)
						}
					}
				}
			}

			"search" -> {
				val searchActivity = activity
				if (searchActivity != null) {
					if (searchActivity is DashBoardActivity) {
						// The decoded first segment becomes the query. A missing segment gives a
						// null query, and the search fragment still opens.
						val pathSegments: List<String?>? = parsed.pathSegments

						var query: String? = null
						if (pathSegments != null) {
							var segment: String? = null
							if (pathSegments.size > 0) {
								segment = pathSegments[0]
							}

							if (segment != null) {
								query = decodeSegment(segment)
							}
						}

						val popupSearch = SearchListFragment.newInstance(query)
						(searchActivity as DashBoardActivity).addFragment(null, popupSearch)
					}
				}
			}

			"search_popup" -> {
				val searchPopupActivity = activity
				if (searchPopupActivity != null) {
					if (searchPopupActivity is DashBoardActivity) {
						// Same handling as "search": the decoded first segment, or null, goes to
						// SearchListFragment.newInstance on the dashboard.
						val pathSegments: List<String?>? = parsed.pathSegments

						var query: String? = null
						if (pathSegments != null) {
							var segment: String? = null
							if (pathSegments.size > 0) {
								segment = pathSegments[0]
							}

							if (segment != null) {
								query = decodeSegment(segment)
							}
						}

						val popupSearch = SearchListFragment.newInstance(query)
						(searchPopupActivity as DashBoardActivity).addFragment(null, popupSearch)
					}
				}
			}

			else -> listener?.setSecondary(uri)
		}
	}

	/**
	 * Android's pathSegments are already percent-decoded, so this decodes a second time. A literal
	 * '+' becomes a space, and a leftover '%' not followed by two hex digits makes URLDecoder
	 * throw, so null is returned.
	 */
	private fun decodeSegment(segment: String?): String? {
		if (segment == null) {
			return null
		}

		return try {
			URLDecoder.decode(segment, "utf-8")
		} catch (ignore: Exception) {
			null
		}
	}

	/**
	 * Opens tab id 2, and only on a DashBoardActivity.
	 */
	private fun showSleepTimer()
	{
		if (activity != null) {
			if (activity is DashBoardActivity) {
				(activity as DashBoardActivity).openTabById(2)
			}
		}
	}

	/**
	 * The playback source is fixed to "app_uri_station" here rather than taken from handleUri's
	 * from.
	 */
	private fun showStation(appContext: Context, station: Station?)
	{
		if (station != null) {
			ServiceUtil.startPlayerForeground(
				appContext, StationStartParams.Builder()
					.setSource("app_uri_station")
					.setStation(station)
					.build()
			)
		}
	}

	/**
	 * The handler is created when the Builder is created. Each with call changes that same
	 * instance, so build() returns it every time, and later with calls still change a handler
	 * already returned.
	 */
	class Builder
	{
		private val handler: AppUriHandler = AppUriHandler()

		fun withUri(uri: String): Builder
		{
			handler.uri = uri
			return this
		}

		fun withListener(listener: UriListener?): Builder
		{
			handler.listener = listener
			return this
		}

		fun withActivity(activity: Activity?): Builder
		{
			handler.activity = activity
			return this
		}

		fun withReferrer(referrerTo: String?): Builder
		{
			handler.referrer = referrerTo
			return this
		}

		fun withPayment(purchasePayload: PurchasePayload?): Builder
		{
			handler.payment = purchasePayload
			return this
		}

		fun build(): AppUriHandler
		{
			return handler
		}
	}
}
