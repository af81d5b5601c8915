/*
 * Plain enum of three constants with no fields or methods of its own.
 */
package app.barcode;

public enum ForceMode {
    FORCE_NONE,
    FORCE_SQUARE,
    FORCE_RECTANGLE
}
