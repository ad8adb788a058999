// Our own stand-in for the page listener of the LayoutManagerGroup library (layoutmanagergroup.viewpager),
// which no registry serves; it lives where the app imports it. Written from the app's calls only.
package pager;

/** Page events of {@link com.dingmouren.layoutmanagergroup.viewpager.ViewPagerLayoutManager}. */
public interface OnViewPagerListener {

    /** The first layout with items is done. */
    void onInitComplete();

    /** The page at position has left the screen; isNext tells whether the user moved forwards. */
    void onPageRelease(boolean isNext, int position);

    /** Scrolling has settled on the page at position; isBottom when it is the last item. */
    void onPageSelected(int position, boolean isBottom);
}
