/*
 * Hosts the screen for reordering, selecting and deleting favourite stations. A CursorLoader reads
 * stations that have a position, sorted ascending, and the adapter copies each row into an
 * in-memory list of Station. Every move and deletion edits that list first and then writes the new
 * order through StationRepository. Selection is a list of URIs shared by the activity, the
 * action-mode callback and the adapter's listener; starting the action mode turns selection on,
 * and ending it clears the list. Deletions go through a confirmation dialog whose result comes
 * back under "message_fav_editor" to a listener set up in onCreate, and selection, the pending
 * single deletion and the scroll position are kept across recreation in the saved-instance bundle.
 */
package com.hv.galsarel.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.base.R;
import com.hv.galsarel.data.providers.DataContentProvider;
import com.hv.galsarel.proto.activity.ActivityWithBottomAd;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.recycler.LinearLayoutManagerHv;
import com.hv.galsarel.proto.views.StationItemView;

import java.util.ArrayList;
import java.util.Iterator;

import app.annotations.ActivityName;
import app.cover.ActionBarTintCallback;
import app.dash.DragStateCallbacks;
import app.dash.OnHolderBindListener;
import app.dash.ReorderListener;
import app.dash.SwipeReorderCallback;
import app.dialogs.InfoDialog;
import app.playservices.StationLinks;
import app.storage.Station;
import app.storage.StationRepository;
import app.theme.ThemeHelper;
import app.wiring.FavStationsEditorCallback;
import dialog.VolumeKeyDialogFragment;

@ActivityName(simpleActivityName = "Favourites Editor")
public class FavStationsEditor extends ActivityWithBottomAd implements LoaderManager.LoaderCallbacks<Cursor>, OnHolderBindListener {

	Toolbar toolbar;
	/**
	 * Non-null exactly while the action mode is on screen; ActionModeCallback sets and clears it,
	 * and many branches test it to decide whether to start the mode or toggle a selection.
	 */
	ActionMode actionMode;
	/**
	 * URIs of the selected stations. toggleSelection checks contains before adding, so no URI
	 * appears twice. Restoring replaces the list object, so read the field each time rather than
	 * holding a reference.
	 */
	ArrayList<String> selectedUris = new ArrayList<>();

	RecyclerView recyclerView;
	FavStationsAdapter adapter;
	private FrameLayout overlayFrame;
	private ItemTouchHelper touchHelper;

	/**
	 * URI awaiting the single-delete confirmation; it is saved with the instance state so the
	 * dialog result can still find it after recreation.
	 */
	private String uriToDelete = null;
	/**
	 * First fully visible row saved before recreation, or -1 for none; onLoadFinished applies it
	 * once, after data exists to scroll to.
	 */
	private int pendingScrollPosition = -1;
	/**
	 * Lets onResume skip the rebind on the first resume, when the loader has not yet filled the
	 * list.
	 */
	private boolean firstResume = true;
	private ActionModeBase actionModeCallback;

	public static void start(Context context) {
		Intent intent = new Intent(context, FavStationsEditor.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fav_stations_editor);
		recyclerView = findViewById(R.id.recycler);
		toolbar = findViewById(R.id.toolbar);
		overlayFrame = findViewById(R.id.overlay_frame);
		toolbar.setTitle(com.hv.galsarel.translations.R.string.organize_fav);
		toolbar.setNavigationIcon(ThemeHelper.getPrimaryTintedDrawable(this, StationLinks.arrowBackIcon));
		toolbar.setNavigationOnClickListener(view -> finish());
		toolbar.setNavigationContentDescription(getResources().getString(com.hv.galsarel.translations.R.string.label_close));

		// Starting the mode with nothing selected shows the zero-selection title, because
		// onCreateActionMode calls updateActionModeTitle.
		toolbar.getMenu().add(com.hv.galsarel.translations.R.string.fav_edit_toolbar_select).setOnMenuItemClickListener(menuItem -> {
			if (actionMode == null) {
				toolbar.startActionMode(actionModeCallback);
			}
			return false;
		});

		// Replaces the selection with every loaded URI rather than adding to it. A newly started
		// mode refreshes the title and rows in onCreateActionMode; an active one is refreshed
		// here.
		toolbar.getMenu().add(com.hv.galsarel.translations.R.string.fav_edit_toolbar_select_all).setOnMenuItemClickListener(menuItem -> {
			selectedUris.clear();
			selectedUris.addAll(adapter.getAllUris());
			if (actionMode == null) {
				toolbar.startActionMode(actionModeCallback);
			} else {
				adapter.notifyDataSetChanged();
				updateActionModeTitle();
			}
			return false;
		});

		ThemeHelper.applyToolbarStyle(toolbar);

		// Must exist before the restore below, which may start the mode with it.
		actionModeCallback = new ActionModeCallback(this, getWindow().getDecorView());

		// Rows report taps, overlay clicks and menu choices back to the activity through this
		// listener. The move callbacks are empty because the adapter already writes the new order
		// itself.
		adapter = new FavStationsAdapter(this, this, new StationActionListener() {
			@Override
			public void onMovedToTop(Station station, int position) {

			}

			@Override
			public void onDeleteRequested(Station station) {
				confirmDeleteSingle(station);
			}

			@Override
			public void onMovedToBottom(Station station, int position) {

			}

			@Override
			public void onSelectFromMenu(Station station, int position) {
				if (actionMode == null) {
					toolbar.startActionMode(actionModeCallback);
				}

				toggleSelection(station.uri, position);
			}

			@Override
			public boolean isInSelectionMode() {
				return actionMode != null;
			}

			@Override
			public void onItemClicked(Station station, int position) {
				// Outside selection mode a plain row tap does nothing.
				if (actionMode != null) {
					toggleSelection(station.uri, position);
				}
			}

			@Override
			public void onOverlayClicked(Station station, int position) {
				if (actionMode == null) {
					toolbar.startActionMode(actionModeCallback);
				}

				toggleSelection(station.uri, position);
			}

			@Override
			public boolean isSelected(String uri) {
				return selectedUris.contains(uri);
			}

		}, new FavStationsEditorCallback(this));

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("selectedUris")) {
				selectedUris = savedInstanceState.getStringArrayList("selectedUris");
				// getStringArrayList can return null, so an empty list is used instead.
				if (selectedUris == null) {
					selectedUris = new ArrayList<>();
				}

				// A restored non-empty selection reopens the action mode, whose onCreateActionMode
				// updates the title and rows.
				if (selectedUris.size() > 0) {
					toolbar.startActionMode(actionModeCallback);
				}
			}

			if (savedInstanceState.containsKey("uriToDelete")) {
				uriToDelete = savedInstanceState.getString("uriToDelete");
			}

			// Defaults to -1, meaning no scroll is pending, when the key is absent.
			pendingScrollPosition = savedInstanceState.getInt("position", -1);
		}

		recyclerView.setLayoutManager(new LinearLayoutManagerHv(this, LinearLayout.VERTICAL, false));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		registerForContextMenu(recyclerView);

		// The adapter is passed as the ReorderListener; its onItemMoved only reorders in memory
		// and sets positionsChanged.
		SwipeReorderCallback swipeReorderCallback = new SwipeReorderCallback(adapter);
		touchHelper = new ItemTouchHelper(swipeReorderCallback);
		touchHelper.attachToRecyclerView(recyclerView);

		// The loader starts after layout and only if the activity is not finishing; id 1 is the
		// only loader id used here.
		recyclerView.post(() -> {
			if (!isFinishing()) {
				getSupportLoaderManager().initLoader(1, null, FavStationsEditor.this);
			}
		});

		// Both confirmation dialogs post to this request key; the result key distinguishes a bulk
		// deletion from a single one.
		VolumeKeyDialogFragment.showFragment(this, "message_fav_editor", (requestKey, result) -> {
			if (result.containsKey("del_selected") && result.getBoolean("del_selected", false)) {
				if (actionMode != null) {
					// Bulk deletion is applied only while the mode is active; finish() then clears
					// selectedUris through onDestroyActionMode.
					adapter.deleteSelected(selectedUris);
					actionMode.finish();
				}

				updatePlaceholder();
			}

			if (result.containsKey("del_single") && result.getBoolean("del_single", false)) {
				if (uriToDelete != null) {
					ArrayList<String> uris = new ArrayList<>();
					uris.add(uriToDelete);
					adapter.deleteSelected(uris);
					// The deleted URI is also dropped from any selection so the title count stays
					// correct.
					selectedUris.remove(uriToDelete);
					updateActionModeTitle();
				}
			}
		});

		initBottomAd();
	}

	private void confirmDeleteSingle(Station station) {
		// Stations without a URI get no dialog, since deleteSelected matches by URI.
		if (station == null || station.uri == null) return;
		uriToDelete = station.uri;

		InfoDialog.InfoDialogBuilder infoDialog = new InfoDialog.InfoDialogBuilder()
				.setStyle(R.style.AppCentered_MaterialAlertDialog)
				.setIcon(R.drawable.ic_outline_delete)
				.setTitle(com.hv.galsarel.translations.R.string.fav_edit_delete_dialog_title)
				.setMessage(com.hv.galsarel.translations.R.string.fav_edit_delete_dialog_message)
				.setOkButton(com.hv.galsarel.translations.R.string.fav_edit_context_delete)
				.setResultKey("del_single")
				.setRequestKey("message_fav_editor");
		infoDialog.show(getSupportFragmentManager(), "confirm_del");
	}

	@Override
	public int getAdPosition() {
		return 2;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!firstResume) {
			adapter.notifyDataSetChanged();
		} else {
			firstResume = false;
		}
	}

	@Override
	public void onDestroy() {
		// Removes the dialog result listener registered in onCreate under the same key.
		VolumeKeyDialogFragment.popBackStack(this, "message_fav_editor");
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, which
		// onCreate then treats as no pending scroll.
		int position = ((LinearLayoutManagerHv) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
		outState.putInt("position", position);
		outState.putStringArrayList("selectedUris", selectedUris);
		outState.putString("uriToDelete", uriToDelete);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBind(RecyclerView.ViewHolder holder) {
		// Called from a row's handle touch or long press to begin dragging that holder.
		touchHelper.startDrag(holder);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onPause() {
		// Runs before super.onPause so the repository's notifyChange happens while the activity is
		// still active.
		adapter.flushChanges();
		super.onPause();
	}

	@Override
	@NonNull
	public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
		// Only rows with a position, ordered by it, so a list index matches the stored order.
		return new CursorLoader(this, DataContentProvider.getContentUri(DataContentProvider.STATIONS),
				null, "position NOT NULL ", null, "position ASC");
	}

	@Override
	public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
		// changeCursor closes the previous cursor; the placeholder then reflects whether any
		// favourite remains.
		adapter.changeCursor(data);
		updatePlaceholder();

		if (pendingScrollPosition != -1) {
			int pos = pendingScrollPosition;
			// Cleared before scrolling so later reloads, such as after a deletion, do not jump
			// back.
			pendingScrollPosition = -1;
			LinearLayoutManagerHv linearLayoutManagerHv = (LinearLayoutManagerHv) recyclerView.getLayoutManager();
			linearLayoutManagerHv.scrollToPosition(pos);
		}
	}

	@Override
	public void onLoaderReset(@NonNull Loader<Cursor> loader) {
		// With null, swapCursor empties the item list but does not notify the adapter.
		adapter.changeCursor(null);
	}

	private void updatePlaceholder() {
		if (adapter.getItemCount() > 0) {
			// Both branches clear the frame first, so at most one placeholder is ever attached.
			overlayFrame.removeAllViews();
			overlayFrame.setVisibility(View.GONE);
		} else {
			overlayFrame.removeAllViews();
			overlayFrame.addView(createPlaceholderView(
					getResources().getString(com.hv.galsarel.translations.R.string.placeholder_dash_title),
					getResources().getString(com.hv.galsarel.translations.R.string.placeholder_dash_body)
			));
			overlayFrame.setVisibility(View.VISIBLE);
		}
	}

	private void toggleSelection(String uri, int position) {
		if (selectedUris.contains(uri)) {
			selectedUris.remove(uri);
		} else {
			selectedUris.add(uri);
		}

		adapter.notifyItemChanged(position);

		// Deselecting the last item ends the mode, which clears the selection and redraws the
		// rows.
		if (selectedUris.size() == 0) {
			if (actionMode != null) {
				actionMode.finish();
			}
			updatePlaceholder();
		} else {
			updateActionModeTitle();
		}
	}

	/**
	 * Does nothing outside action mode. The count is passed as a string, e.g. three selected
	 * passes "3" to the format resource, and the delete item is hidden when the count is 0.
	 */
	final void updateActionModeTitle() {
		if (actionMode != null) {
			actionMode.setTitle(
					selectedUris.size() == 0 ? getResources().getString(com.hv.galsarel.translations.R.string.action_mode_toolbar_selected_none)
							: getResources().getString(com.hv.galsarel.translations.R.string.action_mode_toolbar_selected_count, "" + selectedUris.size())
			);
			actionModeCallback.updateDeleteVisibility(selectedUris.size());
		}
	}

	public interface DragStarter {

	}

	public static class FavStationViewHolder extends RecyclerView.ViewHolder implements DragStateCallbacks {

		private final StationItemView stationView;
		/**
		 * List size at bind time, used to choose which move entries the menu offers.
		 */
		private int itemCount = 0;
		private StationMenuListener menuListener;
		private StationActionListener listener;
		private Drawable savedBackground;
		private DragStarter dragStarter;

		FavStationViewHolder(View view, DragStarter dragStarter) {
			super(view);
			this.dragStarter = dragStarter;
			stationView = (StationItemView) view;
		}

		@Override
		public void onDragStarted() {
			savedBackground = itemView.getBackground();
			// Translucent white over the row on dark themes, translucent black otherwise;
			// onDragEnded restores the saved background.
			itemView.setBackgroundColor(ThemeHelper.isDarkMode(itemView.getContext()) ? 0x33ffffff : 0x33000000);
		}

		@Override
		public void onDragEnded() {
			itemView.setBackground(savedBackground);
		}

		/**
		 * Builds the per-row menu for pos, the adapter position when the menu opens. With 3 items,
		 * pos 0 gets select, down, bottom and delete; pos 1 gets every entry; pos 2 gets select,
		 * top, up and delete. A single item gets only select and delete.
		 */
		public void createContextMenu(Menu menu, View view, int pos) {

			// Relies on the view having been tagged with its station in bind.
			final Station station = (Station) view.getTag(R.id.recycler_item_object);

			int selectTitle = listener != null && listener.isSelected(station.uri)
					? com.hv.galsarel.translations.R.string.fav_edit_context_unselect
					: com.hv.galsarel.translations.R.string.fav_edit_context_select;

			menu.add(selectTitle).setOnMenuItemClickListener(menuItem -> {
				if (menuListener != null) {
					menuListener.requestSelect(station, pos);
				}
				return false;
			});

			if (itemCount > 1 && pos > 0) {
				menu.add(com.hv.galsarel.translations.R.string.fav_edit_context_move_top).setOnMenuItemClickListener(menuItem -> {
					if (menuListener != null) {
						menuListener.requestMoveToTop(station, pos);
					}
					return false;
				});
				menu.add(com.hv.galsarel.translations.R.string.fav_editor_one_up).setOnMenuItemClickListener(menuItem -> {
					if (menuListener != null) {
						menuListener.requestMoveUp(station, pos);
					}
					return false;
				});
			}

			if (itemCount > 1 && pos < itemCount - 1) {
				menu.add(com.hv.galsarel.translations.R.string.fav_editor_one_down).setOnMenuItemClickListener(menuItem -> {
					if (menuListener != null) {
						menuListener.requestMoveDown(station, pos);
					}
					return false;
				});
				menu.add(com.hv.galsarel.translations.R.string.fav_edit_context_move_bottom).setOnMenuItemClickListener(menuItem -> {
					if (menuListener != null) {
						menuListener.requestMoveToBottom(station, pos);
					}
					return false;
				});
			}

			menu.add(com.hv.galsarel.translations.R.string.fav_edit_context_delete).setOnMenuItemClickListener(menuItem -> {
				if (menuListener != null) {
					menuListener.requestDelete(station);
				}
				return false;
			});
		}

		public void bind(Station station, StationActionListener actionListener, StationMenuListener menuListener, View.OnTouchListener touchListener, int itemCount) {
			final Context context = itemView.getContext();
			// Position at bind time only; the popup and overlay handlers read a fresh position,
			// since moves shift rows without rebinding them.
			final int pos = getAbsoluteAdapterPosition();

			this.itemCount = itemCount;
			this.menuListener = menuListener;
			this.listener = actionListener;

			stationView.setTag(R.id.recycler_item_object, station);
			stationView.setTag(R.id.recycler_item_pos, pos);

			stationView.getPlayIconOverlay().setTag(R.id.recycler_item_object, station);

			stationView.getActionLeftFrame().setVisibility(View.VISIBLE);
			stationView.getActionLeftFrame().setOnTouchListener(touchListener);
			stationView.getActionLeftFrame().setContentDescription(
					context.getString(com.hv.galsarel.translations.R.string.fav_edit_accessibility_move, station.name));

			// The overflow frame is hidden in selection mode, which is why starting and ending the
			// mode rebinds all rows.
			stationView.getActionFrame().setVisibility(
					actionListener.isInSelectionMode() ? View.GONE : View.VISIBLE);
			stationView.getActionFrame().setTag(R.id.recycler_item_object, station);
			stationView.getActionFrame().setTag(R.id.recycler_item_pos, pos);
			stationView.setActionClickListener(v -> {
				PopupMenu popup = new PopupMenu(v.getContext(), v, Gravity.NO_GRAVITY,
						androidx.appcompat.R.attr.actionOverflowMenuStyle, 0);
				createContextMenu(
						popup.getMenu(), v, FavStationViewHolder.this.getAbsoluteAdapterPosition());
				popup.show();
			});

			stationView.getActionFrame().setContentDescription(
					context.getResources().getString(com.hv.galsarel.translations.R.string.more_options) + " - " + station.name);

			// stationView is the item view itself, so the adapter's click listener set right after
			// bind replaces this one.
			stationView.setOnClickListener(v -> {
			});
			stationView.setHighlighted(actionListener.isSelected(station.uri))
					.setStation(station)
					.setMode(0)
					.bind();

			ImageView actionView = (ImageView) stationView.getActionView();
			if (actionView != null) {
				ImageViewCompat.setImageTintList(actionView, ColorStateList.valueOf(
						ThemeHelper.isDarkMode(context) ? 0xffffffff : 0xff757575));
			}

			ImageView actionViewLeft = (ImageView) stationView.getActionViewLeft();
			if (actionViewLeft != null) {
				ImageViewCompat.setImageTintList(actionViewLeft, ColorStateList.valueOf(
						ThemeHelper.getThemeAttrColor(context, R.attr.theme_primary)));
			}
		}

		/**
		 * The handler reads the station from the overlay's tag set in bind, so a recycled holder
		 * reports the station it currently shows.
		 */
		public void bindOverlay(Station station) {
			stationView.getPlayIconOverlay().setContentDescription(
					stationView.getResources().getString(com.hv.galsarel.translations.R.string.fav_edit_accessibility_sel, station.name));
			stationView.getPlayIconOverlay().setOnClickListener(view -> {
				final Station taggedStation = (Station) view.getTag(R.id.recycler_item_object);
				if (listener != null) {
					listener.onOverlayClicked(taggedStation, getAbsoluteAdapterPosition());
				}
			});
		}
	}

	public interface StationMenuListener {

		void requestMoveToTop(Station station, int pos);

		void requestDelete(Station station);

		void requestMoveToBottom(Station station, int pos);

		void requestSelect(Station station, int pos);

		void requestMoveDown(Station station, int pos);

		void requestMoveUp(Station station, int pos);

	}

	public interface StationActionListener {

		void onMovedToTop(Station station, int pos);

		void onDeleteRequested(Station station);

		void onMovedToBottom(Station station, int pos);

		void onSelectFromMenu(Station station, int pos);

		boolean isInSelectionMode();

		void onItemClicked(Station station, int pos);

		void onOverlayClicked(Station station, int pos);

		boolean isSelected(String uri);

	}

	/**
	 * Keeps its own list built from the cursor, so reorders and deletions show at once without
	 * waiting for a reload; stable ids come from each station's unique id.
	 */
	public static class FavStationsAdapter extends RecyclerView.Adapter<FavStationViewHolder> implements ReorderListener {

		private Cursor cursor;
		private ArrayList<Station> items = new ArrayList<>();
		private final StationRepository helper;
		private final OnHolderBindListener host;
		private final StationActionListener listener;
		private final DragStarter dragStarter;
		/**
		 * Set by drag moves and cleared by persistPositions; menu moves write the order at once
		 * and leave it alone.
		 */
		private boolean positionsChanged = false;
		private final StationMenuListener menuListener;

		FavStationsAdapter(Context context, final OnHolderBindListener host, StationActionListener listener, DragStarter dragStarter) {
			setHasStableIds(true);
			this.host = host;
			helper = new StationRepository();
			helper.setContext(context);
			this.listener = listener;
			this.dragStarter = dragStarter;
			menuListener = new StationMenuListener() {
				@Override
				public void requestMoveToTop(Station station, int pos) {
					moveToTop(station, pos);
				}

				@Override
				public void requestDelete(Station station) {
					if (listener != null) {
						listener.onDeleteRequested(station);
					}
				}

				@Override
				public void requestMoveToBottom(Station station, int pos) {
					moveToBottom(station, pos);
				}

				@Override
				public void requestSelect(Station station, int pos) {
					if (listener != null) {
						listener.onSelectFromMenu(station, pos);
					}
				}

				@Override
				public void requestMoveDown(Station station, int pos) {
					moveDown(station, pos);
				}

				@Override
				public void requestMoveUp(Station station, int pos) {
					moveUp(station, pos);
				}
			};
		}

		private Cursor swapCursor(Cursor newCursor) {
			// Returns null for the same cursor, so changeCursor never closes the live one.
			if (newCursor == cursor) return null;

			Cursor oldCursor = cursor;

			this.cursor = newCursor;

			ArrayList<Station> itemList = new ArrayList<>();
			// Rows for which fromCursor returns null are skipped, so the list can be shorter than
			// the cursor.
			if (newCursor != null && newCursor.getCount() > 0 && newCursor.moveToFirst()) {
				do {
					Station entry = BaseEntry.fromCursor(newCursor, Station.class);
					if (entry != null) {
						itemList.add(entry);
					}
				} while (newCursor.moveToNext());
			}
			items = itemList;
			if (newCursor != null) {
				notifyDataSetChanged();
			}
			return oldCursor;
		}

		@Override
		public void onItemDismissed(int position) {

		}

		@Override
		public boolean onItemMoved(int fromPos, int toPos) {
			// Removes then inserts: moving 1 to 3 in [A,B,C,D] gives [A,C,D,B].
			if (fromPos >= 0 && fromPos < items.size()) {
				positionsChanged = true;
				Station station = items.get(fromPos);
				items.remove(fromPos);
				items.add(toPos, station);
				notifyItemMoved(fromPos, toPos);
				return true;
			}
			return false;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public long getItemId(int position) {
			// Backs the stable ids requested in the constructor.
			return items.get(position).getUniqueId();
		}

		public ArrayList<String> getAllUris() {

			ArrayList<String> out = new ArrayList<>();
			for (Station station : items) {
				out.add(station.uri);
			}
			return out;
		}

		/**
		 * Matches by URI. Only when at least one station is removed does it notify and pass both
		 * the remaining list and the removed stations to the repository.
		 */
		public void deleteSelected(ArrayList<String> uris) {
			ArrayList<Station> toDelete = new ArrayList<>();
			Iterator<Station> iterator = this.items.iterator();
			while (iterator.hasNext()) {
				Station station = iterator.next();
				if (uris.contains(station.uri)) {
					toDelete.add(station);
					iterator.remove();
				}
			}

			if (toDelete.size() > 0) {
				notifyDataSetChanged();
				helper.deleteSelectedStations(items, "fav_editor", toDelete.toArray(new Station[0]));
			}
		}

		/**
		 * Moves the row to the end; pos 1 of 4 items notifies a move from 1 to 3, and the whole
		 * order is written at once.
		 */
		void moveToBottom(Station station, int pos) {
			if (pos >= 0 && pos < items.size()) {
				Station item = items.get(pos);
				items.remove(pos);
				items.add(item);
				notifyItemMoved(pos, items.size() - 1);
				helper.updateFavItemsPosition(false, items, null, "fav_editor");
				if (listener != null) {
					listener.onMovedToBottom(station, pos);
				}
			}
		}

		/**
		 * The menu offers this only when pos is above the last row, which keeps pos + 1 within the
		 * list.
		 */
		void moveDown(Station station, int pos) {
			if (pos >= 0 && pos < items.size()) {
				Station item = items.get(pos);
				int newPos = pos + 1;
				items.remove(pos);
				items.add(newPos, item);
				notifyItemMoved(pos, newPos);
				helper.updateFavItemsPosition(false, items, null, "fav_editor");
			}
		}

		void moveUp(Station station, int pos) {
			// pos must be above 0, since the first row cannot move up.
			if (pos > 0 && pos < items.size()) {
				Station item = items.get(pos);
				int newPos = pos - 1;
				items.remove(pos);
				items.add(newPos, item);
				notifyItemMoved(pos, newPos);
				helper.updateFavItemsPosition(false, items, null, "fav_editor");
			}
		}

		void moveToTop(Station station, int pos) {
			if (pos >= 0 && pos < items.size()) {
				Station item = items.get(pos);
				items.remove(pos);
				items.add(0, item);
				notifyItemMoved(pos, 0);
				helper.updateFavItemsPosition(false, items, null, "fav_editor");
				if (listener != null) {
					listener.onMovedToTop(station, pos);
				}
			}
		}

		void flushChanges() {
			helper.notifyChange();
		}

		@Override
		@SuppressLint("ClickableViewAccessibility")
		public void onBindViewHolder(@NonNull FavStationViewHolder holder, int position) {
			Station station = items.get(position);

			// A finger going down on the left handle starts a drag; returning false leaves the
			// event to the view as well.
			holder.bind(station, listener, menuListener, (view, motionEvent) -> {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					if (host != null) {
						host.onBind(holder);
					}
				}
				return false;
			}, getItemCount());

			holder.bindOverlay(station);
			// A long press also starts a drag and first refreshes the row's tags with its current
			// position.
			holder.itemView.setOnLongClickListener(view -> {
				view.setTag(R.id.recycler_item_object, station);
				view.setTag(R.id.recycler_item_pos, holder.getAdapterPosition());
				if (host != null) {
					host.onBind(holder);
				}
				return false;
			});

			// The position is read at click time because moves can shift the row after binding.
			holder.itemView.setOnClickListener(v -> {
				if (listener != null) {
					listener.onItemClicked(station, holder.getAdapterPosition());
				}
			});
		}

		@Override
		@NonNull
		public FavStationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_radio_station_edit, parent, false);
			return new FavStationViewHolder(itemView, dragStarter);
		}

		public void persistPositions() {
			if (positionsChanged) {
				// A copy is written so later in-memory moves do not change the list handed to the
				// repository.
				ArrayList<Station> itemsCopy = new ArrayList<>(items);
				helper.updateFavItemsPosition(false, itemsCopy, () -> {
				}, "fav_editor");
				positionsChanged = false;
			}
		}

		public void changeCursor(@Nullable Cursor newCursor) {
			Cursor oldCursor = swapCursor(newCursor);
			// Only the replaced cursor is closed; the new one stays open for the adapter.
			if (oldCursor != null) oldCursor.close();
		}
	}

	abstract static class ActionModeBase extends ActionBarTintCallback {

		MenuItem deleteItem;

		ActionModeBase(View contentView) {
			super(contentView);
		}

		void updateDeleteVisibility(int count) {
			// deleteItem exists only after onCreateActionMode; updateActionModeTitle reaches this
			// only while actionMode is set.
			deleteItem.setVisible(count > 0);
		}
	}

	@Override
	public boolean isCurrentStation(@NonNull Station station) {
		// Compares by URI; any exception during the comparison, such as a null station URI, counts
		// as not current.
		Station currentStation = getPlayerManager().getCurrentStation();
		if (currentStation != null) {
			try {
				return station.uri.equals(currentStation.uri);
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	public View createPlaceholderView(String title, String body) {
		// Inflated with overlayFrame for layout params but not attached; updatePlaceholder adds
		// it.
		View view = LayoutInflater.from(this).inflate(R.layout.layout_fav_editor_placeholder, overlayFrame, false);
		((TextView) view.findViewById(R.id.placeholderTitle)).setText(title);
		((TextView) view.findViewById(R.id.placeholderBody)).setText(body);
		return view;
	}

}
