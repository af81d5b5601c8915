/*
 * Grid variant of AbsBaseListFragment: it uses fragment_base_grid, whose list view is cast to
 * GridView, and sets the column count after the base view setup.
 */
package com.hv.galsarel.proto.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.hv.galsarel.R;

public abstract class BaseGridFragment extends AbsBaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public int getColumnCount() {
        return 1;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_base_grid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View res = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super so the list exists; getColumnCount defaults to 1 and is read once per
        // view creation.
        getGridView().setNumColumns(getColumnCount());
        return res;
    }

    public GridView getGridView() {
        return (GridView) getAbsListView();
    }
}
