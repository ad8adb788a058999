// Our own stand-in for the refresh-layout interface of a pull-to-refresh library, which no registry serves;
// it keeps the names the app calls (E = set the listener, u = finish the refresh). Written from the app's calls only.
package refreshapi;

import refreshlistener.HotStyleView;

/** A pull-to-refresh container, implemented by {@link PullRefreshLayout}. */
public interface RefreshContainer {

    /** Sets the listener told when the user pulls to refresh. */
    void E(HotStyleView listener);

    /** Ends the refreshing state; success tells how the refresh went. */
    void u(boolean success);
}
