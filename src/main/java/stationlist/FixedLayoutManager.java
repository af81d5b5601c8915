package stationlist;

import androidx.recyclerview.widget.h_2;

public class FixedLayoutManager extends h_2 {

    public FixedLayoutManager() {
        // Calls R with false once at construction; nothing else is overridden.
        R(false);
    }

}
