/*
 * Wraps a CmpManager so providers can reach it as a CmpManagerAccess.
 */
package consent;

public final class CmpManagerRef implements CmpManagerAccess {

    public final CmpManager manager;

    public CmpManagerRef(CmpManager manager) {
        this.manager = manager;
    }
}
