package app.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * A Material alert dialog whose body is a layout, handed to a binder once inflated; the positive
 * button's listener hears this builder with the dialog.
 */
public class CustomDialogBuilder {

    public interface ButtonListener {
        void onClick(CustomDialogBuilder builder, DialogInterface dialog, int which);
    }

    public interface ViewBinder {
        void onBind(CustomDialogBuilder builder, View view);
    }

    private final MaterialAlertDialogBuilder builder;

    public CustomDialogBuilder(@NonNull Context context) {
        builder = new MaterialAlertDialogBuilder(context);
    }

    /**
     * 0 leaves the dialog without a title.
     */
    public CustomDialogBuilder setTitle(@StringRes int titleRes) {
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        return this;
    }

    public CustomDialogBuilder setPositiveButton(@StringRes int textRes, @NonNull ButtonListener listener) {
        builder.setPositiveButton(textRes, (dialog, which) -> listener.onClick(this, dialog, which));
        return this;
    }

    /**
     * The button only closes the dialog.
     */
    public CustomDialogBuilder setNegativeButton(@StringRes int textRes) {
        builder.setNegativeButton(textRes, null);
        return this;
    }

    public CustomDialogBuilder setView(@LayoutRes int layoutRes, @NonNull ViewBinder binder) {
        View view = LayoutInflater.from(builder.getContext()).inflate(layoutRes, null, false);
        binder.onBind(this, view);
        builder.setView(view);
        return this;
    }

    public Dialog create() {
        return builder.create();
    }
}
