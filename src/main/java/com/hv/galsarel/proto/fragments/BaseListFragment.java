/*
 * ListView variant of AbsBaseListFragment that supplies fragment_base_list; that layout's list
 * must be a ListView, or getListView throws ClassCastException.
 */
package com.hv.galsarel.proto.fragments;

import android.database.Cursor;
import android.support.v4.app.LoaderManager;
import android.widget.ListView;

import com.hv.galsarel.R;

public abstract class BaseListFragment extends AbsBaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_base_list;
    }

    public ListView getListView() {
        return (ListView) getAbsListView();
    }
}
