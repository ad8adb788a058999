// Our own stand-in for the refresh listener of a pull-to-refresh library, which no registry serves; it keeps the
// name the app imports. Written from the app's calls only.
package refreshlistener;

import refreshapi.RefreshContainer;

/** Told when the user has pulled a {@link RefreshContainer} far enough to refresh. */
public interface HotStyleView {

    void onRefresh(RefreshContainer refreshLayout);
}
