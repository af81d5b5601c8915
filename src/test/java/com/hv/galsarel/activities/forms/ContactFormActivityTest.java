package com.hv.galsarel.activities.forms;

import static testsupport.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.hv.galsarel.R;
import com.hv.galsarel.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import api.RadioApi;

@RunWith(RobolectricTestRunner.class)
public class ContactFormActivityTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(RadioApi.API_ROOT_PROPERTY, server.root());
    }

    @After
    public void stopServer() {
        System.clearProperty(RadioApi.API_ROOT_PROPERTY);
        server.stop();
    }

    /** The contact form refuses an empty message, then sends a written one and shows its thanks. */
    @Test
    public void emptyMessageIsRefusedAndAWrittenOneIsSent() {
        Activity form = Robolectric.buildActivity(ContactFormActivity.class).setup().get();
        EditText content = form.findViewById(R.id.form_content);
        form.findViewById(R.id.form_send).performClick();
        assertNotNull(content.getError());
        assertNull(server.counts().get("form:message"));

        ((EditText) form.findViewById(R.id.form_email)).setText("ada@example.com");
        content.setText("The app is fine");
        form.findViewById(R.id.form_send).performClick();
        waitFor(() -> form.findViewById(R.id.form_success).getVisibility() == View.VISIBLE);
        assertEquals(Integer.valueOf(1), server.counts().get("form:message"));
    }
}
