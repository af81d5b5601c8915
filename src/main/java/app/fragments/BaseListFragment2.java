/*
 * Adapts BaseListFragment for cursor loaders: it supplies the base list layout and exposes the
 * list view as a ListView.
 */
package app.fragments;

import android.database.Cursor;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;

import com.hv.galsarel.base.R;

public abstract class BaseListFragment2 extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_base_list;
    }

    public ListView getListView2() {
        return (ListView) getListView();
    }
}
