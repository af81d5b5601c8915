package app.holders;

import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A holder whose inner list keeps its scroll state across binds: restored when bound, saved when
 * unbound or recycled.
 */
public abstract class BaseStateHolder extends BaseViewHolder {

    public BaseStateHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Nullable
    public abstract Parcelable saveState();

    public abstract void restoreState();

    public abstract void persistState();

    public void onBind() {
        restoreState();
    }

    public void onUnbind() {
        persistState();
    }

    public void onRecycled() {
        persistState();
    }
}
