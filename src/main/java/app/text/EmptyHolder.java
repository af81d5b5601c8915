/*
 * Final class with no members, so it carries no state or behaviour.
 */
package app.text;

public final class EmptyHolder {
}
