package app.resources;

/**
 * Resource ids that stand for "none".
 */
public final class ResourceIds {
    /** No resource: a screen without its own navigation icon. */
    public static final int DEFAULT_RES_ID = 0;

    private ResourceIds() {
    }
}
