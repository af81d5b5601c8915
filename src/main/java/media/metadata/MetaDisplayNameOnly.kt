package media.metadata

import app.storage.Station
import com.hv.galsarel.services.PlayerService

/**
 * Shows only the station name.
 */
class MetaDisplayNameOnly(private var service: PlayerService?) : MetadataFactory() {
    
    /**
     * State and track name are ignored, and a missing station or name shows "Galsarel".
     */
    override fun createMetadata(
        state: Int,
        station: Station?,
        trackName: String?
    ): TrackMetadata {
        val stationName = station?.name ?: "Galsarel"
        
        return TrackMetadata.createBasic(
            service,
            stationName,
            null,
            null,
            station
        )
    }
}
