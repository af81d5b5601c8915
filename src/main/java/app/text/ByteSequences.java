/*
 * Package-private subclass of IterableBase that adds no members.
 */
package app.text;

class ByteSequences extends IterableBase {

}
