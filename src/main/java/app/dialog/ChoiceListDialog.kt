/*
 * Offers a single choice from a list of strings and reports the picked row. Each bind sets the row
 * text and a click handler. A click closes the dialog and sends the position and text straight to
 * the hosting activity if it implements OnChoiceListener. Otherwise it posts them as a fragment
 * result under the request key from newInstance, using the keys "pos" and "data".
 */
package app.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.hv.galsarel.base.R

class ChoiceListDialog : BottomListDialog() {

    interface OnChoiceListener {
        fun onChoiceSelected(position: Int, text: String?)
    }

    override val itemLayout get() = R.layout.dialog_bottom_list_item

    override fun getBinder(): ItemBinder {
        return object : ItemBinder {

            private var textView: TextView? = null

            override fun attachView(view: View) {
                // The row layout's root must itself be a TextView, or this cast throws
                // ClassCastException.
                textView = view as TextView
            }

            override fun bindItem(view: View, text: String?, position: Int) {
                textView?.text = text
                // The listener is set again on every bind, so a recycled row reports its current
                // position and text.
                view.setOnClickListener { clickedView ->
                    onItemClick(
                        this@ChoiceListDialog,
                        position,
                        text,
                        clickedView
                    )
                }
            }

            private fun onItemClick(
                dialog: ChoiceListDialog,
                position: Int,
                text: String?,
                view: View
            ) {
                // Dismissing with state loss allowed avoids an exception if the click lands after
                // state has been saved.
                dialog.dismissAllowingStateLoss()
                // The activity callback takes precedence; when it is used, no fragment result is
                // posted.
                if (dialog.activity is OnChoiceListener) {
                    (dialog.activity as OnChoiceListener).onChoiceSelected(position, text)
                } else {
                    val requestKey = dialog.RequestKey
                    // Without a request key in the arguments, a click only closes the dialog.
                    if (requestKey != null) {
                        val bundle = Bundle().apply {
                            putInt("pos", position)
                            putString("data", text)
                        }
                        dialog.parentFragmentManager.setFragmentResult(requestKey, bundle)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * A null items list is stored as null, so the dialog shows the title with no rows.
         */
        fun newInstance(title: Int, items: ArrayList<String>?, requestKey: String): ChoiceListDialog {
            return ChoiceListDialog().apply {
                arguments = Bundle().apply {
                    putInt("title", title)
                    putStringArrayList("items", items)
                    putString("request_key", requestKey)
                }
            }
        }
    }
}
