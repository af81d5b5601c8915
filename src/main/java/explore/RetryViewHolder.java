/*
 * Row whose placeholder button forwards clicks to the RetryListener given at construction; a null
 * listener makes the click do nothing.
 */
package explore;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.base.R;

public class RetryViewHolder extends RecyclerView.ViewHolder {

    public RetryViewHolder(@NonNull View itemView, @Nullable final StationsAdapter.RetryListener retryListener) {
        super(itemView);

        View retryButton = itemView.findViewById(R.id.placeholderButtonClick);
        retryButton.setOnClickListener(view -> {
            if (retryListener != null) {
                retryListener.onPlaceholderButtonClick();
            }
        });
    }

    /**
     * Changes nothing; the listener bound in the constructor stays for the holder's whole life.
     */
    public void reset() {

    }
}
