/*
 * Produces one-line metadata that holds only a status string chosen from the numeric player state.
 * The station is only passed through to TrackMetadata.createBasic, and the track name is never
 * read. Only state 5 can show a changing string, the player manager's error message; every other
 * state maps to a fixed resource string.
 */
package media.metadata

import android.text.TextUtils
import app.storage.Station
import com.hv.galsarel.services.PlayerService
import com.hv.galsarel.translations.R
import util.log.LogHelper

/**
 * Shows only the player status.
 */
class MetaDisplayStatusOnly(private var service: PlayerService?) : MetadataFactory() {
    
    private val logger = LogHelper.create("AppMediaSession.MetaDisplayStatusOnly")
    
    override fun createMetadata(
        state: Int,
        station: Station?,
        trackName: String?
    ): TrackMetadata {
        val statusText = getStatusText(state)
        
        // A null status, which happens whenever the service is null, becomes an empty string here.
        return TrackMetadata.createBasic(
            service,
            statusText ?: "",
            null,
            null,
            station
        )
    }
    
    private fun getStatusText(state: Int): String? {
        return when (state) {
            5 -> {
                val msg = service?.getPlayerManager()?.errorMessage
                // TextUtils.isEmpty treats null and "" the same, so a missing or blank error
                // message shows the stopped text.
                if (TextUtils.isEmpty(msg)) {
                    service?.getString(R.string.player_notify_stopped)
                } else {
                    msg
                }
            }
            1 -> service?.getString(R.string.player_notify_stopped)
            3 -> service?.getString(R.string.player_paused)
            4, 6 -> {
                service?.getString(R.string.player_buffering_connecting)
            }
            2 -> service?.getString(R.string.player_notify_playing)
            else -> service?.getString(R.string.player_notify_stopped)
        }
    }
}
