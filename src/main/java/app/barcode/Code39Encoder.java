package app.barcode;

final class Code39Encoder extends BarcodeEncoder {

    @Override
    public void encode(EncoderContext ctx) {
        StringBuilder buffer = new StringBuilder();
        while (ctx.hasMore()) {
            char currentChar = ctx.nextChar();
            ctx.position++;
            encodeChar(currentChar, buffer);
            if (buffer.length() % 3 == 0) {
                BarcodeEncoder.emitGroup(ctx, buffer);
                // leave this mode when the look-ahead prefers another one
                if (EncoderUtils.lookAhead(ctx.getText(), ctx.position, getCodeLength()) != getCodeLength()) {
                    ctx.setMode(0);
                    break;
                }
            }
        }

        finishEncoding(ctx, buffer);
    }

    @Override
    int encodeChar(char chr, StringBuilder moduleBuffer) {
        switch (chr) {
            case ' ': moduleBuffer.append('\u0003'); break;
            case '*': moduleBuffer.append('\u0001'); break;
            case '>': moduleBuffer.append('\u0002'); break;
            case '\r': moduleBuffer.append('\u0000'); break;
            default:
                if (chr >= '0' && chr <= '9') {
                    moduleBuffer.append((char) (chr - '0' + 4));
                } else if (chr >= 'A' && chr <= 'Z') {
                    moduleBuffer.append((char) (chr - 'A' + 14));
                } else {
                    EncoderUtils.throwInvalid(chr);
                }
                break;
        }

        return 1;
    }

    @Override
    public int getCodeLength() {
        return 3;
    }

    @Override
    void finishEncoding(EncoderContext ctx, StringBuilder moduleBuffer) {
        ctx.resetSymbolInfo();
        int totalPattern = ctx.getSymbolInfo().getCount() - ctx.getLength();
        int endTokenSize = moduleBuffer.length();
        ctx.position -= endTokenSize;
        if (ctx.getRemaining() > 1 || totalPattern > 1 || ctx.getRemaining() != totalPattern) {
            ctx.writeChar('\u00fe');
        }

        if (ctx.getState() < 0) {
            ctx.setMode(0);
        }
    }
}
