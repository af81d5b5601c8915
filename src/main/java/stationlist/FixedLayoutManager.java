package stationlist;

import androidx.recyclerview.widget.DefaultItemAnimator;

public class FixedLayoutManager extends DefaultItemAnimator {

    public FixedLayoutManager() {
        // Change animations are switched off once at construction; nothing else is overridden.
        setSupportsChangeAnimations(false);
    }

}
