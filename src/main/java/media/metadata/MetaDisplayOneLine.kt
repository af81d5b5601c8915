package media.metadata

import android.text.TextUtils
import app.storage.Station
import com.hv.galsarel.services.PlayerService
import com.hv.galsarel.translations.R
import util.log.LogHelper

/**
 * Shows a single line: the track name while playing, otherwise the player status.
 */
class MetaDisplayOneLine(private var service: PlayerService?) : MetadataFactory() {
    
    private val logger = LogHelper.create("AppMediaSession.MetaDisplayOneLine")
    
    override fun createMetadata(
        state: Int,
        station: Station?,
        trackName: String?
    ): TrackMetadata {
        val stationName = station?.name ?: "Galsarel"
        val statusText = getStatusText(state)
        // Only state 2 shows the track name, or the station name when that is empty. Every other
        // state shows the status text instead, or the station name when there is none.
        val subtitle = if (state == 2) {
            if (TextUtils.isEmpty(trackName)) stationName else trackName
        } else {
            statusText ?: stationName
        }
        
        return TrackMetadata.createBasic(
            service,
            subtitle!!,
            null,
            null,
            station
        )
    }
    
    /**
     * State 5 prefers the player's error message, and 4 and 6 share the connecting text. 7 and
     * unknown states read as stopped.
     */
    private fun getStatusText(state: Int): String? {
        return when (state) {
            5 -> {
                val msg = service?.getPlayerManager()?.errorMessage
                if (msg.isNullOrEmpty()) {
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
