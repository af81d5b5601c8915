package consent;

/**
 * What a consent provider is given of its CmpManager (CmpManagerRef holds it).
 */
public interface CmpManagerAccess {
}
