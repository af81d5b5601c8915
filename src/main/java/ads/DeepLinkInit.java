/*
 * Holds one static, empty hook that callers can invoke without creating an instance.
 */
package ads;

public final class DeepLinkInit {

    /** Does nothing. */
    public static void warmUp() {
    }
}
