/*
 * Shows a purchase prompt whose title, message and button labels can come from a
 * Station.BuyConfig. newInstance copies the config's four strings into the fragment arguments, and
 * onCreateDialog reads them back, filling each missing one from string resources before building a
 * themed dialog. Pressing the positive button hands a purchase request to the host activity when
 * it is an ActivityBilling.
 */
package dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.ActivityBilling;

import app.base.ThemedDialogBuilder;

import app.remote2.Station;

public class PremiumDialogFragment extends VolumeKeyDialogFragment {

    public static PremiumDialogFragment newInstance(@Nullable Station.BuyConfig buyConfig) {
        Bundle args = new Bundle();
        // A null config leaves the bundle empty, so every text falls back to its resource default.
        if(buyConfig != null) {
            args.putString("title", buyConfig.title);
            args.putString("message", buyConfig.message);
            args.putString("close_button", buyConfig.close_button);
            args.putString("buy_button", buyConfig.buy_button);
        }

        PremiumDialogFragment fragment = new PremiumDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Rebuilt from the arguments on each call, so the texts survive the fragment being
        // recreated from its saved arguments.
        Station.BuyConfig buyConfig = new Station.BuyConfig();
        if(getArguments() != null) {
            buyConfig.title = getArguments().getString("title");
            buyConfig.message = getArguments().getString("message");
            buyConfig.close_button = getArguments().getString("close_button");
            buyConfig.buy_button = getArguments().getString("buy_button");
        }

        // The message is only passed through HtmlCompat.fromHtml when supplied. The default message string is
        // used as is.
        return new ThemedDialogBuilder(getActivity())
                        .title(buyConfig.title == null ? getResources().getString(com.hv.galsarel.translations.R.string.settings_premium_header) : buyConfig.title)
                        .positiveText(buyConfig.buy_button == null ? getResources().getString(com.hv.galsarel.translations.R.string.buy_new_button_buy) : buyConfig.buy_button)
                        .negativeText(buyConfig.close_button == null ? getResources().getString(com.hv.galsarel.translations.R.string.label_close) : buyConfig.close_button)
                        .content(buyConfig.message != null ? androidx.core.text.HtmlCompat.fromHtml(buyConfig.message, androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY) : getResources().getString(com.hv.galsarel.translations.R.string.buy_new_title))
                        .negativeColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.global_dialog_cancel))
                        .positiveColorRes(R.color.hr_red)
                        .onPositive((dialog1, which) -> {
                            // The press time is taken before the host check and passed with the
                            // "buy_dialog" source; when the host is not an ActivityBilling, the
                            // press only dismisses the dialog through autoDismiss.
                            final long startTime = System.currentTimeMillis();
                            if (getActivity() instanceof ActivityBilling) {
                                ((ActivityBilling) getActivity()).startPurchase("buy_dialog", startTime);
                            }
                        })
                        .autoDismiss(true)
                        .cancelable(true)
                        .canceledOnTouchOutside(true)
                        .build();

    }
}
