/*
 * Holds a paging footer row with a loader, an error block and a button; a click on the button runs
 * the retry lambda passed in.
 */
package app.paging

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.hv.galsarel.base.R

class FooterViewHolder(
    view : View,
    private val retry : () -> Unit
) : RecyclerView.ViewHolder(view) {

    private val loader = view.findViewById<View>(R.id.loader)!!
    private val error = view.findViewById<View>(R.id.error)!!
    private val button = view.findViewById<View>(R.id.button)!!

    init {
        button.setOnClickListener {
            retry()
        }
    }

    /**
     * Both flags may be false, which hides both views; the button's own visibility is never
     * changed here.
     */
    fun setState(loading : Boolean, error : Boolean) {
        loader.visibility = if (loading) View.VISIBLE else View.GONE
        this.error.visibility = if (error) View.VISIBLE else View.GONE
    }
}
