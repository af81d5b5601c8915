package app.input;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.NonNull;

/**
 * Instant search: after each edit, waits delay ms without further typing and then calls
 * onDelayed (also for an emptied field, whose search shows the history); an emptied field also
 * calls onCleared at once.
 */
public class SearchTextWatcher implements TextWatcher {

    public interface Callback {
        void onCleared();

        void onDelayed();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long delay;
    private final Callback callback;
    private final EditText editText;
    private final Runnable delayed;

    public SearchTextWatcher(long delay, @NonNull Callback callback, @NonNull EditText editText) {
        this.delay = delay;
        this.callback = callback;
        this.editText = editText;
        this.delayed = callback::onDelayed;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        cancel();
        if (TextUtils.isEmpty(editText.getText())) {
            callback.onCleared();
        }
        handler.postDelayed(delayed, delay);
    }

    public void cancel() {
        handler.removeCallbacks(delayed);
    }
}
