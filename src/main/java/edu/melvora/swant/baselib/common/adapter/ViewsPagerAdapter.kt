/*
 * Views and titles share an index; instantiateItem attaches the stored view to the pager and
 * destroyItem detaches it, so each view is reused rather than rebuilt.
 */
package edu.melvora.swant.baselib.common.adapter

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

/**
 * Pages are the views in the order added; each stays the same view object while the pager lives.
 */
class ViewsPagerAdapter : PagerAdapter() {

    private val views = ArrayList<View>()
    private val titles = ArrayList<String>()

    fun addView(view: View, title: String) {
        views.add(view)
        titles.add(title)
    }

    fun getItemSize(): Int = views.size

    override fun getCount(): Int = views.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The view is first removed from any parent it still has, since addView throws for a child
        // that already has a parent.
        val view = views[position]
        (view.parent as? ViewGroup)?.removeView(view)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
