/*
 * Same kind of form as ContactFormActivity but with the rate-prompt texts. It returns the same
 * "contact_content" and "contact_mail" keys and form type 1, so only the shown strings differ.
 */
package com.hv.galsarel.activities.forms;

import android.content.ContentValues;

import com.hv.galsarel.R;

import base.BaseFormActivity;

import app.annotations.ActivityName;

@ActivityName(simpleActivityName = "Contact Form (Rate)")
public class ContactRateFormActivity extends BaseFormActivity {

    @Override
    public int getContentHintResId() {
        return R.string.contact_rate_content_hint;
    }

    @Override
    public int getEmailHintResId() {
        return R.string.contact_rate_email_hint;
    }

    @Override
    public int getSuccessDescResId() {
        return R.string.contact_rate_success_desc;
    }

    @Override
    public int getSuccessDoneResId() {
        return R.string.contact_rate_success_done;
    }

    @Override
    public int getSuccessTitleResId() {
        return R.string.contact_rate_success_title;
    }

    @Override
    public int getOptionalFormTitleResId() {
        return R.string.contact_rate_optional_form_title;
    }

    @Override
    public int getOptionalFormSubtitleResId() {
        return R.string.contact_rate_optional_form_subtitle;
    }

    @Override
    public int getFormNameResId() {
        return R.string.contact_rate_frm_name;
    }

    @Override
    public ContentValues getFormValues() {
        // Keys match ContactFormActivity's, so the same consumer can read values from either form.
        ContentValues values = new ContentValues();
        values.put("contact_content", getContentText());
        values.put("contact_mail", getEmailText());
        return values;
    }

    @Override
    public int getFormType() {
        return 1;
    }

}
