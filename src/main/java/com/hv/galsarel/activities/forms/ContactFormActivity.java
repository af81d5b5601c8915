/*
 * Gives BaseFormActivity the string resources for the contact form. It also packs the entered text
 * and email into ContentValues under "contact_content" and "contact_mail", with form type 1.
 */
package com.hv.galsarel.activities.forms;

import android.content.ContentValues;

import com.hv.galsarel.R;

import base.BaseFormActivity;

import app.annotations.ActivityName;

@ActivityName(simpleActivityName = "Contact Form")
public class ContactFormActivity extends BaseFormActivity {

    @Override
    public int getContentHintResId() {
        return R.string.contact_send_content_hint;
    }

    @Override
    public int getEmailHintResId() {
        return R.string.contact_send_email_hint;
    }

    @Override
    public int getSuccessDescResId() {
        return R.string.contact_send_success_desc;
    }

    @Override
    public int getSuccessDoneResId() {
        return R.string.contact_send_success_done;
    }

    @Override
    public int getSuccessTitleResId() {
        return R.string.contact_send_success_title;
    }

    @Override
    public int getOptionalFormTitleResId() {
        return R.string.contact_send_optional_form_title;
    }

    @Override
    public int getOptionalFormSubtitleResId() {
        return R.string.contact_send_optional_form_subtitle;
    }

    @Override
    public int getFormNameResId() {
        return R.string.contact_send_frm_name;
    }

    @Override
    public ContentValues getFormValues() {
        // The same keys and form type are used by ContactFormActivity and ContactRateFormActivity,
        // so the two produce values of the same shape.
        final String DESCRIPTION_KEY = "contact_content";
        final String EMAIL_KEY = "contact_mail";
        ContentValues values = new ContentValues();
        values.put(DESCRIPTION_KEY, getContentText());
        values.put(EMAIL_KEY, getEmailText());
        return values;
    }

    @Override
    public int getFormType() {
        // Form type 1, the same value ContactRateFormActivity returns.
        return 1;
    }

}
