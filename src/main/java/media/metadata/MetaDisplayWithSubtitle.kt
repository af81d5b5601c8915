/*
 * Builds metadata by passing TrackMetadata.createBasic the station name, the raw track name and a
 * status derived from the state, in that order, along with the station. The status comes from
 * getStatusText, which reads the player manager's error message only for state 5. Any state code
 * that is not listed falls back to the stopped text.
 */
package media.metadata

import android.text.TextUtils
import app.storage.Station
import com.hv.galsarel.services.PlayerService
import com.hv.galsarel.translations.R

/**
 * Shows the station name with the track name and the player status.
 */
class MetaDisplayWithSubtitle(private var service: PlayerService?) : MetadataFactory() {
    
    override fun createMetadata(
        state: Int,
        station: Station?,
        trackName: String?
    ): TrackMetadata {
        val statusText = getStatusText(state)
        // An empty track name is turned into null, so createBasic never receives "" in the
        // subtitle slot.
        val subtitle = if (TextUtils.isEmpty(trackName)) null else trackName
        val stationName = station?.name ?: "Galsarel"
        
        return TrackMetadata.createBasic(
            service,
            stationName,
            subtitle,
            statusText,
            station
        )
    }
    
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
