package base;

import android.content.ContentValues;

import androidx.annotation.Nullable;

/**
 * Base of the contact and report forms: each form names its type, texts and the values it sends.
 */
public abstract class BaseFormActivity extends BaseAsyncActivity {

    public abstract int getFormType();

    public abstract int getFormNameResId();

    public abstract int getEmailHintResId();

    public abstract int getContentHintResId();

    public abstract int getSuccessTitleResId();

    public abstract int getSuccessDescResId();

    public abstract int getSuccessDoneResId();

    public abstract ContentValues getFormValues();

    public int getOptionalFormTitleResId() {
        return 0;
    }

    public int getOptionalFormSubtitleResId() {
        return 0;
    }

    @Nullable
    public String getOptionalFormTitle() {
        return getOptionalFormTitleResId() != 0 ? getString(getOptionalFormTitleResId()) : null;
    }

    @Nullable
    public String getOptionalFormSubtitle() {
        return getOptionalFormSubtitleResId() != 0 ? getString(getOptionalFormSubtitleResId()) : null;
    }
}
