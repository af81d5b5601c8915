/*
 * Builds a settings screen that lists bonded Bluetooth devices, each with an auto-start toggle,
 * plus a toggle for auto-play when a headset connects. onCreateView sets up the toolbar and a
 * RecyclerViewHv backed by a SettingsAdapter. It also checks on a background thread whether the
 * system Bluetooth settings screen can be opened, then adds a toolbar action on the main thread.
 * refreshDeviceList rebuilds every row on each onResume. On API 31 and later it also runs whenever
 * an adapter state-change broadcast arrives between onStart and onStop. On API 31 and later
 * without BLUETOOTH_CONNECT, a permission placeholder covers the list.
 */
package settings;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bugsnag.android.Severity;
import com.hv.galsarel.managers.BluetoothAppManager;
import com.hv.galsarel.managers.HeadsetAppManager;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.proto.views.CheckableLinearLayout;
import com.hv.galsarel.proto.views.RecyclerViewHv;
import com.hv.galsarel.translations.R;

import app.contextmenu.item.CheckableMenuItemA;
import app.contextmenu.item.MenuItemType20;
import app.contextmenu.item.MenuItemType27;
import app.contextmenu.item.MenuItemType29;
import app.cover.IntentResolver;
import app.cover.ThreadUtils;
import app.cover.ToastUtils;
import app.cover.VariousHelper;
import app.fragments.BaseFragment;
import app.playback.BluetoothUtil;
import app.playback.MediaIntents;
import app.settings.SettingsAdapter;
import app.theme.ThemeHelper;

import java.util.Iterator;
import java.util.Set;

import logging2.Logger;
import util.log.LogHelper;

public class BluetoothSettingsFragment extends BaseFragment implements SettingsAdapter.BindGate {

	private final LogHelper.TagBuilder logger = LogHelper.create("UserSettingsBluetooth");
	private transient Toolbar toolbar;
	private transient RecyclerViewHv recycler;
	private transient SettingsAdapter adapter;
	/**
	 * Registered in onStart only on API 31 and later, and unregistered and nulled in onStop; null
	 * means no receiver is registered.
	 */
	private transient BroadcastReceiver stateReceiver;
	/**
	 * Non-null only while the permission placeholder is attached to rootView; removePlaceholder
	 * detaches it and resets this to null.
	 */
	private transient View placeholderView;

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(com.hv.galsarel.base.R.layout.fragment_user_settings, container, false);

		toolbar = findToolbar(rootView);
		recycler = rootView.findViewById(com.hv.galsarel.base.R.id.recycler);

		toolbar.setTitle(R.string.settings_bluetooth_devices);
		toolbar.setNavigationContentDescription(getResources().getString(R.string.label_back));
		toolbar.setNavigationIcon(ThemeHelper.getTintedDrawable(toolbar.getContext(), getNavigationIconRes(), getPrimaryColor()));
		toolbar.setNavigationOnClickListener(v -> {
			if (getActivity() != null) {
				getActivity().finish();
			}
		});
		ThemeHelper.applyToolbarStyle(toolbar);

		// Intent resolution runs off the main thread; the result is applied through a main-looper
		// Handler because toolbar menus must be changed on the UI thread. Both branches add the
		// same item and differ only in what a click does.
		ThreadUtils.executeInBackground(() -> {
					final Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
					if (getActivity() != null) {
						Handler handler = new Handler(Looper.getMainLooper());
						if (IntentResolver.canResolve(getActivity(), intent, false)) {
							handler.post(() -> {
								// The fragment may be detached, or its views gone, by the time the
								// posted task runs, so both are checked before touching the menu.
								if (isAdded() && getActivity() != null) {
									if (toolbar != null) {
										toolbar.getMenu().add(R.string.settings_bluetooth_devices_details_settings_button)
												.setIcon(ThemeHelper.getPrimaryTintedDrawableFor(getActivity(), com.hv.galsarel.base.R.drawable.ic_bluetooth_black_24dp))
												.setOnMenuItemClickListener(item -> {
													// startActivity can still throw even though the
													// intent resolved; in that case the general system
													// settings screen opens instead.
													try {
														startActivity(intent);
													} catch (Exception ignored) {
														VariousHelper.openSystemSettings(getActivity());
													}
													// Returning false leaves the click unconsumed, so
													// normal menu handling still continues.
													return false;
												})
												.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
										// Toolbar styling is applied again after the item is added
										// so that the new action is covered too.
										ThemeHelper.applyToolbarStyle(toolbar);
									}
								}
							});
						} else {
							handler.post(() -> {
								if (isAdded() && getActivity() != null) {
									if (toolbar != null) {
										toolbar.getMenu().add(R.string.settings_bluetooth_devices_details_settings_button)
												.setIcon(ThemeHelper.getPrimaryTintedDrawableFor(getActivity(), com.hv.galsarel.base.R.drawable.ic_bluetooth_black_24dp))
												.setOnMenuItemClickListener(item -> {
													VariousHelper.openSystemSettings(getActivity());
													return false;
												})
												.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
										ThemeHelper.applyToolbarStyle(toolbar);
									}
								}
							});
						}
					}
				});

		ThemeHelper.hideViewOnScroll(recycler, rootView.findViewById(com.hv.galsarel.base.R.id.recyclerTopDivider));

		recycler.setup();
		recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
		// The list is rebuilt and fully notified on every refresh, so change animations are turned
		// off.
		recycler.setItemAnimator(null);
		// The adapter asks this fragment through BindGate whether it may bind; canBind answers
		// with isAdded.
		adapter = new SettingsAdapter(getActivity(), this);
		recycler.setAdapter(adapter);

		return rootView;
	}

	/**
	 * Detaches the placeholder only when one exists. It makes the recycler visible in every case,
	 * so it can be called repeatedly without side effects.
	 */
	private void removePlaceholder() {
		if (rootView != null && placeholderView != null) {
			((ViewGroup) rootView).removeView(placeholderView);
			placeholderView = null;
		}
		if (recycler != null) {
			recycler.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Works in two stages: a permission gate that shows or removes the placeholder, then a full
	 * rebuild of the adapter rows. The rebuild also runs while the placeholder hides the list.
	 */
	public void refreshDeviceList() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			final Activity activity = getActivity();
			if (activity != null) {

				// At click time: if permission is still denied and no rationale is due, the
				// permission is requested with request code 2. If a rationale is due, the app
				// details settings screen opens and a toast is shown. If permission was granted in
				// the meantime, only the placeholder is removed.
				View.OnClickListener onAllowListener = (v) -> {
					if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT)
							== PackageManager.PERMISSION_DENIED) {
						if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
								Manifest.permission.BLUETOOTH_CONNECT)) {
							ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 2);
							refreshTheme();
						} else {
							try {
								Intent i = new Intent();
								i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								i.addCategory(Intent.CATEGORY_DEFAULT);
								// The package: URI points the details screen at this app.
								i.setData(Uri.parse("package:" + getActivity().getPackageName()));
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(i);
								refreshTheme();
							} catch (Exception e) {
								// On failure the error is logged at INFO severity and the general
								// system settings screen opens.
								Logger.logError(e, Severity.INFO);
								VariousHelper.openSystemSettings(getActivity());
								refreshTheme();
							}
							ToastUtils.showToast(activity, R.string.bluetooth_conect_permission_not_rationale, false);
						}
					} else {
						removePlaceholder();
					}
				};

				// The permission is checked again on every refresh, so returning from settings
				// with the permission granted removes the overlay on the next onResume.
				if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) ==
						PackageManager.PERMISSION_DENIED) {

					// Any earlier placeholder is removed first, so repeated refreshes never stack
					// two overlays.
					removePlaceholder();
					recycler.setVisibility(View.GONE);
					// rootView is passed only for layout params, with attachToRoot false. The view
					// is added explicitly once its text and button are set up.
					placeholderView = LayoutInflater.from(activity).inflate(com.hv.galsarel.base.R.layout.layout_list_placeholder_scrolled, (ViewGroup) rootView, false);
					placeholderView.setBackgroundColor(ThemeHelper.getSurfaceColor(activity));
					((TextView) placeholderView.findViewById(com.hv.galsarel.base.R.id.placeholderTitle)).setText(R.string.bt_connect_permission_dialog_title);
					((TextView) placeholderView.findViewById(com.hv.galsarel.base.R.id.placeholderBody)).setText(R.string.bt_connect_permission_dialog_text);
					Button placeholderAllowButton = placeholderView.findViewById(com.hv.galsarel.base.R.id.placeholderButtonClick);
					placeholderAllowButton.setText(R.string.label_allow);
					placeholderAllowButton.setVisibility(View.VISIBLE);
					placeholderAllowButton.setOnClickListener(onAllowListener);
					((ViewGroup) rootView).addView(placeholderView);

				} else {
					removePlaceholder();
				}
			}
		} else {
			removePlaceholder();
		}

		// A null manager leaves bluetoothAvailable false, so only the header rows and the headset
		// row are built.
		BluetoothAppManager manager = getBluetoothManager();
		if (manager != null) {
			manager.autoStartBondedDevices();
		}

		// Clears the previous rows so each refresh builds the list from scratch.
		adapter.reset();
		adapter.addItem(createTopDivider());

		adapter.addItem(new MenuItemType20() {
			@Override
			public boolean isVisible() {
				return true;
			}

			@Override
			public int getDefaultCardTitleRes() {
				return R.string.settings_bluetooth_devices_top_title;
			}

			@Override
			public int getDefaultButtonTextRes() {
				return 0;
			}

			@Override
			public int getDefaultBodyRes() {
				return R.string.settings_bluetooth_devices_top_desc;
			}

			@Override
			public boolean isButtonVisible() {
				return false;
			}

			@Override
			public boolean isEnabled() {
				return true;
			}
		});
		adapter.addItem(new MenuItemType27());
		// True only when a manager exists and reports Bluetooth as enabled; HeadsetItem gets this
		// value as a snapshot taken at refresh time.
		boolean bluetoothAvailable = manager != null && manager.isBluetoothEnabled();
		adapter.addItem(new HeadsetItem(this, bluetoothAvailable));

		if (bluetoothAvailable) {
			// get device list
			final BluetoothAppManager bluetoothManager = getBluetoothManager();
			if (bluetoothManager != null) {
				final Set<BluetoothDevice> devices = bluetoothManager.getBondedDevices();

				// A null or empty bonded set, or a detached fragment, leaves only the header rows.
				if (devices != null && devices.size() > 0 && getActivity() != null) {
					final BluetoothAppManager deviceManager = getBluetoothManager();
					if (deviceManager != null) {
						int devicesNumber = 0;

						final Iterator<BluetoothDevice> iterator = devices.iterator();
						while (iterator.hasNext()) {
							final BluetoothDevice device = iterator.next();

							// Null devices and devices whose class name
							// BluetoothUtil.isNameAllowed rejects get no rows. Each accepted
							// device gets a MenuItemType29 row followed by its checkable row.
							if (device != null && BluetoothUtil.isNameAllowed(BluetoothUtil.getDeviceClassName(device))) {
								adapter.addItem(new MenuItemType29());

								// devicesNumber counts every device iterated, skipped ones
								// included, so this is true only for the set's last device.
								// Example: with 3 bonded devices, size - 1 is 2, so only the third
								// device (devicesNumber 2) gets true. If that device is filtered
								// out, no row gets true.
								final boolean lastItem = devicesNumber >= devices.size() - 1;
								adapter.addItem(new CheckableMenuItemA() {
									@Override
									public String getSubtitle() {
										return device.getAddress();
									}

									@Override
									public String getTitleText() {
										return MediaIntents.getDeviceAlias(device);
									}

									@Override
									public boolean isItemEnabled() {
										return lastItem;
									}

									@Override
									public boolean isChecked() {
										// Read from the manager each time the row binds, keyed by
										// the device's address.
										return deviceManager.isAutoStartDevice(device.getAddress());
									}

									@Override
									public CompoundButton.OnCheckedChangeListener getCheckListener(CheckableLinearLayout nameView) {
										// Writes the auto-start flag for this device's address
										// whenever the toggle changes.
										return (buttonView, isChecked) ->
												deviceManager.setAutoStartDevice(device.getAddress(), isChecked);
									}
								});
							}
							// Incremented outside the filter on purpose, so lastItem compares
							// positions in the full bonded set.
							devicesNumber++;
						}
					}
				}
			}
		}
		// A single full notify after the rebuild; no per-item change events are sent.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshDeviceList();
	}

	@Override
	public void onStart() {
		super.onStart();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (getActivity() == null) return;
			// Fires on Bluetooth adapter on/off transitions and reruns the whole refresh.
			stateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					refreshDeviceList();
				}
			};
			// Registered on the activity, so onStop must unregister it from that same activity.
			getActivity().registerReceiver(
					stateReceiver,
					new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		}
	}

	@Override
	public void onStop() {
		// Unregisters only when onStart registered a receiver; nulling it afterwards prevents a
		// second unregister.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && getActivity() != null && stateReceiver != null) {
			getActivity().unregisterReceiver(stateReceiver);
			stateReceiver = null;
		}
		super.onStop();
	}

	@Override
	public boolean canBind() {
		return isAdded();
	}

	/**
	 * Toggle row for auto-play on headset, stored in Prefs. Its enabled state comes from the
	 * Bluetooth flag captured when the list was rebuilt.
	 */
	class HeadsetItem extends CheckableMenuItemA {
		final BluetoothSettingsFragment fragment;
		final boolean bluetoothEnabled;

		HeadsetItem(BluetoothSettingsFragment fragment, boolean bluetoothEnabled) {
			this.fragment = fragment;
			this.bluetoothEnabled = bluetoothEnabled;
		}

		@Override
		public int getTitleRes() {
			return R.string.settings_bluetooth_devices_headset;
		}

		@Override
		public String getSubtitle() {
			return fragment.getResources().getString(R.string.settings_bluetooth_devices_headset_desc);
		}

		@Override
		public boolean isItemEnabled() {
			return !bluetoothEnabled;
		}

		@Override
		public boolean isChecked() {
			// Reports unchecked while the fragment has no activity.
			return fragment.getActivity() != null && Prefs.getInstance(fragment.getActivity()).isPlayerAutoPlayOnHeadset();
		}

		@Override
		public CompoundButton.OnCheckedChangeListener getCheckListener(CheckableLinearLayout nameView) {
			// Ignores changes while detached. Otherwise it stores the new preference, then calls
			// register on the headset manager when one is available.
			return (buttonView, isChecked) -> {
				if (fragment.getActivity() == null) return;
				Prefs.getInstance(fragment.getActivity()).setPlayerAutoPlayOnHeadset(isChecked);
				HeadsetAppManager headsetManager = fragment.getHeadsetManager();
				if (headsetManager != null) {
					headsetManager.register();
				}
			};
		}

		public boolean isClickable() {
			return true;
		}
	}
}
