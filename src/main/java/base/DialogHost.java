package base;

/**
 * A screen told when one of its dialogs is dismissed.
 */
public interface DialogHost {
    void onDialogDismissed();
}
