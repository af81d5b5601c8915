/*
 * Shows a menu of icon-and-label entries by serialising each ContextMenuItem to JSON with Gson.
 * The strings pass through the base list and are parsed back for each row. A click closes the
 * dialog and posts a fragment result under the fixed key custom_context_menu_key, carrying the row
 * position and the entry's JSON. A caller therefore listens on that key rather than on one of its
 * own.
 */
package app.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.hv.galsarel.base.R

class ContextMenuDialog : BottomListDialog() {

    /**
     * textRes of 0 means the label comes from title instead of a string resource.
     */
    class ContextMenuItem(val textRes: Int, val iconRes: Int, val title: String?)

    override val itemLayout get() = R.layout.item_bottom_context_menu

    override fun getBinder(): ItemBinder {
        return object : ItemBinder {

            private var textView: TextView? = null
            private var imageView: ImageView? = null

            private val gson = Gson()

            override fun attachView(view: View) {
                textView = view.findViewById(R.id.itemText)
                imageView = view.findViewById(R.id.itemIcon)
            }

            override fun bindItem(view: View, text: String?, position: Int) {
                val contextMenuModel = gson.fromJson(text, ContextMenuItem::class.java)
                // For example, textRes 0 with title "Share" shows "Share"; any non-zero textRes
                // wins and title is ignored.
                if (contextMenuModel.textRes == 0) {
                    textView?.text = contextMenuModel.title
                } else {
                    textView?.setText(contextMenuModel.textRes)
                }
                imageView?.setImageResource(contextMenuModel.iconRes)
                view.setOnClickListener { clickedView ->
                    onItemClick(
                        this@ContextMenuDialog,
                        position,
                        text,
                        clickedView
                    )
                }
            }

            private fun onItemClick(
                dialog: ContextMenuDialog,
                position: Int,
                text: String?,
                view: View
            ) {
                dialog.dismissAllowingStateLoss()
                // The key is fixed here, so RequestKey from the arguments is never consulted.
                val requestKey = "custom_context_menu_key"
                val bundle = Bundle().apply {
                    putInt("pos", position)
                    // "data" is the entry's JSON string, which a receiver can parse back into a
                    // ContextMenuItem with Gson.
                    putString("data", text)
                }
                dialog.parentFragmentManager.setFragmentResult(requestKey, bundle)
            }
        }
    }

    companion object {
        fun newInstance(
            title: Int,
            items: ArrayList<ContextMenuItem>?
        ): ContextMenuDialog {
            return ContextMenuDialog().apply {
                arguments = Bundle().apply {
                    val gson = Gson()
                    val adapterItems = ArrayList<String>()
                    // A null items list becomes an empty list, so the adapter is still created
                    // with zero rows.
                    items?.forEach { item -> adapterItems.add(gson.toJson(item)) }
                    putInt("title", title)
                    putStringArrayList("items", adapterItems)
                }
            }
        }
    }
}
