/*
 * Makes paste insert plain text only. On API 23 and later the paste menu action is turned into
 * pasteAsPlainText. On earlier versions the clipboard is rewritten with plain text before the
 * normal paste runs. copyToClipboard is a static helper that places plain text on the clipboard.
 */
package com.hv.galsarel.proto.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class PlainEditText extends AppCompatEditText {

    public PlainEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void copyToClipboard(Context context, CharSequence text) {
        ClipData clip = ClipData.newPlainText("Galsarel", text);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clip);
    }

    // Replaces the clipboard content with its plain-text form before pasting.
    private void pasteFromClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip = clipboard.getPrimaryClip();

        if (clip != null) {
            // Each item is coerced to text and written back as a new clip. Each write replaces the
            // whole clipboard, so the paste that follows sees the last non-null item.
            for (int i = 0; i < clip.getItemCount(); i++) {
                CharSequence text = clip.getItemAt(i).coerceToText(getContext());
                // Turning Spanned text into a String drops its styling spans.
                if (text instanceof Spanned) {
                    text = text.toString();
                }
                if (text != null) {
                    copyToClipboard(getContext(), text);
                }
            }
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // On API 23 and later only the id is swapped and super does the plain paste. Below that,
        // the clipboard is rewritten first and super then pastes that content.
        if (id == android.R.id.paste) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                id = android.R.id.pasteAsPlainText;
            } else {
                pasteFromClipboard();
            }
        }
        return super.onTextContextMenuItem(id);
    }
}
