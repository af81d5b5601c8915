package app.model2;

/**
 * Base of the list models (app.radio.RadioStation, RadioStationBase); no members are called on it.
 */
public class BaseItem {
}
