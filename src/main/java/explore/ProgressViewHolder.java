/*
 * Footer row that shows a spinner while a page loads or a retry button after a failure, and
 * collapses to zero height in every other state.
 */
package explore;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.base.R;

public class ProgressViewHolder extends RecyclerView.ViewHolder {

    private View progressView;
    private View retryButton;

    public ProgressViewHolder(@NonNull View itemView) {
        super(itemView);

        retryButton = itemView.findViewById(R.id.retryBtn);
        progressView = itemView.findViewById(R.id.progressBar);
    }

    public void bind(ListStatus status, final StationsAdapter.ItemListener callback) {
        boolean isRunning = status != null && status.getStatus() == ListStatus.Status.RUNNING;
        boolean isFailed = status != null && status.getStatus() == ListStatus.Status.FAILED;
        // RUNNING and FAILED exclude each other, so this equals isFailed.
        boolean showRetry = !isRunning && isFailed;

        progressView.setVisibility(isRunning ? View.VISIBLE : View.GONE);
        retryButton.setVisibility(showRetry ? View.VISIBLE : View.GONE);
        retryButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onRetryClick();
            }
        });

        // 72 dp in pixels, e.g. 144 at density 2.0; otherwise 0, which hides the row.
        int itemHeight = !isRunning && !showRetry ? 0 : (int) (72 * itemView.getContext().getResources().getDisplayMetrics().density);
        int viewHeight = itemView.getMeasuredHeight();
        // Skips a relayout when the measured height already matches; a measured height of 0 always
        // falls through, so collapsing sets the params again.
        if (viewHeight != 0 && viewHeight == itemHeight) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Relies on layout params already being set, as they are when the view was inflated with
        // its parent.
        layoutParams.height = itemHeight;
        itemView.setLayoutParams(layoutParams);
    }
}
