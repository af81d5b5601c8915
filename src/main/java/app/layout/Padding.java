package app.layout;

/**
 * A feed item's padding in dp, each side null when the item gives none.
 */
public class Padding {
    public Integer top;
    public Integer bottom;
    public Integer left;
    public Integer right;

    public int topPx(float density) {
        return toPx(top, density);
    }

    public int bottomPx(float density) {
        return toPx(bottom, density);
    }

    public int startPx(float density) {
        return toPx(left, density);
    }

    public int endPx(float density) {
        return toPx(right, density);
    }

    private static int toPx(Integer dp, float density) {
        return dp == null ? 0 : Math.round(dp * density);
    }
}
