package app.link;

/**
 * What a handled link leaves for the screen that passed it on; AppUriHandler keeps none pending.
 */
public class HandlerResult {
}
