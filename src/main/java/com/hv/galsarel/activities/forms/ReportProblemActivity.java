/*
 * Form for reporting a station that does not work. start() puts the station's URI and name into
 * the Intent. onCreate reads them into fields, and the form uses them in two places: the subtitle
 * shows the station name, and the submitted values carry the URI next to the description and
 * email.
 */
package com.hv.galsarel.activities.forms;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hv.galsarel.R;

import base.BaseFormActivity;

import app.annotations.ActivityName;

@ActivityName(simpleActivityName = "Report Problem Form")
public class ReportProblemActivity extends BaseFormActivity {

    private String stationUri;
    private String stationName;

    /**
     * Both extras are read back in onCreate; either may be null, and that null is then used as the
     * subtitle argument and the "uri" value.
     */
    public static void start(Context ctx, String stationUri, String stationName) {
        Intent notSupportedIntent = new Intent(ctx, ReportProblemActivity.class);
        notSupportedIntent.putExtra("station_uri", stationUri);
        notSupportedIntent.putExtra("station_name", stationName);

        ctx.startActivity(notSupportedIntent);
    }

    @Override
    public int getContentHintResId() {
        return R.string.not_supported_station_content_hint;
    }

    @Override
    public int getEmailHintResId() {
        return R.string.not_supported_station_email_hint;
    }

    @Override
    public int getSuccessDescResId() {
        return R.string.not_supported_station_success_desc;
    }

    @Override
    public int getSuccessDoneResId() {
        return R.string.not_supported_station_success_done;
    }

    @Override
    public int getSuccessTitleResId() {
        return R.string.not_supported_station_success_title;
    }

    /**
     * Returns null, unlike the other text overrides here.
     */
    @Override
    public String getOptionalFormTitle() {
        return null;
    }

    @Override
    public int getOptionalFormTitleResId() {
        return R.string.not_supported_station_title;
    }

    @Override
    public int getOptionalFormSubtitleResId() {
        return R.string.not_supported_station_subtitle;
    }

    @Override
    public String getOptionalFormSubtitle() {
        // The subtitle resource is formatted with the station name taken from the Intent.
        return getResources().getString(R.string.not_supported_station_subtitle, stationName);
    }

    @Override
    public int getFormNameResId() {
        return R.string.not_supported_station_frm_name;
    }

    @Override
    public ContentValues getFormValues() {
        // Keys differ from the contact forms: "uri", "desc" and "mail", with form type 3.
        final String URI_KEY = "uri";
        final String DESCRIPTION_KEY = "desc";
        final String EMAIL_KEY = "mail";
        ContentValues values = new ContentValues();
        values.put(URI_KEY, stationUri);
        values.put(DESCRIPTION_KEY, getContentText());
        values.put(EMAIL_KEY, getEmailText());
        return values;
    }

    @Override
    public int getFormType() {
        return 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so the fields are already set if the base
        // setup calls getOptionalFormSubtitle or getFormValues.
        stationUri = getIntent() != null ? getIntent().getStringExtra("station_uri") : null;
        stationName = getIntent() != null ? getIntent().getStringExtra("station_name") : null;
        super.onCreate(savedInstanceState);
    }

}
