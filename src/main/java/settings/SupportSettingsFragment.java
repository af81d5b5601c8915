/*
 * Builds a support settings screen: a toolbar with a hidden loading indicator and a fixed list of
 * rows. The rows open the config assistant, restore purchases (only when billing is available),
 * sound problems, SettingsAAActivity, reset to defaults and contact us. A reset runs in two parts.
 * ResetSettingsItem shows an InfoDialog with request key "message_settings" and result key
 * "RESET_SETTINGS". The result listener registered in onCreateView under that same request key
 * then clears prefs and data and reapplies the theme. Restore purchases shows the loading item
 * until the billing callback arrives.
 */
package settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.activities.settings.SettingsAAActivity;
import com.hv.galsarel.activities.settings.SettingsAlarmsActivity;
import com.hv.galsarel.activities.settings.SettingsSoundProblemsActivity;
import com.hv.galsarel.proto.ActivityBilling;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.proto.views.RecyclerViewHv;
import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType27;
import app.contextmenu.item.MenuItemType29;
import app.contextmenu.item.MenuItemType7;
import app.cover.ToastUtils;
import app.cover.VariousHelper;
import api.UserConfigManager;
import app.dialogs.InfoDialog;
import app.fragments.BaseFragment;
import app.settings.SettingsAdapter;
import app.theme.ThemeHelper;

import dialog.VolumeKeyDialogFragment;

import logging2.Logger;

public class SupportSettingsFragment extends BaseFragment implements SettingsAdapter.BindGate {

	private transient Toolbar toolbar;
	private transient RecyclerViewHv recycler;
	@Override
	public Toolbar getToolbar() {
		return toolbar;
	}

	/**
	 * Toolbar action that shows a loading layout. It is visible only while a restore-purchases
	 * request is pending, and it is hidden when the callback arrives or visibility changes.
	 */
	transient MenuItem loadingMenuItem;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(com.hv.galsarel.base.R.layout.fragment_user_settings, container, false);

		toolbar = findToolbar(rootView);
		recycler = rootView.findViewById(com.hv.galsarel.base.R.id.recycler);
		recycler.setup();

		toolbar.setTitle(R.string.settings_more_support);
		toolbar.setNavigationContentDescription(getResources().getString(R.string.label_back));
		toolbar.setNavigationIcon(ThemeHelper.getTintedDrawable(toolbar.getContext(), getNavigationIconRes(), getPrimaryColor()));
		toolbar.setNavigationOnClickListener(v -> {
			if (getActivity() != null) {
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().finish();
			}
		});
		ThemeHelper.applyToolbarStyle(toolbar);

		// The "Loading" text is only the item's label; what shows on screen is the action view set
		// below.
		loadingMenuItem = toolbar.getMenu().add("Loading");
		loadingMenuItem.setVisible(false);
		loadingMenuItem.setActionView(com.hv.galsarel.base.R.layout.layout_webview_loading);
		loadingMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		ThemeHelper.hideViewOnScroll(recycler, rootView.findViewById(com.hv.galsarel.base.R.id.recyclerTopDivider));

		// The request key must match setRequestKey in ResetSettingsItem. The reset runs only when
		// the result holds RESET_SETTINGS set to true; any other result does nothing.
		VolumeKeyDialogFragment.showFragmentFromFragment(this, "message_settings", (requestKey, result) -> {
			if (result.containsKey("RESET_SETTINGS")
					&& result.getBoolean("RESET_SETTINGS", false)) {
				// Prefs are cleared and the player gets the reset command before the activity
				// check, so both happen even when getActivity() is null.
				Prefs.getInstance(inflater.getContext()).clearAllFlags();
				getPlayerManager().sendCommand("reset_settings");
				if (getActivity() != null) {
					ThemeHelper.applyActivityTheme(getActivity());
					int statusColor = ThemeHelper.getToolbarBgColor(getActivity());
					getActivity().getWindow().setStatusBarColor(statusColor);
					((GalsarelApp) getActivity().getApplication()).getDataManager().clearAll();
					UserConfigManager.get().executeIfNotInProgress(getActivity(), true, ((GalsarelApp) getActivity().getApplication()).getQueueManager());
					// Night mode is applied before the view theming so the colours read by the
					// following calls match the new mode.
					ThemeHelper.applyNightMode(getActivity());
					ThemeHelper.applyThemeToView(getActivity(), getActivity().getWindow().getDecorView());
					ThemeHelper.applyViewTheme(toolbar, getActivity());
					ThemeHelper.applyToolbarStyleWithContext(toolbar, getActivity());
					rootView.setBackgroundColor(ThemeHelper.getToolbarBgColor(getActivity()));
					toolbar.setBackgroundColor(ThemeHelper.getToolbarBgColor(getActivity()));
				}
				// Runs whether or not an activity was present.
				refreshToolbarTheme();
			}
		});

		SettingsAdapter adapter = new SettingsAdapter(getActivity(), this);
		adapter.addItem(createTopDivider());
		// Decided once when the view is created: the activity must implement ActivityBilling and
		// report billing as available.
		boolean restorePurchasesSupported = getActivity() instanceof ActivityBilling && ((ActivityBilling) getActivity()).isBillingAvailable();
		adapter.addItem(new ConfigAssistantItem(this));
		adapter.addItem(new MenuItemType27());
		// The restore row and its following MenuItemType27 row are added or skipped together.
		if (restorePurchasesSupported) {
			adapter.addItem(new RestorePurchasesItem(this));
			adapter.addItem(new MenuItemType27());
		}
		adapter.addItem(new SoundProblemsItem(this));
		adapter.addItem(new MenuItemType29());
		adapter.addItem(new AaProblemsItem(this));
		adapter.addItem(new MenuItemType29());
		adapter.addItem(new ResetSettingsItem(this));
		adapter.addItem(new MenuItemType27());
		adapter.addItem(new ContactUsItem(this));

		recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
		recycler.setItemAnimator(null);
		recycler.setAdapter(adapter);

		return rootView;
	}

	@Override
	public boolean canBind() {
		return isAdded();
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		// Clears the loading indicator on any visibility change, even if a restore is still
		// pending.
		loadingMenuItem.setVisible(false);
	}

	/**
	 * The fragment argument is not stored; each row reaches the fragment through its enclosing
	 * instance.
	 */
	class ConfigAssistantItem extends MenuItemType7 {
		ConfigAssistantItem(SupportSettingsFragment fragment) {
			super();
		}
		@Override
		public boolean isVisible() {
			return true;
		}
		@Override
		public boolean isEnabled() {
			return true;
		}
		@Override
		public View.OnClickListener getClickListener() {
			return (v) -> {
				if (!isAdded() || getActivity() == null) return;
				SettingsAlarmsActivity.launch(getActivity());
			};
		}
		@Override
		public int getDefaultTitleRes() {
			return R.string.settings_config_assistant;
		}
		@Override
		public String getSummaryText() {
			return getResources().getString(R.string.settings_config_assistant_desc);
		}

	}

	class RestorePurchasesItem extends MenuItemType7 {
		RestorePurchasesItem(SupportSettingsFragment fragment) {
			super();
		}
		@Override
		public boolean isRightIndicatorVisible() {
			return false;
		}

		@Override
		public boolean isVisible() {
			return true;
		}
		@Override
		public boolean isEnabled() {
			return true;
		}
		@Override
		public View.OnClickListener getClickListener() {
			return (v) -> {
				// Billing support is checked again at click time, because the activity may have
				// changed since the row was built.
				if (!isAdded() || !(getActivity() instanceof ActivityBilling)) return;
				loadingMenuItem.setVisible(true);
				final ActivityBilling activity = getActivity() instanceof ActivityBilling ? (ActivityBilling) getActivity() : null;
				if (activity != null) {
					// The callback may run after the fragment is detached, so it only updates the
					// UI while isAdded is true.
					activity.restorePurchases("support", System.currentTimeMillis(), (status, message) -> {
						Logger.log("Option.restorePurchases: status=" + status + ", message=" + message);
						if (isAdded()) {
							loadingMenuItem.setVisible(false);

							String resultMessage;
							// A status of 0 counts as success. Any other status shows the
							// callback's message, or a default error string when that message is
							// null. Example: status 1 with a null message shows
							// settings_toast_purchases_restore_error.
							if (status == 0) {
								resultMessage = getResources().getString(R.string.settings_toast_purchases_restored);
							} else {
								if (message == null) {
									message = getResources().getString(R.string.settings_toast_purchases_restore_error);
								}
								resultMessage = message;
							}

							// The toast uses the application context and is shown long.
							ToastUtils.showToast(activity.getApplicationContext(), resultMessage, true);
							// Purchases are refreshed after every outcome, success or error.
							activity.refreshPurchases();
						}
					});
				}
			};
		}
		@Override
		public int getDefaultTitleRes() {
			return R.string.settings_restore_purchases;
		}
		@Override
		public String getSummaryText() {
			return getResources().getString(R.string.settings_restore_purchases_desc);
		}
	}

	class SoundProblemsItem extends MenuItemType7 {
		SoundProblemsItem(SupportSettingsFragment fragment) {
			super();
		}
		@Override
		public boolean isEnabled() {
			return true;
		}
		@Override
		public View.OnClickListener getClickListener() {
			return (v) -> {
				if (!isAdded() || getActivity() == null) return;
				SettingsSoundProblemsActivity.start(getActivity());
			};
		}
		@Override
		public int getDefaultTitleRes() {
			return R.string.settings_sound_advanced;
		}
		@Override
		public String getSummaryText() {
			return getResources().getString(R.string.settings_sound_advanced_desc);
		}
	}

	class AaProblemsItem extends MenuItemType7 {
		AaProblemsItem(SupportSettingsFragment fragment) {
			super();
		}
		@Override
		public View.OnClickListener getClickListener() {
			return (v) -> {
				if (!isAdded() || getActivity() == null) return;
				SettingsAAActivity.launch(getActivity());
			};
		}
		@Override
		public int getDefaultTitleRes() {
			return R.string.settings_aa_problems;
		}
		@Override
		public String getSummaryText() {
			return getResources().getString(R.string.settings_aa_problems_desc);
		}
	}

	class ResetSettingsItem extends MenuItemType7 {
		ResetSettingsItem(SupportSettingsFragment fragment) {
			super();
		}
		@Override
		public boolean isVisible() {
			return true;
		}
		@Override
		public View.OnClickListener getClickListener() {
			// The dialog only posts a result under "message_settings"; the reset itself runs in
			// the listener registered in onCreateView. The dialog is shown on the parent fragment
			// manager with tag "message_dlg_3".
			return (v) -> new InfoDialog.InfoDialogBuilder()
					.setStyle(com.hv.galsarel.base.R.style.AppCentered_MaterialAlertDialog)
					.setIcon(com.hv.galsarel.base.R.drawable.ic_baseline_settings_backup_restore)
					.setTitle(R.string.settings_reset_to_default_dialog)
					.setMessage(R.string.settings_reset_to_default_dialog_desc)
					.setOkButton(R.string.settings_reset_to_default_dialog_ok)
					.setResultKey("RESET_SETTINGS")
					.setRequestKey("message_settings")
					.show(getParentFragmentManager(), "message_dlg_3");
		}
		@Override
		public int getDefaultTitleRes() {
			return R.string.settings_reset_to_default;
		}
		@Override
		public String getSummaryText() {
			return getResources().getString(R.string.settings_reset_to_default_desc);
		}
	}

	class ContactUsItem extends MenuItemType7 {
		ContactUsItem(SupportSettingsFragment fragment) {
			super();
		}
		@Override
		public boolean isVisible() {
			return true;
		}
		@Override
		public boolean isEnabled() {
			return true;
		}
		@Override
		public View.OnClickListener getClickListener() {
			return (v) -> {
				if (!isAdded() || getActivity() == null) return;
				// refreshTheme runs before the support email is prepared.
				refreshTheme();
				VariousHelper.sendSupportInfoEmail(getActivity());
			};
		}
		@Override
		public int getDefaultTitleRes() {
			return R.string.settings_contact_us;
		}
		@Override
		public String getSummaryText() {
			return getResources().getString(R.string.settings_send_feedback_info_item);
		}
	}
}
