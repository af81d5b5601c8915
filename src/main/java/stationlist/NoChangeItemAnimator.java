package stationlist;

import androidx.recyclerview.widget.DefaultItemAnimator;

public class NoChangeItemAnimator extends DefaultItemAnimator {

    public NoChangeItemAnimator() {
        // Change animations are switched off once at construction; nothing else is overridden.
        setSupportsChangeAnimations(false);
    }

}
