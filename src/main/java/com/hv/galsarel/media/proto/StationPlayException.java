/*
 * Checked exception with no fields; the error reporter drops it without sending it.
 */
package com.hv.galsarel.media.proto;

public class StationPlayException extends Exception {
}
