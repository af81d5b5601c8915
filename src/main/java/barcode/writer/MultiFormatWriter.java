/*
 * Picks a barcode encoder for the requested format and hands the same contents, size and hints on
 * to it, returning its BitMatrix unchanged. A new encoder is created on every call, so the class
 * keeps no state between calls. Format-specific checks and their WriterExceptions come from the
 * chosen encoder.
 */
package barcode.writer;

import common.BitMatrix;

import java.util.Map;

/**
 * This is a factory class which finds the appropriate Writer subclass for the BarcodeFormat
 * requested and encodes the barcode with the supplied contents.
 */
public final class MultiFormatWriter implements Writer2 {

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                    Map<EncodeHintType, ?> hints) throws WriterException {

    Writer2 writer;
    switch (format) {
        case EAN_8:
            writer = new linear.EAN8Writer();
            break;
        case UPC_E:
            writer = new linear.UPCEWriter();
            break;
        case EAN_13:
            writer = new linear.EAN13Writer();
            break;
        case UPC_A:
            writer = new linear.UPCAWriter();
            break;
        case QR_CODE:
            writer = new qrcode.QRCodeWriter();
            break;
        case CODE_39:
            writer = new linear.Code39Writer();
            break;
        case CODE_93:
            writer = new linear.Code93Writer();
            break;
        case CODE_128:
            writer = new linear.Code128Writer();
            break;
        case ITF:
            writer = new linear.ITFWriter();
            break;
        case PDF_417:
            writer = new barcode.Pdf417Writer();
            break;
        case CODABAR:
            writer = new linear.CodabarWriter();
            break;
        case DATA_MATRIX:
            writer = new datamatrix.DataMatrixWriter();
            break;
        case AZTEC:
            writer = new aztec.AztecWriter();
            break;
        // Any format not listed above gets an IllegalArgumentException; a null format fails
        // earlier, since a switch on a null enum throws NullPointerException.
        default:
            throw new IllegalArgumentException("No encoder available for format " + format);
    }
    // The format is passed along too, so the chosen writer can check that it matches.
    return writer.encode(contents, format, width, height, hints);
  }

}
