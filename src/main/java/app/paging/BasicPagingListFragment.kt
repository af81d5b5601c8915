/*
 * Sets up a list screen. It inflates the layout, builds a BasicPagingAdapter wrapped with a
 * load-state footer, and places the list, error and loader views below the toolbar for both
 * edge-to-edge and normal mode. Item clicks go to onItemSelected. Premium changes reach the
 * adapter through onBillingRefresh and onResume. This class never submits data itself, so rows
 * appear only once a PagedList is passed to the adapter from getAdapter().
 */
package app.paging

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.cover.VariousHelper
import app.fragments.BaseFragment
import app.theme.ThemeHelper
import com.google.android.material.appbar.AppBarLayout
import com.hv.galsarel.base.R
import com.hv.galsarel.proto.recycler.LinearLayoutManagerHv
import logging2.Logger

open class BasicPagingListFragment : BaseFragment {

    /**
     * The view fields are marked transient, so Java serialization of the fragment skips them, and
     * they stay null until onCreateView runs.
     */
    @Transient
    private var toolbar : Toolbar? = null
    @Transient
    private var appBar : AppBarLayout? = null
    @Transient
    private var recyclerView : RecyclerView? = null
    @Transient
    private var errorView : View? = null
    @Transient
    private var loaderView : View? = null
    @Transient
    private var adapter: BasicPagingAdapter? = null

    constructor()

    /**
     * A return of 0 means no title, because onCreateView sets the toolbar title only for non-zero
     * values.
     */
    open fun getTitleRes(): Int {
        return 0
    }

    override fun getToolbar() : Toolbar? {
        return toolbar
    }

    fun getAdapter(): BasicPagingAdapter? {
        return adapter
    }


    protected fun getRecyclerView(): RecyclerView? {
        return recyclerView
    }

    /**
     * Does nothing before onCreateView has stored the view; hiding uses GONE, so the view takes no
     * space.
     */
    fun setErrorVisible(visible: Boolean) {
        errorView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setLoaderVisible(visible: Boolean) {
        loaderView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    open fun onItemSelected(item : PagingItem) {

    }

    open fun onContextReady(ctx : Context) {
        // do additional set here
    }

    /**
     * Premium status may have changed, so the adapter reads it again and refilters its loaded
     * items; it returns early when no data was submitted.
     */
    override fun onBillingRefresh() {
        super.onBillingRefresh()
        adapter?.refreshPremiumAware()
    }

    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View? {
        rootView = inflater.inflate(R.layout.fragment_basic_paging_list, container, false)

        val ctx = inflater.context

        val isEdgeToEdgeAllowed = ThemeHelper.isEdgeToEdgeAllowed(ctx)
        val statusBarHeight = VariousHelper.getStatusBarHeight(ctx)



        // a) Toolbar
        val toolbar : Toolbar = rootView!!.findViewById<Toolbar>(R.id.toolbar)!!
        ThemeHelper.applyDefaultPressable(toolbar)
        this.toolbar = toolbar
        appBar = rootView!!.findViewById<AppBarLayout?>(R.id.appBar)


        val swipeContainer = rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)!!
        // Pull-to-refresh is off; reloading goes through the error view's button instead.
        swipeContainer.setEnabled(false)

        // b) Recycler

        val adapter = BasicPagingAdapter(ctx).apply {
            setItemClickListener { view, item ->
                onItemSelected(item)
            }
        }
        this.adapter = adapter

        val recycler = rootView!!.findViewById<RecyclerView>(R.id.recycler)!!
        recycler.layoutManager = LinearLayoutManagerHv(ctx)
        // With no animator, the diffs the adapter dispatches after each filter appear at once.
        recycler.itemAnimator = null

        // The footer's button calls retry, which reruns the last failed load, while the error
        // view's button reloads from the first page.
        val footer = adapter.withLoadStateFooter(
            PagingFooterAdapter {
                Logger.log("retry");
                this.adapter?.retry()
            }
        )
        recycler.adapter = footer


        // Top padding keeps the first row below the bars: with edge-to-edge it is the status bar
        // height plus toolbar size, e.g. 24 + 56 = 80 px; otherwise it is only
        // default_list_top_padding.
        var padding = if (isEdgeToEdgeAllowed) statusBarHeight else 0
        padding += if (isEdgeToEdgeAllowed) recycler.resources.getDimensionPixelSize(R.dimen.toolbar_real_size) else recycler.resources.getDimensionPixelSize(R.dimen.default_list_top_padding)
        recycler.setPadding(recycler.paddingLeft, padding, recycler.paddingRight, recycler.paddingBottom)
        this.recyclerView = recycler


        val errorView: View = rootView!!.findViewById(R.id.error)!!
        val editErrorLayoutParams: CoordinatorLayout.LayoutParams = errorView.layoutParams as CoordinatorLayout.LayoutParams
        // Follows the list padding rule, except that the non edge-to-edge case uses the toolbar
        // size rather than the list padding dimension.
        if (ThemeHelper.isEdgeToEdgeAllowed(ctx)) {
            editErrorLayoutParams.topMargin =
                rootView!!.resources.getDimensionPixelSize(R.dimen.toolbar_real_size) + VariousHelper.getStatusBarHeight(ctx)
        } else {
            editErrorLayoutParams.topMargin = rootView!!.resources.getDimensionPixelSize(R.dimen.toolbar_real_size)
        }
        errorView.layoutParams = editErrorLayoutParams
        errorView.findViewById<TextView>(R.id.placeholderTitle)!!.setText("Błąd ładowania danych")
        errorView.findViewById<TextView>(R.id.placeholderBody)!!.setText("Sprawdź połączenie internetowe")
        val reloadButton = errorView.findViewById<Button>(R.id.placeholderButtonClick)!!
        reloadButton.visibility = View.VISIBLE
        reloadButton.setText("Ponów")
        reloadButton.setOnClickListener(
            View.OnClickListener {
                // getAdapter() is read at click time, so nothing happens while the adapter is
                // null.
                getAdapter()?.refresh()
            })
        this.errorView = errorView

        val title = getTitleRes()
        if(title != 0) {
            toolbar.setTitle(title)
        }


        val loaderView: View = rootView!!.findViewById(R.id.loader)!!
        val loaderLayoutParams: CoordinatorLayout.LayoutParams = loaderView.layoutParams as CoordinatorLayout.LayoutParams
        if (ThemeHelper.isEdgeToEdgeAllowed(ctx)) {
            loaderLayoutParams.topMargin =
                rootView!!.resources.getDimensionPixelSize(R.dimen.toolbar_real_size) + VariousHelper.getStatusBarHeight(ctx)
        } else {
            loaderLayoutParams.topMargin = rootView!!.resources.getDimensionPixelSize(R.dimen.toolbar_real_size)
        }
        loaderView.layoutParams = loaderLayoutParams
        this.loaderView = loaderView


        // In edge-to-edge mode the app bar is padded by the status bar height and the swipe
        // container loses its layout behavior; the recycler's top padding keeps rows clear of the
        // bars.
        if (isEdgeToEdgeAllowed) {
            appBar?.setBackgroundColor(ThemeHelper.getToolbarDimmedColor(ctx))
            appBar?.setPadding(0, statusBarHeight, 0, 0)
            val containerParams: CoordinatorLayout.LayoutParams = swipeContainer.layoutParams as CoordinatorLayout.LayoutParams
            containerParams.behavior = null

            ThemeHelper.applyToolbarStyle(toolbar)
        } else {
            appBar?.setBackgroundColor(ThemeHelper.getToolbarBgColor(ctx))
            applyToolbarTheme()
        }

        // Called last, so overrides can already use getAdapter, getRecyclerView and the error and
        // loader setters.
        onContextReady(inflater.context);

        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume to pick up a premium change made while the fragment was away.
        adapter?.refreshPremiumAware()
    }
}
