/*
 * Lets the user choose between a free mode, which depends on ad-personalization consent, and a
 * premium purchase, and decides how the screen can be left while consent is missing. onCreateView
 * wires the free and continue buttons, a hidden toolbar loading item and an empty adapter, and
 * presets selectedMode from the consent manager; onResume then calls refreshList, which rebuilds
 * the rows and button visibility from selectedMode and freeChosen. The option rows change those
 * fields and call refreshList again. The free button runs the consent flow or a terms dialog,
 * while continue starts a purchase reported to BillingCallback, and toolbar navigation and the
 * back response read Prefs flags when personalization is not allowed.
 */
package settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.settings.SettingsAdapter;
import app.fragments.BaseFragment;
import app.contextmenu.item.MenuItem2;
import app.contextmenu.item.MenuItemType10;
import app.contextmenu.item.MenuItemType39;
import app.theme.ThemeHelper;
import app.cover.ToastUtils;

import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.activities.StartActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.dialogs.m3.AppAcceptTermsDialog;
import com.hv.galsarel.proto.ActivityBilling;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.proto.views.RecyclerViewHv;

import java.util.ArrayList;
import java.util.List;

public class PersonalizationOrPremiumFragment extends BaseFragment implements SettingsAdapter.BindGate {

    private transient Toolbar toolbar;
    /**
     * Toolbar spinner shown while consent initializes or a purchase runs; onPurchaseFinished,
     * onVisibilityChanged and the consent callbacks hide it again.
     */
    private transient MenuItem loadingItem;
    private transient Button freeButton;
    private transient Button continueButton;
    private transient SettingsAdapter adapter;

    /**
     * 0 means no option is selected, 1 free, 2 premium; the option rows compare against it in
     * isChecked and refreshList picks button visibility from it.
     */
    transient int selectedMode = 0;
    /**
     * Starts false, so a mode of 1 preset from consent in onCreateView checks the free row without
     * showing its button until a row is tapped.
     */
    transient boolean freeChosen = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_settings_premium_or_free_type_b, container, false);
        // Only when hosted by StartActivity does the root view take the toolbar background color;
        // other hosts keep the layout's own background.
        if (getActivity() instanceof StartActivity) {
            rootView.setBackgroundColor(ThemeHelper.getToolbarBgColor(inflater.getContext()));
        }

        final PersonalizationOrPremiumFragment fragment = this;
        View.OnClickListener basicListener = v -> runPersonalizationAction();

        freeButton = rootView.findViewById(R.id.actionFreeButton);
        freeButton.setOnClickListener(basicListener);

        continueButton = rootView.findViewById(R.id.actionButton);
        continueButton.setText(com.hv.galsarel.translations.R.string.label_continue);
        continueButton.setOnClickListener(v -> {
            Activity activity = fragment.getActivity();
            // Nothing happens unless the host is an ActivityBilling. Disabling continue blocks
            // repeat purchases; only refreshList enables it again, while onPurchaseFinished just
            // hides the spinner.
            if (activity instanceof ActivityBilling) {
                fragment.loadingItem.setVisible(true);
                fragment.continueButton.setEnabled(false);
                ((ActivityBilling) activity).startPurchase(
                        new BillingCallback(fragment, activity),
                        "settings",
                        System.currentTimeMillis()
                );
            }
        });

        GalsarelApp app = getGalsarelApp();
        toolbar = findToolbar(rootView);
        toolbar.setTitle(" ");

        setupNavigation();

        // With no app, selectedMode keeps its current value, which is 0 on a fresh instance.
        if (app != null) {
            if (app.getConsentManager().isPersonalizationAllowed()) {
                selectedMode = 1;
            } else {
                selectedMode = 0;
            }
        }

        // The loading item starts hidden and is added to the toolbar menu on every onCreateView
        // call.
        loadingItem = toolbar.getMenu().add("Loading");
        loadingItem.setVisible(false);
        loadingItem.setActionView(R.layout.layout_toolbar_loading_new);
        loadingItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        ThemeHelper.applyToolbarStyle(toolbar);

        RecyclerViewHv recyclerView = rootView.findViewById(R.id.recycler);
        ThemeHelper.hideViewOnScroll(recyclerView, rootView.findViewById(R.id.recyclerTopDivider));
        recyclerView.setup();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(null);

        // The adapter starts empty; its rows arrive when onResume calls refreshList.
        adapter = new SettingsAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    /**
     * Requires the host to be an ActivityBilling, since both branches cast it. Returns without
     * effect when detached or when the app or activity is missing.
     */
    private void runPersonalizationAction() {
        if (!isAdded()) {
            return;
        }

        GalsarelApp app = getGalsarelApp();
        FragmentActivity activity = getActivity();
        if (app == null || activity == null) {
            return;
        }

        // With consent support, the spinner shows and the free button is disabled until the
        // consent manager reports back; the failure callback toasts, hides the spinner and
        // re-enables the button, while on the success path only a later refreshList enables it
        // again.
        if (app.getConsentManager().isConsentSupported()) {
            loadingItem.setVisible(true);
            freeButton.setEnabled(false);
            app.getConsentManager().attachActivity(getActivity());
            app.getConsentManager().initialize(() -> {

                // After the form closes, allowed personalization leaves the screen: StartActivity
                // continues startup and other hosts finish. Otherwise the mode is recomputed and
                // the force-block preference for the host decides; with value 1 a toast appears
                // and the list is rebuilt so the user stays here.
                app.getConsentManager().showConsentForm((ActivityBilling) activity, () -> {
                    if (app.getConsentManager().isPersonalizationAllowed()) {
                        if (getActivity() instanceof StartActivity) {
                            ((StartActivity) getActivity()).continueStartup();
                        } else {
                            activity.finish();
                        }
                    } else {
                        if (app.getConsentManager().isPersonalizationAllowed()) {
                            selectedMode = 1;
                        } else {
                            selectedMode = 0;
                        }
                        if (getActivity() instanceof StartActivity) {
                            if (Prefs.getInstance(activity).getConsentAppStartForceBlock() == 1) {
                                ToastUtils.showToast(activity, com.hv.galsarel.translations.R.string.toast_no_personalization, false);
                                refreshList();
                            } else {
                                ((StartActivity) getActivity()).continueStartup();
                            }
                        } else {
                            if (Prefs.getInstance(activity).getConsentPrivacyForceBlock() == 1) {
                                ToastUtils.showToast(activity, com.hv.galsarel.translations.R.string.toast_no_personalization, false);
                                refreshList();
                            } else if (app.getConsentManager().isPersonalizationAllowed()) {
                                activity.finish();
                            } else {
                                refreshList();
                            }
                        }
                    }
                    // Navigation is rebuilt after every form result because the icon and its
                    // action depend on the new consent state.
                    setupNavigation();
                });
                // Hides the spinner in the initialize success path itself, independent of the form
                // callback.
                loadingItem.setVisible(false);
            }, () -> {
                ToastUtils.showToast(activity, com.hv.galsarel.translations.R.string.user_choices_error_cmp_init, false);
                loadingItem.setVisible(false);
                freeButton.setEnabled(true);
            }, "UserSettingsPersonalizationOrPremiumFragment.ActionFree");
        } else {
            ActivityBilling billingActivity = (ActivityBilling) activity;
            // The tag lookup keeps repeat taps from stacking a second terms dialog while one is
            // showing.
            if (billingActivity.getSupportFragmentManager().findFragmentByTag("accept_terms") == null) {
                AppAcceptTermsDialog.newInstance().show(billingActivity.getSupportFragmentManager(), "accept_terms");
            }
        }
    }

    /**
     * In StartActivity the toolbar navigation is left untouched. When personalization is allowed
     * or there is no app, the icon is a plain back that finishes the host without setting a
     * result; otherwise consentPrivacyCloseButton 0 removes the icon and any other value shows one
     * that calls applyStartupChoice.
     */
    private void setupNavigation() {
        GalsarelApp app = getGalsarelApp();

        if (getActivity() instanceof StartActivity) {
            return;
        }

        if (app == null || app.getConsentManager().isPersonalizationAllowed()) {
            toolbar.setNavigationContentDescription(getResources().getString(com.hv.galsarel.translations.R.string.label_back));
            toolbar.setNavigationIcon(ThemeHelper.getTintedDrawable(
                    toolbar.getContext(),
                    getNavigationIconRes(),
                    getPrimaryColor()
            ));

            final PersonalizationOrPremiumFragment fragment = this;
            toolbar.setNavigationOnClickListener(view -> {
                if (fragment.getActivity() != null) {
                    fragment.getActivity().finish();
                }
            });
        } else {
            if (Prefs.getInstance(toolbar.getContext()).getConsentPrivacyCloseButton() == 0) {
                toolbar.setNavigationIcon(null);
            } else {
                toolbar.setNavigationContentDescription(getResources().getString(com.hv.galsarel.translations.R.string.label_back));
                toolbar.setNavigationIcon(ThemeHelper.getTintedDrawable(
                        toolbar.getContext(),
                        getNavigationIconRes(),
                        getPrimaryColor()
                ));

                final PersonalizationOrPremiumFragment fragment = this;
                // The preference is read again at click time, so a change after setup still
                // selects the action.
                toolbar.setNavigationOnClickListener(view -> fragment.applyStartupChoice(view.getContext()));
            }
        }
    }

    /**
     * Maps consentPrivacyCloseButton to the close action: 1 reruns the consent flow, 2 finishes
     * the host, and 0 or any other value does nothing.
     */
    private void applyStartupChoice(@NonNull Context context) {
        int consentPrivacyCloseButton = Prefs.getInstance(context).getConsentPrivacyCloseButton();
        switch (consentPrivacyCloseButton) {
            case 1:
                runPersonalizationAction();
                return;
            case 2:
                if (getActivity() != null) {
                    getActivity().finish();
                }
            case 0:
            default:
                // NO-OP
        }
    }

    /**
     * Answers from consentPrivacyBackButton only outside StartActivity and while personalization
     * is not allowed: 0 gives true, 1 starts the consent flow and gives true, 2 gives false, and
     * other values or the remaining cases defer to the base class.
     */
    @Override
    public boolean allowsReload() {
        if (getActivity() instanceof StartActivity) {
            return super.allowsReload();
        }

        GalsarelApp app = getGalsarelApp();
        if (app == null || app.getConsentManager().isPersonalizationAllowed()) {
            return super.allowsReload();
        }
        int consentPrivacyBackButton = Prefs.getInstance(app).getConsentPrivacyBackButton();
        switch (consentPrivacyBackButton) {
            case 0:
                return true;
            case 1:
                runPersonalizationAction();
                return true;
            case 2:
                return false;
            default:
                return super.allowsReload();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refreshList() {
        freeButton.setEnabled(true);
        continueButton.setEnabled(true);
        adapter.reset();

        List<MenuItem2> data = new ArrayList<>();
        if (getActivity() == null) {
            return;
        }

        // The free button only appears once the user has picked an option; premium always uses continue
        switch (selectedMode) {
            // Values outside 0 to 2 match no case and leave both buttons as they were.
            case 0:
                continueButton.setVisibility(View.GONE);
                freeButton.setVisibility(View.GONE);
                break;
            case 1:
                continueButton.setVisibility(View.GONE);
                if (freeChosen) {
                    freeButton.setVisibility(View.VISIBLE);
                } else {
                    freeButton.setVisibility(View.GONE);
                }
                break;
            case 2:
                continueButton.setVisibility(View.VISIBLE);
                freeButton.setVisibility(View.GONE);
                break;
        }

        // Rows are rebuilt in a fixed order of header, free option, two MenuItemType10 rows and
        // premium option; notifyDataSetChanged redraws all of them so both isChecked values are
        // read again.
        data.add(new MenuItemType39() {
            @Override
            public int getTitleRes() {
                return com.hv.galsarel.translations.R.string.settings_personalization_or_premium_title;
            }
        });
        data.add(new FreeOptionItem(this));
        data.add(new MenuItemType10());
        data.add(new MenuItemType10());
        data.add(new PremiumOptionItem(this));
        adapter.addItems(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPurchaseFinished() {
        super.onPurchaseFinished();
        // Only hides the spinner; continue stays disabled until the next refreshList, such as on
        // resume.
        loadingItem.setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    public boolean canBind() {
        return isAdded();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Hides the spinner on every visibility change, whether shown or hidden.
        loadingItem.setVisible(false);
    }

}
