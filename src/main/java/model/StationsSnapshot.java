/*
 * Pairs a snapshot id with the list of station uris it holds.
 */
package model;

import java.util.List;

public class StationsSnapshot {

    public String snapshot_id;
    public List<StationUri> items;

}
