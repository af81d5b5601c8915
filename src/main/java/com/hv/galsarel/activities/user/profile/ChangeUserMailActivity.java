/*
 * Edits the account e-mail. The save button is enabled only while the input holds more than two
 * characters. A tap hands the base activity a background task that waits one second on the worker
 * thread. Back on the UI thread, that task then returns RESULT_OK and closes the screen. The input
 * is locked and the button switched to its saving look only if the base class accepted the task.
 */
package com.hv.galsarel.activities.user.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.google.android.material.textfield.TextInputEditText;
import com.hv.galsarel.R;

import base.BaseAsyncActivity;

import app.annotations.ActivityName;

@ActivityName(simpleActivityName = "Change User Mail")
public class ChangeUserMailActivity extends BaseAsyncActivity {

    private TextInputEditText mailInput;
    private Button saveButton;

    @Override
    public boolean allowsDrawer() {
        return false;
    }

    @Override
    public boolean allowsMiniPlayer() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_change_user_mail_activity;
    }

    @Override
    public boolean allowsBackStack() {
        return false;
    }

    @Override
    public int getToolbarResId() {
        return R.drawable.ic_arrow_back;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitleView(findViewById(R.id.title));

        mailInput = findViewById(R.id.inputMail);
        mailInput.setText("TODO...");
        // The watcher reads saveButton, which is assigned only further below. This works because
        // the preset text is set before the listener is added, and no edit can fire before
        // onCreate completes.
        mailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The threshold is length > 2. For example, "ab" keeps the button disabled and
                // "a@b" enables it. updateButtonStyle refreshes the button's look after every
                // change.
                saveButton.setEnabled(mailInput.getText().toString().length() > 2);
                updateButtonStyle(saveButton);
            }
        });

        saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewOnClick) {
                // runInBackground reports whether the task was accepted. The UI switches to the
                // saving state only in that case, so a refused task leaves the form editable.
                if (runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // setResult and finish have to run on the UI thread, hence the hop back
                        // from the worker thread after the wait.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                })) {
                    mailInput.setEnabled(false);
                    saveButton.setText(R.string.change_mail_saving);
                    playPulse(saveButton);
                }
            }
        });
    }
}
