/*
 * Full-screen placeholder row: bind shows the no-result panel with a retry button and picks its
 * title and body from the device's state. Missing network takes precedence, then a cellular block,
 * otherwise server-error text is shown.
 */
package explore;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.prefs.Prefs;

import app.cover.VariousHelper;

public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

    private final View progressBar;
    private final View noResultView;
    private final Button retryButton;
    private final TextView titleView;
    private final TextView bodyView;

    public PlaceholderViewHolder(@NonNull View itemView) {
        super(itemView);

        progressBar = itemView.findViewById(R.id.progressBar);
        noResultView = itemView.findViewById(R.id.no_result_scroll);
        retryButton = itemView.findViewById(R.id.placeholderButtonClick);
        titleView = itemView.findViewById(R.id.placeholderTitle);
        bodyView = itemView.findViewById(R.id.placeholderBody);
    }


    public void bind(ListStatus status, final StationsAdapter.ItemListener callback) {
        final boolean isRunning = status != null && status.getStatus() == ListStatus.Status.RUNNING;

        // The progress bar is always hidden in this holder.
        progressBar.setVisibility(View.GONE);
        noResultView.setVisibility(isRunning ? View.VISIBLE : View.GONE);
        // Only this second call takes effect: the panel shows unless the status is RUNNING, and a
        // null status counts as not running.
        noResultView.setVisibility(!isRunning ? View.VISIBLE : View.GONE);

        retryButton.setVisibility(View.VISIBLE);
        retryButton.setText(com.hv.galsarel.translations.R.string.label_retry);
        // Reassigned on every bind, so a recycled holder calls the current callback; a null
        // callback makes the button do nothing.
        retryButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onRetryClick();
            }
        });

        int title = com.hv.galsarel.translations.R.string.placeholder_error_server_title;
        int body = com.hv.galsarel.translations.R.string.placeholder_error_server_msg;
        // Checked first, so without a connection the cellular-block text is never shown.
        if (!VariousHelper.isNetworkConnected(progressBar.getContext())) {
            title = com.hv.galsarel.translations.R.string.placeholder_error_no_internet_title;
            body = com.hv.galsarel.translations.R.string.placeholder_error_no_internet_msg;
        } else if (Prefs.getInstance(progressBar.getContext()).isCellularBlocked()) {
            title = com.hv.galsarel.translations.R.string.placeholder_error_mobile_disabled_title;
            body = com.hv.galsarel.translations.R.string.placeholder_error_mobile_disabled_msg;
        }
        titleView.setText(title);
        bodyView.setText(body);
    }
}
