package com.hv.galsarel.fragments.search

import com.hv.galsarel.activities.DashBoardActivity
import com.hv.galsarel.proto.ItemSelectListener
import app.fragments.BaseFragment
import app.fragments.FragmentName
import app.search.SearchListFragment
import app.storage.Station

@FragmentName(simpleFragmentName = "Search Picker")
class SearchPickerFragment : SearchListFragment(), ItemSelectListener {

    companion object {

        /**
         * Builds the fragment in picker mode, with selections passed to the given listener.
         */
        fun newInstance(listener: ItemSelectListener?): SearchPickerFragment {
            return SearchPickerFragment().apply {
                setListener(listener)
                setUseAsPicker(true)
            }
        }
    }

    override fun isAdsEnabled(): Boolean {
        return false
    }

    override fun canShowMenu(): Boolean {
        return false
    }

    /**
     * itemSelectListener is called before any fragment is popped, so it runs while the picker is still on
     * the stack.
     */
    override fun onItemSelected(item: Station, source: String?) {
        itemSelectListener?.onItemSelected(item, source)

        val activity = activity
        if (activity is DashBoardActivity) {
            activity.popFragment()
            // Close the fragment underneath the picker as well
            val pushedFragment = activity.getCurrentFragment()
            if (pushedFragment is BaseFragment) {
                // Only a BaseFragment underneath is popped, and withoutAnimation() is applied to
                // it first.
                pushedFragment.withoutAnimation()
                activity.popFragment()
            }
        }
    }
}
