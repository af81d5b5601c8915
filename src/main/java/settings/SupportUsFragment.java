/*
 * Shows the support screen: share, rate, an optional premium offer and a Facebook link.
 * onCreateView builds the whole list once, adding the premium divider (id 100) and PremiumItem (id
 * 101) only while premium is not active. refreshItems removes both by id once premium becomes
 * active, and it runs on resume, when purchase data loads and when the network changes. A hidden
 * toolbar loading indicator shows between onPurchaseStarted and onPurchaseFinished.
 */
package settings;

import android.annotation.SuppressLint;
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

import com.hv.galsarel.proto.views.RecyclerViewHv;
import com.hv.galsarel.translations.R;

import app.settings.SettingsAdapter;
import app.ads.PopupWindowConfig;
import app.billing.PurchaseDetails;
import app.fragments.BaseFragment;
import app.contextmenu.item.MenuItemType29;
import app.theme.ThemeHelper;

public class SupportUsFragment extends BaseFragment
        implements SettingsAdapter.BindGate {

    private transient Toolbar toolbar;
    private transient SettingsAdapter adapter;
    private transient MenuItem loadingItem;

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onItemLoaded(@Nullable PurchaseDetails purchaseDetails, @Nullable PopupWindowConfig popupWindowConfig) {
        super.onItemLoaded(purchaseDetails, popupWindowConfig);
        refreshItems();
    }

    @Override
    public void onNetworkChanged() {
        super.onNetworkChanged();
        refreshItems();
    }

    /**
     * Uses the adapter created in onCreateView. It does nothing while premium is inactive, and it
     * only removes the premium rows, never adds them back.
     */
    private void refreshItems() {
        // Drop the premium divider and the premium item once premium is active
        if (isPremiumActive()) {
            adapter.removeItemById(100L);
            adapter.removeItemById(101L);
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(com.hv.galsarel.base.R.layout.fragment_user_settings, container, false);
        toolbar = findToolbar(rootView);

        toolbar.setTitle(R.string.more_support_us);
        toolbar.setNavigationContentDescription(getResources().getString(R.string.label_back));
        toolbar.setNavigationIcon(ThemeHelper.getTintedDrawable(toolbar.getContext(), getNavigationIconRes(), getPrimaryColor()));
        toolbar.setNavigationOnClickListener(view -> {
            if (getActivity() != null) {
                // The activity's result is set to RESULT_CANCELED before finishing, so a caller
                // waiting for a result receives that.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });

        ThemeHelper.applyToolbarStyle(toolbar);

        RecyclerViewHv recyclerView = rootView.findViewById(com.hv.galsarel.base.R.id.recycler);
        recyclerView.setup();

        View topDivider = rootView.findViewById(com.hv.galsarel.base.R.id.recyclerTopDivider);
        ThemeHelper.hideViewOnScroll(recyclerView, topDivider);
        adapter = new SettingsAdapter(getActivity(), this);
        adapter.addItem(createTopDivider());
        adapter.addItem(new ShareItem(this));
        adapter.addItem(new MenuItemType29());

        adapter.addItem(new RateAppItem(this));
        // Checked once at creation; a later change to premium can only remove these rows through
        // refreshItems.
        if (!isPremiumActive()) {
            // This divider gets id 100 so that refreshItems can remove it together with the
            // premium row.
            adapter.addItem(new MenuItemType29() {
                @Override
                public Long getItemId() {
                    return Long.valueOf(100);
                }
            });
            adapter.addItem(new PremiumItem(this));
        }
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new FacebookItem(this));


        // Top padding is set to zero; the other sides keep their values.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), 0, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        // Added hidden and always shown as an action once made visible, with the loading layout as
        // its action view; onPurchaseStarted and onPurchaseFinished toggle it.
        loadingItem = toolbar.getMenu().add("Loading")
                .setActionView(com.hv.galsarel.base.R.layout.layout_toolbar_loading_new)
                .setVisible(false)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return rootView;
    }

    @Override
    @SuppressLint("UnsafeOptInUsageError")
    public void onResume() {
        super.onResume();
        refreshItems();
    }

    @Override
    public boolean canBind() {
        // True only while the fragment is attached to its activity.
        return isAdded();
    }

    @Override
    public void onPurchaseStarted() {
        super.onPurchaseStarted();
        // Relies on loadingItem having been created in onCreateView.
        loadingItem.setVisible(true);
    }

    @Override
    public void onPurchaseFinished() {
        super.onPurchaseFinished();
        loadingItem.setVisible(false);
    }

}
