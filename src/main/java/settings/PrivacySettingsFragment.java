/*
 * A screen that shows privacy options as a RecyclerView list, which rebuildList fills from the
 * item classes of this package. The list takes one of two shapes depending on whether the consent
 * manager needs its window. The consent layout holds terms, policy, resign or personalization
 * offers and support communication. The plain layout holds terms, policy, the ad switches and a
 * locked basic switch. Items read and write the package-visible fields consentEnabled, prefDefault
 * and reloadOnChange directly. onCreateView creates the adapter before the first rebuild and
 * registers the resign-dialog listener, whose pending refresh onResume completes.
 */
package settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.views.CheckableLinearLayout;
import com.hv.galsarel.proto.views.RecyclerViewHv;

import app.cover.ToastUtils;

import billing.store.BillingPrefsStore;

import dialog.VolumeKeyDialogFragment;

import app.contextmenu.item.MenuItemType10;
import app.contextmenu.item.MenuItemType20;
import app.contextmenu.item.MenuItemType28;
import app.contextmenu.item.CheckableMenuItemB;

import app.settings.SettingsAdapter;

import app.fragments.BaseFragment;

import app.log.Logger;

import app.theme.ThemeHelper;

import app.contextmenu.item.MenuItemType29;

public class PrivacySettingsFragment extends BaseFragment implements SettingsAdapter.BindGate {

    /**
     * When true, the support-communication switches also refresh providers and apply consent right
     * after saving; the host sets it through setReloadOnChange.
     */
    boolean reloadOnChange = false;
    /**
     * Fallback that Prefs returns for the personalized-ads and support-communication switches when
     * no value is stored.
     */
    boolean prefDefault = true;
    
    private transient RecyclerViewHv recyclerView;
    private SettingsAdapter adapter;

    private transient Toolbar toolbar;

    private String sourceTag;
    /**
     * Created lazily by isConsentAvailable once an activity exists, and transient like the view
     * fields.
     */
    private transient BillingPrefsStore consentHelper;

    /**
     * Set when the resign dialog starts the consent flow, so that the next onResume rebuilds the
     * list once.
     */
    private boolean pendingRefresh = false;
    /**
     * Gates the personalization and premium buttons. PersonalizationFreeItem clears it while its
     * flow runs, and the form callbacks and onResume set it back to true.
     */
    boolean consentEnabled = true;

    final boolean isConsentAvailable() {
        // Returns false before the fragment has an activity, because the helper cannot be created
        // without one; after that, the same instance is reused and its isReady answer is returned.
        if (getActivity() != null && consentHelper == null) {
            consentHelper = new BillingPrefsStore(getActivity());
        }
        return consentHelper != null && consentHelper.isReady();
    }

    /**
     * Clears the adapter, refills it from the current consent state and then notifies a full
     * change. It requires that onCreateView has already created the adapter, and items appear in
     * the order they are added.
     */
    @SuppressLint("NotifyDataSetChanged")
    final void rebuildList() {
        adapter.clearItems();

        final GalsarelApp app = getGalsarelApp();
        // Without an application object this is false, and the screen uses the plain layout.
        final boolean cmpEnabled = app != null && getGalsarelApp().getConsentManager().isCmpWindowNeeded();
        // Chooses between the two personalization offers when consent is not available. For
        // example, window needed and no consent gives PersonalizationFreeItem plus
        // PremiumInfoItem, while window needed with consent gives only PersonalizationPremiumItem.
        final boolean showPersonalizationResign = cmpEnabled && !getGalsarelApp().getConsentManager().hasConsent();

        // The top divider is always first.
        adapter.addItem(createTopDivider());
        if (cmpEnabled) {
            // Banner for the consent layout; it shares its title, body and button strings with the
            // plain-layout banner below.
            adapter.addItem(new MenuItemType20() {

                @Override
                public boolean isVisible() {
                    return true;
                }

                @Override
                public boolean isEnabled() {
                    return true;
                }

                public boolean isEmphasized() {
                    return false;
                }

                public boolean isCloseable() {
                    return false;
                }

                @Override
                public int getTitleRes() {
                    return R.string.settings_privacy_main_cmp_no_consent_title;
                }

                @Override
                public int getBodyRes() {
                    return R.string.settings_privacy_main_cmp_no_consent_text;
                }

                @Override
                public int getButtonTextRes() {
                    return R.string.settings_login;
                }

                @Override
                public View.OnClickListener getClickListener() {
                    return v -> {};
                }
            });
        } else {
            adapter.addItem(new MenuItemType20() {

                @Override
                public boolean isVisible() {
                    return true;
                }

                @Override
                public boolean isEnabled() {
                    return true;
                }

                public boolean isCloseable() {
                    return false;
                }

                @Override
                public int getTitleRes() {
                    return R.string.settings_privacy_main_cmp_no_consent_title;
                }

                @Override
                public int getBodyRes() {
                    return R.string.settings_privacy_main_cmp_no_consent_text;
                }

                @Override
                public int getButtonTextRes() {
                    return R.string.settings_login;
                }
            });
        }
        adapter.addItem(new MenuItemType10());
        adapter.addItem(new MenuItemType10());

        if (cmpEnabled) {
            adapter.addItem(new TermsOfServiceLinkItem(this));
            adapter.addItem(new MenuItemType29());
            adapter.addItem(new PrivacyPolicyConsentItem(this));
            // When consent is available, two MenuItemType10 entries take the place of the resign
            // row.
            if (!isConsentAvailable()) {
                adapter.addItem(new MenuItemType29());
                adapter.addItem(new PersonalizationResignItem(this));
            } else {
                adapter.addItem(new MenuItemType10());
                adapter.addItem(new MenuItemType10());
            }
            // Uses the same test as above, so the resign row and the personalization offers always
            // appear together.
            if (!isConsentAvailable()) {
                adapter.addItem(new MenuItemType10());
                adapter.addItem(new MenuItemType10());
                if (showPersonalizationResign) {
                    adapter.addItem(new PersonalizationFreeItem(this));
                    adapter.addItem(new MenuItemType10());
                    adapter.addItem(new MenuItemType10());
                    adapter.addItem(new PremiumInfoItem(this));
                    adapter.addItem(new MenuItemType10());
                    adapter.addItem(new MenuItemType10());
                } else {
                    adapter.addItem(new PersonalizationPremiumItem(this));
                    adapter.addItem(new MenuItemType10());
                    adapter.addItem(new MenuItemType10());
                }
            }
            adapter.addItem(new SupportCommunicationConsentItem(this));
            adapter.addItem(new MenuItemType10());
        } else {
            // Plain layout, used when no consent window is needed or when the application object
            // is missing.
            adapter.addItem(new TermsOfServiceItem(this));
            adapter.addItem(new MenuItemType29());
            adapter.addItem(new PrivacyPolicyLinkItem(this));
            // The personalized-ads section, with its header and the ad-providers row, appears only
            // when consent is not available.
            if (!isConsentAvailable()) {
                adapter.addItem(new MenuItemType28() {

                    @Override
                    public int getTitleRes() {
                        return R.string.settings_privacy_main_header;
                    }
                });
                adapter.addItem(new PersonalizedAdsItem(this));
                adapter.addItem(new MenuItemType29());
                adapter.addItem(new AdProvidersItem(this));
            }
            adapter.addItem(new MenuItemType28() {

                @Override
                public int getTitleRes() {
                    return R.string.settings_privacy_others_header;
                }
            });
            adapter.addItem(new SupportCommunicationItem(this, cmpEnabled));
            adapter.addItem(new MenuItemType29());
            // Basic-privacy row that reports itself as not item-enabled and always checked, with
            // its icon and subtitle taken from the fragment's theme and resources.
            adapter.addItem(new CheckableMenuItemB() {

                @Override
                public boolean isItemEnabled() {
                    return false;
                }

                @Override
                public boolean isVisible() {
                    return true;
                }

                public boolean isEmphasized() {
                    return false;
                }

                @Override
                public boolean isChecked() {
                    return true;
                }

                @Override
                public int getIconRes() {
                    return ThemeHelper.getThemeResourceId(getActivity(), R.attr.theme_ic_build_24dp);
                }

                @Override
                public CompoundButton.OnCheckedChangeListener getCheckListener(CheckableLinearLayout layout) {
                    // The basic switch always stays checked
                    return (buttonView, isChecked) -> layout.setChecked(true, true);
                }

                @Override
                public String getSubtitle() {
                    return getResources().getString(R.string.settings_privacy_basic_desc);
                }

                @Override
                public int getTitleRes() {
                    return R.string.settings_privacy_basic;
                }
            });
        }
        // A full refresh is used because the whole list was replaced, so no item positions carry
        // over.
        adapter.notifyDataSetChanged();
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Items read prefDefault each time they bind, so a change shows once the list is bound again.
     */
    public void setPrefDefault(boolean value) {
        this.prefDefault = value;
    }

    public void setReloadOnChange(boolean value) {
        this.reloadOnChange = value;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_settings, container, false);
        toolbar = findToolbar(rootView);
        recyclerView = rootView.findViewById(R.id.recycler);

        toolbar.setTitle(" ");
        toolbar.setNavigationContentDescription(getResources().getString(R.string.label_back));
        toolbar.setNavigationIcon(ThemeHelper.getTintedDrawable(toolbar.getContext(), getNavigationIconRes(), getPrimaryColor()));
        // Back navigation finishes the host with RESULT_CANCELED, whatever was changed on the
        // screen.
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });
        ThemeHelper.applyToolbarStyle(toolbar);

        ThemeHelper.hideViewOnScroll(recyclerView, rootView.findViewById(R.id.recyclerTopDivider));

        recyclerView.setup();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Item animations are turned off, so the full rebuilds swap rows without animating.
        recyclerView.setItemAnimator(null);
        // The fragment passes itself as the BindGate, so the adapter can consult canBind.
        adapter = new SettingsAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);

        // Listens for the resign dialog's result under "request_dialog_resign"; onDestroyView
        // removes the listener with the same key.
        VolumeKeyDialogFragment.showFragmentFromFragment(this, "request_dialog_resign", (requestKey, bundle) -> {
            // Acts only when key_resign is present and false; any other result leaves the screen
            // unchanged.
            if (bundle.containsKey("key_resign") && !bundle.getBoolean("key_resign", true)) {
                if (!isAdded() || getActivity() == null || getGalsarelApp() == null) {
                    return;
                }
                // Makes the next onResume rebuild the list, in addition to the rebuild in the form
                // callback.
                pendingRefresh = true;
                final GalsarelApp app = getGalsarelApp();
                app.getConsentManager().attachActivity(getActivity());
                app.getConsentManager().initialize(() -> {
                    getGalsarelApp().getConsentManager().showConsentForm(getActivity(), () -> {
                        consentEnabled = true;
                        rebuildList();
                        if (app.getConsentManager().hasConsent()) {
                            final Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        } else {
                            ToastUtils.showToast(app, R.string.toast_no_personalization, false);
                        }
                    });
                }, () -> ToastUtils.showToast(getGalsarelApp(), R.string.user_choices_error_cmp_init, false), "UserPrivacy.onClick");
            }
        });

        rebuildList();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the resign listener before the view goes away, using the key registered in
        // onCreateView.
        VolumeKeyDialogFragment.popBackStackFromFragment(this, "request_dialog_resign");
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Logged on every pause, whether or not a setting changed.
        Logger.logMessage("Flush Settings");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the personalization buttons on every resume, which also undoes the disable
        // left by a failed consent initialization.
        consentEnabled = true;
        if (pendingRefresh) {
            // Cleared before rebuilding, so that a later resume does not rebuild again.
            pendingRefresh = false;
            rebuildList();
        }
    }

    @Override
    public boolean canBind() {
        // Rows bind only while the fragment is added, since items read its activity and resources.
        return isAdded();
    }
}
