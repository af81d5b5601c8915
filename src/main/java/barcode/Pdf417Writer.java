/*
 * Renders text as a PDF417 barcode bitmap. encode rejects other formats, applies defaults, then
 * overrides them from the hints map. encodeMatrix has the encoder build the symbol, renders it
 * once at base scale to choose orientation and size, and may render it again larger. buildMatrix
 * then copies the chosen grid into a BitMatrix surrounded by the margin.
 */
package barcode;

import barcode.writer.BarcodeFormat;
import barcode.writer.EncodeHintType;
import barcode.writer.WriterException;
import barcode.writer.Writer2;

import pdf417.Compaction;
import pdf417.Dimensions;
import pdf417.Pdf417Encoder;

import java.nio.charset.Charset;
import java.util.Map;

import common.BitMatrix;

public final class Pdf417Writer implements Writer2 {

  /**
   * Input rows are written bottom-up: row 0 lands on the lowest drawn row, height - margin - 1, so
   * the grid is flipped vertically. Every row is read only up to input[0].length, so all rows are
   * expected to be at least that long.
   */
  private static BitMatrix buildMatrix(byte[][] input, int margin) {
    BitMatrix matrix = new BitMatrix(input[0].length + 2 * margin, input.length + 2 * margin);
    matrix.e();
    int y = matrix.getHeight() - margin - 1;
    for (byte[] rows : input) {
      for (int x = 0; x < input[0].length; x++) {
        if (rows[x] == 1) {
          matrix.set(x + margin, y);
        }
      }
      y--;
    }
    return matrix;
  }
  private static BitMatrix encodeMatrix(
      Pdf417Encoder pdf417EncoderHelper,
      String contents,
      int errorLevel,
      int width,
      int height,
      int margin,
      boolean autoECI)
      throws WriterException {
    pdf417EncoderHelper.generateBarcodeLogic(
        contents, errorLevel, autoECI);
    // The base rendering uses a y factor four times the x factor. It is used to decide rotation
    // and to work out how much room is left for scaling.
    byte[][] originalScale = pdf417EncoderHelper.getBarcodeMatrix().getScaledMatrix(1, 4);

    boolean rotated = false;
    // Rotates when the requested box and the barcode disagree on being taller than wide. For
    // example, a 100x400 request with a grid wider than tall makes the left side true and the
    // right side false, so the grid is rotated.
    if ((height > width) != (originalScale[0].length < originalScale.length)) {
      originalScale = rotate(originalScale);
      rotated = true;
    }

    // Integer division rounds down, so the barcode never overflows the requested size. For
    // example, a 350-wide box with 100 columns gives scaleX 3.
    int scaleX = width / originalScale[0].length;
    int scaleY = height / originalScale.length;
    int scale = Math.min(scaleX, scaleY);

    if (scale > 1) {
      // Renders again from the encoder rather than from the rotated copy, keeping the 1:4 ratio.
      // That is why the rotation has to be applied a second time.
      byte[][] scaledMatrix = pdf417EncoderHelper.getBarcodeMatrix().getScaledMatrix(scale, scale * 4);
      if (rotated) {
        scaledMatrix = rotate(scaledMatrix);
      }
      return buildMatrix(scaledMatrix, margin);
    }
    return buildMatrix(originalScale, margin);
  }
  /**
   * The output has swapped dimensions, and cell (y, x) moves to (x, rows - 1 - y). For example, a
   * 2x3 grid becomes a 3x2 grid.
   */
  private static byte[][] rotate(byte[][] input) {
    byte[][] returnVal = new byte[input[0].length][input.length];
    for (int y = 0; y < input.length; y++) {
      int yRot = input.length - y - 1;
      for (int x = 0; x < input[0].length; x++) {
        returnVal[x][yRot] = input[y][x];
      }
    }
    return returnVal;
  }
  @Override
  public BitMatrix encode(
      String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints)
      throws WriterException {
    if (format != BarcodeFormat.PDF_417) {
      throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
    }

    Pdf417Encoder encoder = new Pdf417Encoder();
    // Defaults used when hints is null or lacks the key: margin 30, error level 2, automatic ECI
    // off.
    int margin = 30;
    int errorLevel = 2;
    boolean autoECI = false;

    // Values are read through toString(), so both strings and boxed values work. Malformed
    // numbers, unknown Compaction names and unknown charsets throw runtime exceptions here.
    if (hints != null) {
      if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
        encoder.setCompact(
            Boolean.parseBoolean(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
        encoder.setCompaction(
            Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
        // This hint must actually be a Dimensions instance, otherwise a ClassCastException is
        // thrown. Its accessors are passed in the order a, c, b, d.
        Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
        encoder.setDimensions(
            dimensions.a(),
            dimensions.c(),
            dimensions.b(),
            dimensions.d());
      }
      if (hints.containsKey(EncodeHintType.MARGIN)) {
        margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
      }
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        errorLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
        encoder.setEncoding(Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_AUTO_ECI)) {
        autoECI = Boolean.parseBoolean(hints.get(EncodeHintType.PDF417_AUTO_ECI).toString());
      }
    }

    return encodeMatrix(encoder, contents, errorLevel, width, height, margin, autoECI);
  }
}
