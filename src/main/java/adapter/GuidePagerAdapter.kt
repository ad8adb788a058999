/*
 * Inflates one guide page per layout id when the ViewPager asks for it, adds it to the container
 * and returns the view itself as the page key, which isViewFromObject matches by identity and
 * destroyItem removes.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Guide pages: one page per layout in [layouts], inflated when the ViewPager asks for it.
 */
class GuidePagerAdapter(
    private val context: Context,
    private val layouts: IntArray
) : PagerAdapter() {

    override fun getCount(): Int = layouts.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflating with attachToRoot false lets the addView below attach the page exactly once.
        val page = LayoutInflater.from(context).inflate(layouts[position], container, false)
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
