/*
 * Binds a HintItem to a header row with an avatar. Each bind shows a placeholder logo and loads
 * the real avatar image from its URL. When the loader runs its callback, the placeholder becomes
 * invisible but keeps its space.
 */
package app.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.contextmenu.item.HintItem;
import app.image.ImageLoader;
import com.hv.galsarel.base.R;

public class PremiumUserHolder extends BaseHolder {

    private final TextView premiumHeader;
    private final ImageView userLogoReal;
    private final ImageView userLogo;

    public PremiumUserHolder(View itemView) {
        super(itemView);
        premiumHeader = itemView.findViewById(R.id.premiumHeader);
        userLogoReal = itemView.findViewById(R.id.userLogoReal);
        userLogo = itemView.findViewById(R.id.userLogo);
    }

    public void bind(HintItem hintItem) {
        // Reset to visible first, because a recycled row may have hidden it for an earlier item.
        userLogo.setVisibility(View.VISIBLE);
        premiumHeader.setText(hintItem.getHeaderText());
        // A null avatar URL clears the real image instead of loading.
        String userLogoUrl = hintItem.getAvatarUrl();
        if (userLogoUrl != null) {
            ImageLoader.get(rootView.getContext())
                    .loadAvatarIntoImageView(userLogoUrl, userLogoReal, () -> userLogo.setVisibility(View.INVISIBLE));
        } else {
            userLogoReal.setImageDrawable(null);
        }

        applyBackground(hintItem, rootView);
    }
}
