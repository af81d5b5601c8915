/*
 * Row shown in place of the favourites list when it has nothing to show. Title, body and button
 * text depend on the login state, which is read at each bind, so binding again after a login
 * changes the wording. The button is always visible and forwards taps to an optional retry
 * listener.
 */
package app.dash;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.base.R;

import app.user.UserManager;

public class PlaceholderHolder extends RecyclerView.ViewHolder {

    public interface OnRetryListener {
        void onRetry();
    }

    private final TextView titleView;
    private final TextView bodyView;
    private final Button button;

    /**
     * Private, so instances are built through create(), which inflates the matching layout.
     */
    private PlaceholderHolder(@NonNull View view, OnRetryListener listener) {
        super(view);
        titleView = itemView.findViewById(R.id.placeholderTitle);
        bodyView = itemView.findViewById(R.id.placeholderBody);
        button = itemView.findViewById(R.id.placeholderButtonClick);

        // With a null listener the button still shows but taps do nothing.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRetry();
            }
        });

        button.setVisibility(View.VISIBLE);
    }

    public static PlaceholderHolder create(@NonNull ViewGroup parent, OnRetryListener listener) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new PlaceholderHolder(
                inflater.inflate(R.layout.layout_fav_placeholder_full, parent, false),
                listener
        );
    }

    public void bind() {
        // Logged-in users get the empty-list wording and a browse label; others get the intro
        // wording and a login label.
        boolean isLogged = UserManager.getInstance().loadUserData(itemView.getContext()).isLoggedIn();

        titleView.setText(isLogged ? com.hv.galsarel.translations.R.string.fav_no_item_title : com.hv.galsarel.translations.R.string.label_fav_stations_header);
        bodyView.setText(isLogged ? com.hv.galsarel.translations.R.string.login_activity_success_text : com.hv.galsarel.translations.R.string.intro_activity_footer_text);
        button.setText(isLogged ? com.hv.galsarel.translations.R.string.fav_no_item_browse : com.hv.galsarel.translations.R.string.login_activity_next);
    }

}
