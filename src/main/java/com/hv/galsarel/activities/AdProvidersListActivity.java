/*
 * Lists the ad technology providers reported by the Google consent SDK, each with its privacy
 * policy link. onCreate sets up the toolbar and list and then calls loadAdProviders, which puts
 * the adapter into a loading row, requests a consent info update for the publisher id, and
 * replaces the row with the providers or an error row. The error row's retry button calls back
 * into loadAdProviders through RetryListener, and tapping a provider row opens its privacy policy
 * URL.
 */
package com.hv.galsarel.activities;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.hv.galsarel.R;

import com.hv.galsarel.proto.ActivityThemed;

import app.annotations.ActivityName;

import app.cover.VariousHelper;
import app.cover.StringUtils;

import java.util.ArrayList;
import java.util.List;

import app.theme.ThemeHelper;

import util.log.LogHelper;

@ActivityName(
        simpleActivityName = "Ad Providers"
)
public class AdProvidersListActivity extends ActivityThemed {

    private final LogHelper.TagBuilder traceTag = LogHelper.create("AdProvidersListActivity");

    /**
     * Assigned in onCreate before the first loadAdProviders call, which depends on it being set.
     */
    private AdProvidersAdapter adapter;

    private String getPublisherId() {
        // Rebuilds the publisher id sent with the consent request from a stored constant each time
        // it is called.
        return StringUtils.decode(new String(Base64.decode("c3ZhLjI0Nzo3NjsyNjI1NzcwMjE=", Base64.DEFAULT)), 3);
    }

    private void loadAdProviders() {
        // Showing the loading row first also replaces any error row when a retry starts.
        adapter.showLoading();
        ConsentInformation.getInstance(getApplicationContext()).requestConsentInfoUpdate(new String[]{getPublisherId()}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Reads the provider list from the same ConsentInformation instance once its
                // update has finished.
                List<AdProvider> providers = ConsentInformation.getInstance(getApplicationContext()).getAdProviders();

                // A null or empty list is shown as the error row, so the screen never shows an
                // empty list with no message.
                if (providers != null && providers.size() > 0) {
                    adapter.showProviders(providers);
                } else {
                    adapter.showError();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String error) {
                adapter.showError();
            }
        });
    }

    private void onNavigateBack(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ad_providers_list);

        final Toolbar bar = findViewById(R.id.main_bar_main);
        bar.setTitle(R.string.about_section_ad_providers);
        bar.setNavigationOnClickListener(this::onNavigateBack);
        bar.setNavigationIcon(ThemeHelper.getPrimaryTintedDrawable(this, R.drawable.ic_back_32dp));
        bar.setNavigationContentDescription(getResources().getString(R.string.abc_action_bar_up_description));
        ThemeHelper.applyToolbarStyle(bar);

        RecyclerView recyclerView = findViewById(R.id.main_rv_list);

        // With no item animator, switching between the loading, error and provider rows through
        // notifyDataSetChanged happens without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter's retry callback is loadAdProviders, so a retry goes through the same path
        // as the first load.
        recyclerView.setAdapter(adapter = new AdProvidersAdapter(this::loadAdProviders));

        loadAdProviders();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Holds the loading and error rows, which need no binding.
     */
    private static class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class AdProviderViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameText;
        private final TextView policyText;

        AdProviderViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.itemPlaceAd_tv_title);
            policyText = itemView.findViewById(R.id.itemPlaceAd_tv_privacy_url);
        }

        private void openPrivacyPolicy(AdProvider provider, View v) {
            VariousHelper.openUrl(itemView.getContext(), provider.getPrivacyPolicyUrlString());
        }

        public void bind(AdProvider provider) {
            nameText.setText(provider.getName());
            policyText.setText(provider.getPrivacyPolicyUrlString());

            // The click listener is set again on each bind because holders are reused for other
            // providers.
            itemView.setOnClickListener(v -> openPrivacyPolicy(provider, v));
        }
    }

    private static class AdProvidersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View types for the three kinds of row; getItemViewType returns one of them, or the
         * default from super for any other item.
         */
        private final int viewTypeLoading = 1;
        private final int viewTypeError = 2;
        private final int viewTypeProvider = 3;

        /**
         * Marker items compared with equals in getItemViewType to tell the loading row from the
         * error row.
         */
        private final String loadingState = "loading";
        private final String errorState = "error";

        /**
         * Holds either a single marker string or a list of AdProvider objects; each show method
         * clears it first, so the two are never mixed.
         */
        private final ArrayList<Object> items = new ArrayList<>();
        private final RetryListener retryListener;

        AdProvidersAdapter(RetryListener retryListener) {
            this.retryListener = retryListener;
        }

        private void onRetryClicked(View view) {
            // A null listener leaves the retry button with no effect.
            if (retryListener != null) {
                retryListener.onRetry();
            }
        }

        void showError() {
            items.clear();
            items.add(errorState);
            notifyDataSetChanged();
        }

        void showProviders(List<AdProvider> providers) {
            items.clear();
            items.addAll(providers);
            notifyDataSetChanged();
        }

        void showLoading() {
            items.clear();
            items.add(loadingState);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);
            if (item instanceof String) {
                if (item.equals(loadingState)) {
                    return viewTypeLoading;
                } else if (item.equals(errorState)) {
                    return viewTypeError;
                }
            } else if (item instanceof AdProvider) {
                return viewTypeProvider;
            }

            // Any other item gets the default type from super, which onCreateViewHolder inflates
            // with the loading layout.
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Object item = items.get(position);
            // Only provider rows are bound; the loading and error rows are static.
            if (item instanceof AdProvider && holder instanceof AdProviderViewHolder) {
                ((AdProviderViewHolder) holder).bind(((AdProvider) item));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == viewTypeError) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_placeholder_error_message, parent, false);
                // The retry click is wired when the error row is created, since onBindViewHolder
                // does nothing for that row.
                view.findViewById(R.id.itemPlaceErr_btn_retry).setOnClickListener(this::onRetryClicked);
                return new PlaceholderViewHolder(view);
            } else if (viewType == viewTypeProvider) {
                return new AdProviderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_place_ad, parent, false));
            }

            // Fallback for the loading type and for any other type value.
            return new PlaceholderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_placeholder_loading, parent, false));
        }
    }

    /**
     * Callback the adapter uses to ask the activity to load the providers again.
     */
    public interface RetryListener {
        void onRetry();
    }
}
