package media.metadata;

import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hv.galsarel.services.PlayerService;

import app.cover.ColorUtils;

import app.storage.Station;

/**
 * Keeps the track fields and a MediaMetadataCompat builder filled with the same values, so both
 * can be read.
 */
public class TrackMetadata {

    public MediaMetadataCompat.Builder builder;
    public String title;
    public String artist;
    public String album;
    public String displayTitle;
    public String displaySubtitle;
    public Bitmap bitmap;
    public String bitmapSource;
    public String mediaId;
    public String artUri;

    /**
     * Instances come only from create and createBasic.
     */
    private TrackMetadata() {
    }

    /**
     * Create new instance of metadata container
     *
     * @param service         media service to obtain metadata and images
     * @param title           title for media detail
     * @param artist          optional, artist name
     * @param album           optional, album name
     * @param displayTitle    optional, a title for the display
     * @param displaySubtitle optional, a subtitle for the display
     * @param pStation        optional, source station for the media,
     * @return instance of metadata container
     */
    public static TrackMetadata create(@Nullable PlayerService service,
                                       @NonNull String title,
                                       @Nullable String artist,
                                       @Nullable String album,
                                       @Nullable String displayTitle,
                                       @Nullable String displaySubtitle,
                                       @Nullable Station pStation) {
        TrackMetadata metadata = new TrackMetadata();
        metadata.title = title;
        metadata.artist = artist;
        metadata.album = album;
        metadata.displayTitle = displayTitle;
        metadata.displaySubtitle = displaySubtitle;
        // The title key is always set. The other keys are set only when their value is non-null,
        // so an absent value leaves the key out rather than storing null.
        metadata.builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
        if (artist != null) {
            metadata.builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
        }
        if (album != null) {
            metadata.builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album);
        }
        if (displayTitle != null) {
            metadata.builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, displayTitle);
        }
        if (displaySubtitle != null) {
            metadata.builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, displaySubtitle);
        }
        // Media id, bitmap and art URI are set only when a station is given. Without a station,
        // mediaId, bitmap, bitmapSource and artUri all stay null.
        if (pStation != null) {
            // A null or empty station uri leaves the media id unset.
            if (!TextUtils.isEmpty(pStation.uri)) {
                metadata.builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, pStation.uri);
                metadata.mediaId = pStation.uri;
            }
            Bitmap albumArt = null;
            String albumArtUri = null;
            // Artwork from the cache comes first, and the logo is the fallback. Without a service,
            // only the station's logo_medium can supply an art URI.
            if (service != null) {
                albumArt = service.getArtworkCache().getArtworkBitmap();
                albumArtUri = service.getArtworkCache().getArtworkUri();
                metadata.bitmapSource = "artwork";
                // A recycled bitmap can no longer be drawn, so it counts as missing. bitmapSource
                // still says "logo" even if the logo bitmap is also null.
                if (albumArt == null || albumArt.isRecycled()) {
                    albumArt = service.getArtworkCache().getLogoBitmap();
                    albumArtUri = service.getArtworkCache().getLogoUri();
                    metadata.bitmapSource = "logo";
                }
            }

            if (albumArt != null) {
                metadata.builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt);
                metadata.bitmap = albumArt;
            }

            // The URI comes from the same source as the bitmap. Only when that URI is null does
            // the station's logo_medium apply, and only if it is non-empty.
            if (albumArtUri != null) {
                metadata.builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, albumArtUri);
                metadata.artUri = albumArtUri;
            } else if (pStation.logo_medium != null && !TextUtils.isEmpty(pStation.logo_medium)) {
                metadata.builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, pStation.logo_medium);
                metadata.artUri = pStation.logo_medium;
            }
        }
        return metadata;
    }

    /**
     * Create new instance of metadata container.
     * Simplified version of {@link #create(PlayerService, String, String, String, String, String, Station)}
     *
     * @param service     media service to obtain metadata and images
     * @param title       title for media detail
     * @param artist      optional, artist name
     * @param album       optional, album name
     * @param pStation    optional, source station for the media,
     * @return instance of metadata container
     */
    public static TrackMetadata createBasic(@Nullable PlayerService service,
                                            @NonNull String title,
                                            @Nullable String artist,
                                            @Nullable String album,
                                            @Nullable Station pStation) {
        // Display title and subtitle stay unset.
        return create(service, title, artist, album, null, null, pStation);
    }

    @NonNull
    @Override
    public String toString() {
        // For logging; the bitmap is summarised, not printed.
        return "title=" + title + ", artist=" + artist + ", album=" + album +
                ", art=" + artUri + ", bmpSource=" + bitmapSource + ", bmp=" + ColorUtils.describeBitmap(bitmap);
    }
}
