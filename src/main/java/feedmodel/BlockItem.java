package feedmodel;

import androidx.annotation.NonNull;

/**
 * One tile of a PaddedItemsBlock: title, image and colours, and the data a tap hands on.
 */
public class BlockItem {

    public String title;
    public String textColor;
    public String imageUrl;
    public String backgroundColor;
    public Object data;

    @NonNull
    @Override
    public String toString() {
        return "{title=" + title +
                ", textColor=" + textColor +
                ", imageUrl=" + imageUrl +
                ", backgroundColor=" + backgroundColor +
                ", data=" + data + "}";
    }
}
