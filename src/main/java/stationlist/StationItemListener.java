/*
 * Callbacks a station row sends to its host on click, long click, touch or one of its actions. The
 * @Nullable methods can receive null, because a row with no bound station can still be clicked or
 * touched.
 */
package stationlist;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.storage.Station;

public interface StationItemListener {

    void onStationClick(@Nullable Station station);
    void onStationLongClick(@NonNull Station station);
    void onStationMenuClick(@NonNull Station station);
    void onStationFavClick(@Nullable Station station);
    void onStationRemoveClick(@Nullable Station station);
    void onStationPlayClick(@Nullable Station station);
    void onStationTouch(@Nullable Station station, MotionEvent event);

}
