// Our own stand-in for the page listener of the LayoutManagerGroup library (layoutmanagergroup.viewpager),
// which no registry serves. Written from the app's calls only.
package com.dingmouren.layoutmanagergroup.viewpager;

/** Page events of {@link ViewPagerLayoutManager}. */
public interface OnViewPagerListener {

    /** The first layout with items is done. */
    void onInitComplete();

    /** The page at position has left the screen; isNext tells whether the user moved forwards. */
    void onPageRelease(boolean isNext, int position);

    /** Scrolling has settled on the page at position; isBottom when it is the last item. */
    void onPageSelected(int position, boolean isBottom);
}
