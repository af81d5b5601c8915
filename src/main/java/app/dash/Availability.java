/*
 * Single-method contract reporting whether something is currently enabled.
 */
package app.dash;

public interface Availability {

    boolean isEnabled();

}
