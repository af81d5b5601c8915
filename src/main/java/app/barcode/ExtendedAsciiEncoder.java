package app.barcode;

final class ExtendedAsciiEncoder extends BarcodeEncoder {
    @Override
    int encodeChar(char chr, StringBuilder moduleBuffer) {
        if (chr == ' ') {
            moduleBuffer.append('\u0003');
            return 1;
        } else if (chr >= '0' && chr <= '9') {
            moduleBuffer.append((char) (chr - '0' + 4));
            return 1;
        } else if (chr >= 'a' && chr <= 'z') {
            moduleBuffer.append((char) (chr - 'a' + 14));
            return 1;
        } else if (chr >= '\u0000' && chr <= '\u001f') {
            moduleBuffer.append('\u0000');
            moduleBuffer.append((char)chr);
            return 2;
        } else if (chr >= '!' && chr <= '/') {
            moduleBuffer.append('\u0001');
            moduleBuffer.append((char)(chr - '!'));
            return 2;
        } else if (chr >= ':' && chr <= '@') {
            moduleBuffer.append('\u0001');
            moduleBuffer.append((char)(chr - '+'));
            return 2;
        } else if (chr >= '[' && chr <= '_') {
            moduleBuffer.append('\u0001');
            moduleBuffer.append((char)(chr - 'E'));
            return 2;
        } else if (chr == '`') {
            moduleBuffer.append('\u0002');
            moduleBuffer.append('\u0000');
            return 2;
        } else if (chr >= 'A' && chr <= 'Z') {
            moduleBuffer.append('\u0002');
            moduleBuffer.append((char)(chr - 'A' + 1));
            return 2;
        } else if (chr >= '{' && chr <= '\u007f') {
            moduleBuffer.append('\u0002');
            moduleBuffer.append((char)(chr - '`'));
            return 2;
        } else {
            moduleBuffer.append("\u0001\u001e");
            // encode char - 128
            return 2 + encodeChar( (char) (chr - 128), moduleBuffer);
        }
    }

    @Override
    public int getCodeLength() {
        return 2;
    }
}
