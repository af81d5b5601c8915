/*
 * Shows a titled list of strings in a bottom sheet, reading the title, items and request key from
 * the fragment arguments when its view is created. Each row is inflated from the subclass's
 * itemLayout. One ItemBinder from getBinder is shared by every row: it attaches to each new row
 * view once, then binds text and position on every bind. The companion lets a fragment receive
 * results keyed by request key through its parent fragment manager.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.TabletBottomSheet
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.hv.galsarel.base.R

abstract class BottomListDialog : TabletBottomSheet() {

    private var requestKey: String? = null

    abstract val itemLayout: Int

    abstract fun getBinder(): ItemBinder

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_bottom_list, container, false)
        // With no arguments the title stays unset, the list stays empty and requestKey stays null.
        arguments?.let { bundle ->
            val items = bundle.getStringArrayList("items")
            // A missing "items" list leaves the recycler without an adapter, but the title below
            // is still set.
            if (items != null) {
                val recyclerView: RecyclerView = view.findViewById(R.id.recycler)
                recyclerView.layoutManager = LinearLayoutManager(inflater.context)
                recyclerView.itemAnimator = null
                val adapter =
                    ListAdapter(
                        items,
                        itemLayout,
                        getBinder()
                    )
                recyclerView.adapter = adapter
                recyclerView.adapter = adapter
            }
            // "title" holds a string resource id, not text.
            view.findViewById<TextView>(R.id.title)
                .setText(bundle.getInt("title"))

            // This is read only here, so RequestKey is null until the view has been created.
            requestKey = bundle.getString("request_key")
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        // Only a BottomSheetDialog has a behavior to adjust; other dialog types keep their
        // defaults.
        if (dialog is BottomSheetDialog) {
            dialog.behavior.apply {
                // The sheet first opens at three quarters of the screen height, e.g. 2000 px gives
                // a peek of 1500.
                setPeekHeight((resources.displayMetrics.heightPixels * 0.75f).toInt())
            }
        }
    }

    class ListAdapter(
        private val items: ArrayList<String>,
        private val itemLayout: Int,
        private val binder: ItemBinder
    ) : RecyclerView.Adapter<ItemViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(itemLayout, parent, false)
            return ItemViewHolder(view, binder)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            holder.bind(items[position], position)
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    class ItemViewHolder(itemView: View, private val binder: ItemBinder) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Runs once per created holder, so attachView always precedes any bindItem for that view.
         */
        init {
            binder.attachView(itemView)
        }

        fun bind(text: String?, position: Int) {
            binder.bindItem(itemView, text, position)
        }
    }

    interface ItemBinder {
        fun attachView(view: View)
        fun bindItem(view: View, text: String?, position: Int)
    }

    interface ResultListener {
        fun onResult(requestKey: String?, result: Bundle?)
    }

    val RequestKey get() = requestKey

    companion object {
        /**
         * Registering on fragment.parentFragmentManager only receives results if the dialog posts
         * to that same manager, so the dialog must be shown there.
         */
        fun setResultListener(fragment: Fragment, listener: ResultListener?, requestKey: String) {
            // fragment is the lifecycle owner, so results are delivered only while it is at least
            // started. The listener is dropped when fragment is destroyed.
            fragment.parentFragmentManager.setFragmentResultListener(requestKey, fragment) { resultRequestKey, bundle ->
                dispatchResult(listener, resultRequestKey, bundle)
            }
        }

        /**
         * Removes a result stored under requestKey that no listener has consumed yet.
         */
        fun clearResult(fragment: Fragment, requestKey: String) {
            fragment.parentFragmentManager.clearFragmentResult(requestKey)
        }

        /**
         * With a null listener the result is still consumed by the registered callback and then
         * dropped.
         */
        private fun dispatchResult(listener: ResultListener?, requestKey: String, result: Bundle) {
            listener?.onResult(requestKey, result)
        }
    }
}
