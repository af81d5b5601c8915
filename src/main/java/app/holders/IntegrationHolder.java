/*
 * Binds a DetailedItem to an integration row, showing the subtitle as the name and either the
 * footer or the title as the user text.
 */
package app.holders;

import android.view.View;
import android.widget.TextView;

import com.hv.galsarel.base.R;

import app.contextmenu.item.DetailedItem;

public class IntegrationHolder extends BaseHolder {

    public View integrationBox;
    public View logoutButton;
    public TextView userText;
    public TextView nameText;

    public IntegrationHolder(View view) {
        super(view);
        integrationBox = view.findViewById(R.id.integration_box);
        logoutButton = view.findViewById(R.id.integration_logout);
        userText = view.findViewById(R.id.integration_user);
        nameText = view.findViewById(R.id.integration_name);
    }

    public void bind(DetailedItem item) {
        String footer = item.getFooter();
        nameText.setText(item.getSubtitle());
        // The footer drives two things. With a null footer, the title is shown and the logout
        // button is GONE. With any footer, the footer is shown and the logout button is visible.
        userText.setText(footer == null ? item.getTitle() : footer);
        logoutButton.setVisibility(footer != null ? View.VISIBLE : View.GONE);

        applyBackground(item, rootView);
    }
}
