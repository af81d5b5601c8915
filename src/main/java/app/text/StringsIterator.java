package app.text;

/**
 * Adds no members to its base class.
 */
class StringsIterator extends SequenceBase {

}
