package exceptions;

/**
 * A playlist that can't be read.
 */
public class ParserException extends Exception {

    public ParserException(String message) {
        super(message);
    }
}
