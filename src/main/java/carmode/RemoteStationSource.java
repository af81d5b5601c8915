/*
 * Fetches a station list from the network API and converts each returned item into the storage
 * Station type. It holds no listener or observer, so clear has nothing to release.
 */
package carmode;

import android.content.Context;

import com.hv.galsarel.data.api.proto.ApiResult;

import java.util.ArrayList;

import api.RadioApi;
import app.remote2.ExploreListData;
import app.storage.Station;

public class RemoteStationSource implements CarModeViewModel.StationSource {

    private final RadioApi api;


    public RemoteStationSource(Context context) {
        api = RadioApi.with(context);
    }

    @Override
    public ArrayList<Station> getData() {
        ApiResult data = api.getExploreList("https://api-dev.radio.example/v1/stations/local", "create", System.currentTimeMillis());
        // Returns null when the call fails or carries no items, which the view model reports as
        // state 2; an empty item list returns an empty list instead, reported as state 3.
        if (data.isSuccess()) {
            ExploreListData result = (ExploreListData) data.getData();
            if (result != null && result.items != null) {
                ArrayList<Station> stations = new ArrayList<>();
                for (app.remote2.Station station : result.items) {
                    stations.add(Station.fromStationData(station));
                }
                return stations;

            }
        }
        return null;
    }

    @Override
    public void clear() {

    }
}
