/*
 * Subclass of MoreFragment2 registered under the simple name "More" that reports animation type 2
 * and excludes no class name.
 */
package app.fragments2

import app.fragments.FragmentName

@FragmentName(simpleFragmentName = "More")
class MoreFragment : MoreFragment2() {

    /* <editor-fold desc="Config"> */
    override fun getAnimationType(): Int {
        return 2
    }

    override fun isExcludedFrom(className: String): Boolean {
        return false
    }
    /* </editor-fold desc="Config"> */

}
