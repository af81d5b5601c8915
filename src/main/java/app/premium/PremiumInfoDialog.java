package app.premium;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.hv.galsarel.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the premium dialogs: the premium feature slides ("slide" is the one asked for; with
 * "single_slide" only that one, else all of them from it on), shown one at a time, and an action
 * button whose press the subclass handles.
 */
public abstract class PremiumInfoDialog extends DialogFragment {

    /**
     * One premium feature: 0 no ads, 1 themes, 2 shortcuts, 3 widgets, 4 icons, 5 car mode,
     * 6 home mode (the slide indices the callers pass).
     */
    public static class Slide {
        public final int type;
        public final int iconRes;
        public final int titleRes;

        Slide(int type, int iconRes, int titleRes) {
            this.type = type;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }
    }

    private static final int[] ICONS = {
            R.drawable.no_ads_icon_24dp, R.drawable.ic_palette, R.drawable.app_shortcut, R.drawable.ic_widgets,
            R.drawable.ic_rio_icon_modern, R.drawable.ic_car, R.drawable.ic_home_mode
    };
    private static final int[] TITLES = {
            com.hv.galsarel.translations.R.string.dialog_premium_no_ads_title_list,
            com.hv.galsarel.translations.R.string.dialog_premium_themes_title_list,
            com.hv.galsarel.translations.R.string.dialog_premium_shortcuts_title_list,
            com.hv.galsarel.translations.R.string.dialog_premium_widgets_title_list,
            com.hv.galsarel.translations.R.string.dialog_premium_icons_title_list,
            com.hv.galsarel.translations.R.string.dialog_premium_car_mode_title_list,
            com.hv.galsarel.translations.R.string.dialog_premium_home_mode_title_list
    };

    private final List<Slide> slides = new ArrayList<>();

    @NonNull
    public List<Slide> getSlides() {
        if (slides.isEmpty()) {
            Bundle args = getArguments();
            int first = args != null ? args.getInt("slide", 0) : 0;
            if (first < 0 || first >= TITLES.length) {
                first = 0;
            }
            boolean single = args != null && args.getBoolean("single_slide", false);
            for (int i = 0; i < TITLES.length; i++) {
                int type = (first + i) % TITLES.length;
                slides.add(new Slide(type, ICONS[type], TITLES[type]));
                if (single) {
                    break;
                }
            }
        }
        return slides;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_premium_info, container, false);
        Slide slide = getSlides().get(0);
        ((ImageView) root.findViewById(R.id.image)).setImageResource(slide.iconRes);
        ((TextView) root.findViewById(R.id.title)).setText(slide.titleRes);
        root.findViewById(R.id.actionButton).setOnClickListener(this::onActionClicked);
        setupContent(root);
        return root;
    }

    /**
     * Lets the subclass adjust the inflated dialog.
     */
    public abstract void setupContent(@NonNull View root);

    public abstract void onActionClicked(@NonNull View button);
}
