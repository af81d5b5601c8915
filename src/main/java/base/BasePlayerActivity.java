package base;

import app.eventbus.Subscribe;
import app.storage.Station;

import com.hv.galsarel.proto.ActivityThemed;
import com.hv.galsarel.proto.PlayerEvent;
import com.hv.galsarel.proto.sync.SyncEventBus;

/**
 * Base of the player screens (now playing, queue, equalizer): while started it receives the
 * player's events from the app's event bus; a changed station (event 13) also goes to
 * onStationChanged.
 */
public abstract class BasePlayerActivity extends ActivityThemed {

    @Override
    protected void onStart() {
        super.onStart();
        SyncEventBus.getBus().register(this);
    }

    @Override
    protected void onStop() {
        SyncEventBus.getBus().unregister(this);
        super.onStop();
    }

    /**
     * The bus finds only annotated methods, and an override loses the annotation, so the
     * subscription is this final method and the screens override onPlayerCallback.
     */
    @Subscribe
    public final void onPlayerEvent(PlayerEvent event) {
        onPlayerCallback(event);
    }

    public void onPlayerCallback(PlayerEvent event) {
        if (event.getType() == PlayerEvent.EVENT_PLAY_DATA && event.getData() instanceof Station) {
            onStationChanged((Station) event.getData(), System.currentTimeMillis());
        }
    }

    public void onStationChanged(Station station, long timestamp) {
    }

    /**
     * Called by the screens once their player views are in place.
     */
    protected void initPlayerHost() {
    }

    public int getTabId() {
        return 0;
    }

    public int getActivityType() {
        return 0;
    }

    public int getAppBarMode() {
        return 0;
    }

    public boolean isPlayerScreen() {
        return true;
    }
}
