/*
 * Final subclass of StringBuilderBase with no members of its own.
 */
package app.text;

public final class CharBuilder extends StringBuilderBase {
}
