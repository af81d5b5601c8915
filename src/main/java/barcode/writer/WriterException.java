package barcode.writer;

/**
 * Thrown when encoding of a barcode fails.
 *
 */
@SuppressWarnings("serial")
public final class WriterException extends Exception {

  public WriterException() {
    super();
  }

  public WriterException(String message) {
    super(message);
  }

}
