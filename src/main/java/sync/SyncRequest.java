/*
 * Carries one sync command (type, scope, source and optional stations) and delivers it by packing
 * it into an Intent that is handed to SyncManager. Instances come from the builder, whose build
 * copies its fields through the setters. The static parse methods read back the same action
 * strings and extras on the receiving side. send and the parsers must therefore agree on the
 * action names and on the "scope", "source" and "data_array" keys.
 */
package sync;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.storage.Station;

import com.google.gson.Gson;
import com.hv.galsarel.proto.sync.SyncManager;

public class SyncRequest {

    private int scope;
    private int type;
    private String source;
    private Station[] stations;

    private SyncRequest() {
    }

    public static SyncRequestBuilder builder() {
        return new SyncRequestBuilder();
    }

    // Maps the intent action to a sync type, 0 when unknown
    public static int parseActionType(@NonNull Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "com.hv.galsarel.SYNC_FIRST":
                    return 1;
                case "com.hv.galsarel.SYNC_ADD":
                    return 2;
                case "com.hv.galsarel.SYNC_DELETE":
                    return 3;
                case "com.hv.galsarel.SYNC_ORDER":
                    return 4;
                case "com.hv.galsarel.SYNC_STREAM":
                    return 5;
                case "com.hv.galsarel.SYNC_FETCH":
                    return 6;
            }
        }

        return 0;
    }

    @Nullable
    public static Station[] parseStations(@NonNull Intent intent) {
        // Gson decodes the JSON array that send wrote; malformed JSON makes Gson throw, and
        // nothing here catches it. A missing extra gives null.
        String datas = intent.getStringExtra("data_array");
        if (datas != null) {
            Gson g = new Gson();
            return g.fromJson(datas, Station[].class);
        }
        return null;
    }

    public static int getScope(@NonNull Intent intent) {
        // Defaults to 1 when the extra is absent, the same default the builder uses.
        return intent.getIntExtra("scope", 1);
    }

    @Nullable
    public static String getSource(@NonNull Intent intent) {
        return intent.getStringExtra("source");
    }

    public void send(@NonNull Context ctx) {
        Intent intent = new Intent();
        // A type outside 1 to 6 leaves the intent without an action, which parseActionType reads
        // back as 0.
        switch (type) {
            case 1:
                intent.setAction("com.hv.galsarel.SYNC_FIRST");
                break;
            case 2:
                intent.setAction("com.hv.galsarel.SYNC_ADD");
                break;
            case 3:
                intent.setAction("com.hv.galsarel.SYNC_DELETE");
                break;
            case 4:
                intent.setAction("com.hv.galsarel.SYNC_ORDER");
                break;
            case 5:
                intent.setAction("com.hv.galsarel.SYNC_STREAM");
                break;
            case 6:
                intent.setAction("com.hv.galsarel.SYNC_FETCH");
                break;
        }

        intent.putExtra("scope", scope);
        intent.putExtra("source", source);

        // Stations travel as one JSON string. With none set, the extra is left out, so
        // parseStations returns null.
        if (stations != null) {
            Gson g = new Gson();
            intent.putExtra("data_array", g.toJson(stations));
        }

        SyncManager.getInstance(ctx).handleIntent(intent);
    }


    public static class SyncRequestBuilder {

        /**
         * Scope starts at 1 unless setScope is called; type starts at 0.
         */
        private int scope = 1;
        private int type;
        private String source;
        private Station[] stations;

        private SyncRequestBuilder() {
        }

        public SyncRequestBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public SyncRequest build() {
            SyncRequest syncRequest = new SyncRequest();
            syncRequest.setType(type);
            syncRequest.setScope(scope);
            syncRequest.setStations(stations);
            syncRequest.setSource(source);
            return syncRequest;
        }

        public SyncRequestBuilder setScope(int scope) {
            this.scope = scope;
            return this;
        }

        public SyncRequestBuilder setSource(String source) {
            this.source = source;
            return this;
        }

        public SyncRequestBuilder setStations(Station... stations) {
            this.stations = stations;
            return this;
        }

    }

    /**
     * These public setters also allow a built request to be changed before send.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setStations(Station... stations) {
        this.stations = stations;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
