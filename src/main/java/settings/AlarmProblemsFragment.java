/*
 * Lists the settings that can stop alarms from firing on time and lets the user fix each one.
 * onCreateView inflates the layout, styles the toolbar and installs an empty SettingsAdapter;
 * onResume then calls refreshItems, which clears and rebuilds every row from the current system
 * state. Because the rebuild runs on each resume, coming back from a settings screen opened by a
 * row shows the updated permission state. Rows depend on the Android version: exact alarms from
 * 12, notifications from 13, full-screen intents from 14, and the autostart row shows only below
 * 12.
 */
package settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.hv.galsarel.proto.views.RecyclerViewHv;
import com.hv.galsarel.translations.R;

import app.settings.SettingsAdapter;
import app.fragments.BaseFragment;
import app.contextmenu.item.MenuItemType29;
import app.contextmenu.item.MenuItemType6;
import app.contextmenu.item.MenuItemType20;
import app.theme.ThemeHelper;
import app.cover.VariousHelper;

public class AlarmProblemsFragment extends BaseFragment
        implements SettingsAdapter.BindGate {

    private transient Toolbar toolbar;
    private transient SettingsAdapter adapter;
    private boolean batteryOptimized;
    private boolean autostartAllowed;
    private transient RecyclerViewHv recyclerView;

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Needs the adapter created in onCreateView; onResume runs after onCreateView in the fragment
     * lifecycle, so the call there finds it set. Row order is top divider, non-dismissible warning
     * card, section header, then each permission row followed by a divider, and the autostart row
     * last.
     */
    private void refreshItems() {
        autostartAllowed = VariousHelper.isNotIgnoringBatteryOptimizations(getActivity());
        batteryOptimized = VariousHelper.isBackgroundRestricted(getActivity());

        // True on Android 12 (API 31) or later; decides both whether the exact-alarm row is added
        // and whether AutostartItem hides itself.
        final boolean isSdkAtLeastS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
        // Clearing first keeps repeated resumes from stacking duplicate rows.
        adapter.clearItems();
        adapter.addItem(createTopDivider());

        adapter.addItem(new MenuItemType20() {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public boolean isVisible() {
                return true;
            }

            @Override
            public int getDefaultBodyRes() {
                return R.string.settings_alarm_problem_top_desc;
            }

            @Override
            public int getDefaultButtonTextRes() {
                return R.string.settings_advanced_warning_button;
            }

            @Override
            public int getDefaultCardTitleRes() {
                return R.string.settings_alarm_problem_top_title;
            }

            public boolean isDismissible() {
                return false;
            }
        });

        adapter.addItem(new MenuItemType6() {
            @Override
            public int getDefaultTitleRes() {
                return R.string.settings_header_bettery;
            }
        });
        final Activity context = getActivity();
        // getActivity returns null when the fragment is detached; then the version-gated rows are
        // skipped and only the card, header and autostart row are built.
        if (isSdkAtLeastS && context != null) {
            boolean canScheduleExactAlarm = true;
            if (isSdkAtLeastS) {
                canScheduleExactAlarm = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms();
            }
            // The permission state is read here and frozen into the item; the next resume builds a
            // new item with a fresh value.
            adapter.addItem(new AlarmPermissionItem(this, canScheduleExactAlarm, context));
            adapter.addItem(new MenuItemType29());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context != null) {
            // Grant state of the runtime notification permission, which exists from Android 13
            // (API 33).
            boolean areNotificationsEnabled = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            adapter.addItem(new NotificationPermissionItem(this, areNotificationsEnabled, context));
            adapter.addItem(new MenuItemType29());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                boolean canUseFullScreenIntent = notificationManager.canUseFullScreenIntent();
                // Added only when full-screen intents are not allowed, so on Android 14 the row
                // disappears once the user grants it and the list is rebuilt.
                if (!canUseFullScreenIntent) {
                    adapter.addItem(new FullScreenIntentItem(this, canUseFullScreenIntent, context, notificationManager));
                    adapter.addItem(new MenuItemType29());
                }
            }
        }
        // Always added; on Android 12 and later it hides itself through isVisible, using the flag
        // passed here.
        adapter.addItem(new AutostartItem(this, isSdkAtLeastS));


        // A single full refresh, since the rows were replaced wholesale rather than edited.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(com.hv.galsarel.base.R.layout.fragment_user_settings, container, false);
        toolbar = findToolbar(rootView);
        recyclerView = rootView.findViewById(com.hv.galsarel.base.R.id.recycler);
        recyclerView.setup();

        toolbar.setTitle(R.string.settings_alarm_problem_title);
        toolbar.setNavigationContentDescription(getResources().getString(R.string.label_back));
        toolbar.setNavigationIcon(ThemeHelper.getTintedDrawable(toolbar.getContext(), getNavigationIconRes(), getPrimaryColor()));
        // The toolbar back button finishes the hosting activity instead of popping this fragment.
        toolbar.setNavigationOnClickListener((view) -> {
            if(getActivity() != null) {
                getActivity().finish();
            }
        });
        toolbar.setContentInsetStartWithNavigation(0);

        View topDivider = rootView.findViewById(com.hv.galsarel.base.R.id.recyclerTopDivider);
        ThemeHelper.hideViewOnScroll(recyclerView, topDivider);

        ThemeHelper.applyToolbarStyle(toolbar);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // No item animator, so the full notifyDataSetChanged rebuild on each resume does not
        // animate rows.
        recyclerView.setItemAnimator(null);
        // This fragment is passed as the adapter's BindGate, answered by canBind below.
        recyclerView.setAdapter(adapter = new SettingsAdapter(getActivity(), this));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshItems();
    }

    @Override
    public boolean canBind() {
        // True only while the fragment is attached to its activity.
        return isAdded();
    }

}
