/*
 * Checks the contact form against the stub API server. A send with no message sets an error on the
 * content field and nothing reaches the server. A send with an email and a message reaches the
 * server once and shows the success view.
 */
package com.hv.galsarel.activities.forms;

import static testsupport.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.hv.galsarel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import testsupport.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ContactFormActivityTest {

    @Rule
    public final ServerRule api = new ServerRule();

    /** The contact form refuses an empty message, then sends a written one and shows its thanks. */
    @Test
    public void emptyMessageIsRefusedAndAWrittenOneIsSent() {
        Activity form = Robolectric.buildActivity(ContactFormActivity.class).setup().get();
        EditText content = form.findViewById(R.id.form_content);
        form.findViewById(R.id.form_send).performClick();
        assertNotNull(content.getError());
        // The server's counts map has no entry for form:message, so no request of that kind has
        // arrived yet.
        assertNull(api.server.counts().get("form:message"));

        ((EditText) form.findViewById(R.id.form_email)).setText("ada@example.com");
        content.setText("The app is fine");
        form.findViewById(R.id.form_send).performClick();
        // Sending completes after the click returns, so the test polls until the success view
        // becomes visible.
        waitFor(() -> form.findViewById(R.id.form_success).getVisibility() == View.VISIBLE);
        // Exactly one message request is counted, which also shows that the refused send never
        // went out.
        assertEquals(Integer.valueOf(1), api.server.counts().get("form:message"));
    }
}
