/*
 * Screen of four switches for promo and news notifications, one each for push and for mail, all
 * stored in Prefs. onCreateView builds the toolbar and the whole list once. Each switch is a
 * NotificationSwitchItem subclass that reads its state from Prefs through isChecked and writes
 * through setSettingOn when toggled, then sends analytics events if the fragment is attached.
 * Unlike the battery and Bluetooth screens, nothing is rebuilt on resume, because each switch
 * reads its state from Prefs when asked.
 */
package settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.proto.views.CheckableLinearLayout;
import com.hv.galsarel.proto.views.RecyclerViewHv;
import com.hv.galsarel.translations.R;

import events.AppInfoProperty;
import analytics.AnalyticsEvent;
import app.contextmenu.item.CheckableMenuItemA;
import app.contextmenu.item.MenuItemType29;
import app.contextmenu.item.MenuItemType10;
import app.fragments.BaseFragment;
import app.log.Logger;
import app.settings.SettingsAdapter;
import app.theme.ThemeHelper;

public class PushNotificationsFragment extends BaseFragment implements SettingsAdapter.BindGate {

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Set in onAttach; onCreateView uses its own local Prefs instance, taken from the inflater
     * context, instead.
     */
    transient private Prefs prefs;
    transient private Toolbar toolbar;
    transient private RecyclerViewHv recyclerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        prefs = Prefs.getInstance(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(com.hv.galsarel.base.R.layout.fragment_user_settings, container, false);
        toolbar = findToolbar(rootView);
        recyclerView = rootView.findViewById(com.hv.galsarel.base.R.id.recycler);
        recyclerView.setup();

        toolbar.setTitle(R.string.settings_push_notifications);
        toolbar.setNavigationContentDescription(getResources().getString(R.string.label_back));
        toolbar.setNavigationIcon(ThemeHelper.getTintedDrawable(toolbar.getContext(), getNavigationIconRes(), getPrimaryColor()));
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                // Back reports RESULT_CANCELED to the caller before finishing the activity.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });

        ThemeHelper.applyToolbarStyle(toolbar);
        ThemeHelper.hideViewOnScroll(recyclerView, rootView.findViewById(com.hv.galsarel.base.R.id.recyclerTopDivider));

        SettingsAdapter settingsAdapter = new SettingsAdapter(getActivity(), this);

        // This local hides the field of the same name, and the anonymous items below capture it.
        final Prefs prefs = Prefs.getInstance(inflater.getContext());
        // The order of addItem calls is the on-screen order: top divider, promo push and mail, a
        // section gap, then news push and mail.
        settingsAdapter.addItem(createTopDivider());
        // Each anonymous subclass only links isSettingOn and setSettingOn to one Prefs getter and
        // setter pair; the title comes from the constructor.
        settingsAdapter.addItem(new NotificationSwitchItem(this, R.string.settings_push_notifications_promo) {
            @Override
            public boolean isVisible() {
                return true;
            }

            @Override
            public boolean isSettingOn() {
                return prefs.isPushNotificationsPromo();
            }

            @Override
            public void setSettingOn(boolean on) {
                prefs.setPushNotificationsPromo(on);
            }
        });
        // A MenuItemType29 sits between the push switch and the mail switch of each group.
        settingsAdapter.addItem(new MenuItemType29());
        settingsAdapter.addItem(new NotificationSwitchItem(this, R.string.settings_mail_notifications_promo) {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public boolean isSettingOn() {
                return prefs.isMailNotificationsPromo();
            }

            @Override
            public void setSettingOn(boolean on) {
                prefs.setMailNotificationsPromo(on);
            }
        });

        settingsAdapter.addItem(new MenuItemType10());
        settingsAdapter.addItem(new NotificationSwitchItem(this, R.string.settings_push_notifications_news) {
            @Override
            public boolean isVisible() {
                return true;
            }

            @Override
            public boolean isSettingOn() {
                return prefs.isPushNotificationsNews();
            }

            @Override
            public void setSettingOn(boolean on) {
                prefs.setPushNotificationsNews(on);
            }
        });
        settingsAdapter.addItem(new MenuItemType29());
        settingsAdapter.addItem(new NotificationSwitchItem(this, R.string.settings_mail_notifications_news) {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public boolean isSettingOn() {
                return prefs.isMailNotificationsNews();
            }

            @Override
            public void setSettingOn(boolean on) {
                prefs.setMailNotificationsNews(on);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Animations are off, and the adapter is attached only after all items are added.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(settingsAdapter);


        return rootView;
    }

    @Override
    public boolean canBind() {
        // Rows may bind only while the fragment is attached.
        return isAdded();
    }

    /**
     * Base class for the switch rows. The checked state and its storage are left to isSettingOn
     * and setSettingOn, which each subclass ties to Prefs.
     */
    private static abstract class NotificationSwitchItem extends CheckableMenuItemA {

        /**
         * Used only on toggle, to check attachment and to get the activity for analytics.
         */
        private final BaseFragment fragment;
        private final int titleRes;

        public NotificationSwitchItem(BaseFragment fragment, int titleRes) {
            this.fragment = fragment;
            this.titleRes = titleRes;
        }

        @Override
        public int getTitleRes() {
            return titleRes;
        }

        @Override
        public CompoundButton.OnCheckedChangeListener getCheckListener(CheckableLinearLayout checkableLinearLayout) {
            // The setting is written first, even when the fragment is detached. The three
            // analytics calls run only while the fragment is attached and has an activity, so a
            // toggle after detach is still saved but not logged.
            return (buttonView, isChecked) -> {
                setSettingOn(isChecked);
                if (fragment.isAdded() && (fragment.getActivity() != null)) {
                    Logger.dispatchEvent(new AppInfoProperty(fragment.getActivity()));
                    Logger.dispatchMessage(new AnalyticsEvent("Push notifications"));
                    Logger.logEvent("App Force Flush Settings", "PUSH_NOTIFICATIONS");
                }
            };
        }

        @Override
        public boolean isChecked() {
            // The state is read from storage on each call rather than kept in the item.
            return isSettingOn();
        }

        public abstract boolean isSettingOn();

        public abstract void setSettingOn(boolean on);

    }

}
