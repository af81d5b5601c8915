/*
 * Builds a single-screen list of station report actions. onCreateView inflates the layout, styles
 * the toolbar, and fills a SettingsAdapter with header, station, action and contact rows, in the
 * order they are added. The helper row classes hold this fragment and read its report name and
 * activity when tapped. Station data always comes from the hosting ReportListActivity, so every
 * lookup checks the activity type and falls back when the host or station is absent. The fragment
 * passes itself to the adapter as the BindGate.
 */
package app.fragments2;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.hv.galsarel.activities.ReportListActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.views.RecyclerViewHv;

import app.contextmenu.item.MenuItemType29;
import app.contextmenu.item.MenuItemType6;
import app.contextmenu.item.MenuItemType10;
import app.contextmenu.item.MenuItemType44;
import app.contextmenu.item.MenuItemType12;
import app.cover.VariousHelper;
import app.fragments.BaseFragment;
import app.settings.SettingsAdapter;
import app.storage.Station;
import app.theme.ThemeHelper;

public class ReportListFragment extends BaseFragment implements SettingsAdapter.BindGate {

    private transient Toolbar toolbar;
    private transient RecyclerViewHv recyclerView;

    /**
     * Package-visible so the row classes can use it. It returns "" for a non-ReportListActivity
     * host, a null station, or an empty name, so the result is never null.
     */
    @NonNull
    final String getReportName() {
        if (getActivity() instanceof ReportListActivity) {
            final Station station = ((ReportListActivity) getActivity()).getStation();
            if (station != null) {
                return TextUtils.isEmpty(station.name) ? "" : station.name;
            }
        }
        return "";
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_user_settings, container, false);
        toolbar = findToolbar(rootView);
        recyclerView = rootView.findViewById(R.id.recycler);
        // Only top and bottom padding are zeroed; left and right keep the layout's values.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), 0, recyclerView.getPaddingRight(), 0);

        toolbar.setTitle(R.string.report_list_title);
        toolbar.setNavigationContentDescription(getResources().getString(R.string.label_back));
        toolbar.setNavigationIcon(ThemeHelper.getPrimaryTintedDrawable(getActivity(), getNavigationIconRes()));
        // Back navigation reports RESULT_CANCELED before finishing. It is skipped if the fragment
        // has already lost its activity.
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });
        ThemeHelper.applyToolbarStyle(toolbar);

        SettingsAdapter adapter = new SettingsAdapter(getActivity(), this);

        // The same MenuItemType29 class is added three times; each call creates a separate
        // instance.
        adapter.addItem(new MenuItemType12() {
            @Override
            public int getDefaultTitleRes() {
                return R.string.report_list_station_title_header;
            }
        });

        // The station row reads its title, subtitle and link fresh from the host on each call,
        // instead of caching the station.
        adapter.addItem(new MenuItemType44() {
            @Override
            public boolean isVisible() {
                return true;
            }

            @Override
            public View.OnClickListener getClickListener() {
                // A null listener is returned when there is no ReportListActivity, no station, or
                // no url. The lambda captures the station as it was when the listener was
                // requested.
                if (getActivity() instanceof ReportListActivity) {
                    final Station station = ((ReportListActivity) getActivity()).getStation();
                    if (station != null && station.url != null) {
                        return v -> VariousHelper.openUrl(v.getContext(), station.url);
                    }
                }
                return null;
            }

            @Override
            public String getSubtitleText() {
                if (getActivity() instanceof ReportListActivity) {
                    final Station station = ((ReportListActivity) getActivity()).getStation();
                    if (station != null) {
                        // This may return null if subname is unset; "" is returned only when the
                        // host or station is missing.
                        return station.subname;
                    }
                }
                return "";
            }

            @Override
            public String getTitleText() {
                return getReportName();
            }
        });
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new StreamSourceItem(this));
        adapter.addItem(new MenuItemType10());
        adapter.addItem(new ProblemItem(this));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new ViolationItem(this));

        adapter.addItem(new MenuItemType6() {
            @Override
            public int getDefaultTitleRes() {
                return R.string.report_list_for_broadcasters_header;
            }
        });
        adapter.addItem(new DataUpdateItem(this));
        adapter.addItem(new MenuItemType29());
        adapter.addItem(new ContactItem(this));

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With the animator set to null, rows change in place without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public boolean canBind() {
        // The adapter is allowed to bind only while this fragment is attached. This keeps row
        // callbacks that use getResources or getActivity from running after detachment.
        return isAdded();
    }

    @Override
    public void onVisibilityChanged(boolean fragmentVisible) {
        super.onVisibilityChanged(fragmentVisible);
    }
}
