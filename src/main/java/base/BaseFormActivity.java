/*
 * Drives a single contact or report form. Through getLayoutRes, BaseAsyncActivity's onCreate sets
 * activity_form, and this onCreate then binds the fields and texts. Send validates the content on
 * the UI thread, reads the subclass's values, and hands the request to runInBackground, which
 * allows one task at a time. send picks the API call by form type and passes the result back to
 * onSent on the UI thread. onSent re-enables the button and either swaps the fields for the
 * success panel or shows a toast.
 */
package base;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hv.galsarel.R;
import com.hv.galsarel.data.api.proto.ApiResult;

import api.RadioApi;
import app.cover.ToastUtils;
import model.ContactInfo;
import model.EmailMessage;
import model.UserInfo;

/**
 * Base of the contact and report forms: each form names its type, texts and the values it sends.
 * The form has an e-mail field and a required content field; Send refuses an empty content field,
 * otherwise posts the form to the server (type 1 a message, 2 a station request, 3 a station
 * problem) and shows the success texts.
 */
public abstract class BaseFormActivity extends BaseAsyncActivity {

    public abstract int getFormType();

    public abstract int getFormNameResId();

    public abstract int getEmailHintResId();

    public abstract int getContentHintResId();

    public abstract int getSuccessTitleResId();

    public abstract int getSuccessDescResId();

    public abstract int getSuccessDoneResId();

    /**
     * Called on the UI thread when Send is pressed. The keys read depend on the type: 2 uses
     * station_name and station_mail; 3 uses uri, desc and mail; any other type uses
     * contact_content and contact_mail. A missing key leaves that field null.
     */
    public abstract ContentValues getFormValues();

    public int getOptionalFormTitleResId() {
        return 0;
    }

    public int getOptionalFormSubtitleResId() {
        return 0;
    }

    @Nullable
    public String getOptionalFormTitle() {
        // A resource id of 0 means no title, and the null result blanks the form_title view.
        return getOptionalFormTitleResId() != 0 ? getString(getOptionalFormTitleResId()) : null;
    }

    @Nullable
    public String getOptionalFormSubtitle() {
        return getOptionalFormSubtitleResId() != 0 ? getString(getOptionalFormSubtitleResId()) : null;
    }

    private EditText emailInput;
    private EditText contentInput;
    private Button sendButton;

    @Override
    public int getLayoutRes() {
        // BaseAsyncActivity's onCreate prefers this over getLayoutResId when it sets the content
        // view.
        return R.layout.activity_form;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // This must run first: the views looked up below exist only once the super call has set
        // the layout.
        super.onCreate(savedInstanceState);
        emailInput = findViewById(R.id.form_email);
        contentInput = findViewById(R.id.form_content);
        sendButton = findViewById(R.id.form_send);
        ((TextView) findViewById(R.id.form_name)).setText(getFormNameResId());
        ((TextView) findViewById(R.id.form_title)).setText(getOptionalFormTitle());
        ((TextView) findViewById(R.id.form_subtitle)).setText(getOptionalFormSubtitle());
        emailInput.setHint(getEmailHintResId());
        contentInput.setHint(getContentHintResId());
        sendButton.setOnClickListener(v -> onSendClicked());
    }

    public EditText getContentInput() {
        return contentInput;
    }

    /**
     * Trimmed, so content of only spaces counts as empty and is refused.
     */
    public String getContentText() {
        return contentInput.getText().toString().trim();
    }

    public String getEmailText() {
        return emailInput.getText().toString().trim();
    }

    private void onSendClicked() {
        if (TextUtils.isEmpty(getContentText())) {
            // The field's hint doubles as its error text.
            contentInput.setError(getString(getContentHintResId()));
            playShake(sendButton);
            return;
        }
        // The values are read here on the UI thread, so the background task works from a snapshot
        // of the form.
        ContentValues values = getFormValues();
        // runInBackground returns false while a task is running or the screen is closing; the
        // button is then left as it is.
        if (runInBackground(() -> send(values))) {
            sendButton.setEnabled(false);
            playPulse(sendButton);
        }
    }

    /**
     * Runs on the background thread.
     */
    private void send(@NonNull ContentValues values) {
        RadioApi api = RadioApi.with(getApplicationContext());
        ApiResult<?> result;
        // Types 2 and 3 are the special cases; 1 and every other type fall through to a plain
        // message.
        if (getFormType() == 2) {
            UserInfo request = new UserInfo();
            request.name = values.getAsString("station_name");
            request.email = values.getAsString("station_mail");
            result = api.sendRequest(request);
        } else if (getFormType() == 3) {
            ContactInfo report = new ContactInfo();
            report.uri = values.getAsString("uri");
            report.message = values.getAsString("desc");
            report.email = values.getAsString("mail");
            result = api.sendReport(report);
        } else {
            EmailMessage message = new EmailMessage();
            message.message = values.getAsString("contact_content");
            message.email = values.getAsString("contact_mail");
            result = api.sendReview(message);
        }
        boolean success = result.isSuccess();
        // The error text is built on the background thread, before the switch back to the UI.
        String error = success ? null : result.getErrorMessage(getApplicationContext());
        // View changes must happen on the main thread, so the result is posted there.
        runOnUiThread(() -> onSent(success, error));
    }

    private void onSent(boolean success, @Nullable String error) {
        // hideProgress also clears the running flag, which lets a later Send start a new task.
        hideProgress();
        stopAnimation(sendButton);
        sendButton.setEnabled(true);
        if (success) {
            findViewById(R.id.form_fields).setVisibility(View.GONE);
            findViewById(R.id.form_success).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.form_success_title)).setText(getSuccessTitleResId());
            ((TextView) findViewById(R.id.form_success_desc)).setText(getSuccessDescResId());
            Button done = findViewById(R.id.form_success_done);
            done.setText(getSuccessDoneResId());
            done.setOnClickListener(v -> finish());
        } else {
            // An empty or null server error falls back to the generic request-failed text.
            ToastUtils.showShortToast(getApplicationContext(), TextUtils.isEmpty(error) ? getString(R.string.auth_error_request) : error);
        }
    }
}
