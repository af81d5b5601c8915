/*
 * Boxed Integer and Boolean constants; because they are objects rather than primitives, the
 * compiler does not treat them as compile-time constants.
 */
package app.config;

@SuppressWarnings("ConstantConditions")
public final class Constants {

    public static final Integer FIVE = 5;
    public static final Integer FOUR = 4;
    public static final Boolean FLAG = false;
    public static final Integer THREE = 3;
    public static final Integer TWO = 2;
    public static final Integer SIX = 6;
    public static final Integer ONE = 1;
    public static final Integer SEVEN = 7;
    public static final Integer EIGHT = 8;
    public static final Integer CODE_339 = 339;
}
