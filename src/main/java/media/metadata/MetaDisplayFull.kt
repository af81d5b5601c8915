/*
 * Builds three-line track metadata from a numeric player state, the current station and the raw
 * track name. createMetadata first turns the state into a status string, then getTrackInfo picks
 * the title, subtitle and third line. Finally an empty title is replaced by the station name and
 * an empty subtitle by the status, and everything goes to TrackMetadata.create with the station.
 * All localized text comes from the service, so a null service makes every status null.
 */
package media.metadata

import android.text.TextUtils
import app.player3.TrackTitle
import app.storage.Station
import com.hv.galsarel.services.PlayerService
import com.hv.galsarel.translations.R

/**
 * Shows a title, a subtitle and a third line built from the station, the parsed track and the player status.
 */
class MetaDisplayFull(private var service: PlayerService?) : MetadataFactory() {
    
    override fun createMetadata(
        state: Int,
        station: Station?,
        trackName: String?
    ): TrackMetadata {
        // A missing station or name shows "Galsarel", and a missing subname also falls back to
        // "Galsarel".
        val stationName = station?.name ?: "Galsarel"
        val artistName = station?.subname ?: "Galsarel"
        
        val statusText = getStatusText(state)
        val (title, subtitle, thirdLine) = getTrackInfo(state, stationName, artistName, statusText, trackName)
        // A null parsed title arrives here as "" through orEmpty, so playing a track name with no
        // parsable title shows the station name instead.
        val finalTitle = title.ifEmpty { stationName }
        // This also catches an empty parsed artist: artist "" gives subtitle "", which is then
        // replaced by the status text.
        val finalSubtitle = if (subtitle.isNullOrEmpty()) statusText else subtitle
        
        return TrackMetadata.create(
            service,
            finalTitle,
            finalSubtitle,
            thirdLine,
            null,
            null,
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
    
    // Returns the title, the subtitle and the third line
    private fun getTrackInfo(
        state: Int,
        stationName: String,
        artistName: String,
        statusText: String?,
        trackName: String?
    ): Triple<String, String?, String?> {
        return when (state) {
            2 -> {
                if (!TextUtils.isEmpty(trackName)) {
                    // If an artist is found, the artist becomes the subtitle and the station name
                    // moves to the third line. If not, the station name is the subtitle and the
                    // subname is the third line.
                    val trackInfo = TrackTitle().parse(trackName.orEmpty())
                    if (trackInfo.artist == null) {
                        Triple(trackInfo.title.orEmpty(), stationName, artistName)
                    } else {
                        Triple(trackInfo.title.orEmpty(), trackInfo.artist, stationName)
                    }
                } else {
                    Triple(stationName, statusText, artistName)
                }
            }
            7 -> {
                // State 7 shows the Bluetooth devices label over the connecting text, with no
                // third line. Each falls back to the station name or the status when the service
                // is null.
                val title = service?.getString(R.string.settings_bluetooth_devices) ?: stationName
                val sub = service?.getString(R.string.player_buffering_connecting) ?: statusText
                Triple(title, sub, null)
            }
            else -> Triple(stationName, statusText, artistName)
        }
    }
}
