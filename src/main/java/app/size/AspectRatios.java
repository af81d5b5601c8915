package app.size;

public final class AspectRatios {

    private AspectRatios() {
    }

    /**
     * A height in px, kept within the screen's height.
     */
    public static float limitToHeight(int screenHeight, float height) {
        return Math.min(height, screenHeight);
    }
}
