/*
 * Stores a named equalizer profile whose band levels are kept as one comma-separated string in the
 * bands column, with sort giving its order. extractBands parses that string into a five-band
 * holder, and getBandValue divides by 100. A profile read with percentage true therefore comes
 * back as the stored integers, while percentage false gives hundredths, e.g. 3 becomes 0.03.
 */
package app.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.data.Column;

public class EqualizerProfileItem extends BaseEntry {

    public static final String FIELD_EQUALIZER_PROFILE_NAME = "name";
    public static final String FIELD_EQUALIZER_PROFILE_BANDS = "bands";
    public static final String FIELD_EQUALIZER_PROFILE_SORT = "sort";

    @Column
    public String name;

    @Column
    public String bands;

    @Column
    public Integer sort;

    public static EqualizerProfileItem create(String profileName, String values, int profileSort) {
        EqualizerProfileItem item = new EqualizerProfileItem();

        item.name = profileName;
        item.bands = values;
        item.sort = profileSort;

        return item;
    }

    /**
     * Parses the first five comma-separated integers; e.g. "3,0,-2,1,4" with percentage true gives
     * band0 = 300, which getBandValue(0) returns as 3.0. Parsing stops at the first bad or missing
     * entry, leaving the later bands at 0, but the holder is still returned. A null or empty
     * string gives null.
     */
    @Nullable
    public EqualizerBands extractBands(boolean percentage) {
        if (bands != null && bands.length() > 0) {
            EqualizerBands result = new EqualizerBands();

            int modifier = percentage ? 100 : 1;

            try {
                String[] split = bands.split(",");
                result.band0 = Integer.parseInt(split[0]) * modifier;
                result.band1 = Integer.parseInt(split[1]) * modifier;
                result.band2 = Integer.parseInt(split[2]) * modifier;
                result.band3 = Integer.parseInt(split[3]) * modifier;
                result.band4 = Integer.parseInt(split[4]) * modifier;
            } catch (Exception ignore) {}

            return result;
        }
        return null;
    }

    public static class EqualizerBands {
        int band0 = 0;
        int band1 = 0;
        int band2 = 0;
        int band3 = 0;
        int band4 = 0;

        public float getBandValue(int index) {

            int value;

            switch (index) {
                case 0: value = band0; break;
                case 1: value = band1; break;
                case 2: value = band2; break;
                case 3: value = band3; break;
                case 4: value = band4; break;
                default: value = 0; break;
            }

            // Indices outside 0 to 4 give 0.0.
            return ((float) value)/((float) 100);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "EqualizerProfileItem{" +
                "name='" + name + '\'' +
                ", bands='" + bands + '\'' +
                ", sort=" + sort +
                ", _id=" + _id +
                '}';
    }
}
