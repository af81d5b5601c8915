/*
 * Form for requesting a new station, built on BaseFormActivity. It turns the main text input into
 * a single-line, vertically centred field. The entered text is submitted as "station_name" with
 * the email as "station_mail" and form type 2.
 */
package com.hv.galsarel.activities.forms;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.Gravity;

import com.hv.galsarel.R;

import base.BaseFormActivity;

import app.annotations.ActivityName;

@ActivityName(simpleActivityName = "Request Station Form")
public class RequestStationActivity extends BaseFormActivity {

    @Override
    public int getContentHintResId() {
        return R.string.request_station_form_content_hint;
    }

    @Override
    public int getEmailHintResId() {
        return R.string.request_station_form_email_hint;
    }

    @Override
    public int getSuccessDescResId() {
        return R.string.request_station_form_success_desc;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because the content input must exist before its lines and
        // gravity can be changed.
        getContentInput().setMinLines(1);
        getContentInput().setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    public int getSuccessDoneResId() {
        return R.string.request_station_form_success_done;
    }

    @Override
    public int getSuccessTitleResId() {
        return R.string.request_station_form_success_title;
    }

    @Override
    public int getOptionalFormTitleResId() {
        return R.string.request_station_form_framename_hint;
    }

    @Override
    public int getOptionalFormSubtitleResId() {
        return R.string.request_station_form_email_optional_hint;
    }

    @Override
    public int getFormNameResId() {
        return R.string.request_station_form_title;
    }

    @Override
    public ContentValues getFormValues() {
        final String STATION_NAME_KEY = "station_name";
        final String STATION_EMAIL_KEY = "station_mail";
        ContentValues values = new ContentValues();
        // The main content field holds the requested station name, so its text goes under
        // "station_name".
        values.put(STATION_NAME_KEY, getContentText());
        values.put(STATION_EMAIL_KEY, getEmailText());
        return values;
    }

    @Override
    public int getFormType() {
        return 2;
    }

}
