// Our own stand-in for the refresh layout of a pull-to-refresh library, which no registry serves.
// Written from the app's calls only: E(listener) sets the refresh listener, u(success) finishes the refresh.
package refreshapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import refreshlistener.HotStyleView;

/**
 * Holds one content child (such as a RecyclerView). Pulling down while the child is at its top
 * moves the child down over a small spinner; released past the threshold, the spinner stays and
 * the listener's onRefresh is called until {@link #u(boolean)} ends the refresh.
 */
public class PullRefreshLayout extends FrameLayout implements RefreshContainer {

    private static final float DRAG_RATE = 0.5f;
    private static final int RETURN_MS = 200;

    private final int touchSlop;
    /** Pull distance (after damping) that starts a refresh; the content rests there meanwhile. */
    private final int threshold;
    private final ProgressBar indicator;
    private HotStyleView listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private float dragStartY;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        threshold = (int) (64 * density);
        int indicatorSize = (int) (32 * density);
        indicator = new ProgressBar(context);
        indicator.setVisibility(INVISIBLE);
        LayoutParams params = new LayoutParams(indicatorSize, indicatorSize,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.topMargin = (threshold - indicatorSize) / 2;
        // Added first, so the content child is drawn over it until pulled away.
        addView(indicator, params);
    }

    @Override
    public void E(HotStyleView listener) {
        this.listener = listener;
    }

    /** Ends the refreshing state and moves the content back; success does not change how. */
    @Override
    public void u(boolean success) {
        refreshing = false;
        moveBack();
    }

    private void moveBack() {
        View content = content();
        if (content == null) {
            indicator.setVisibility(INVISIBLE);
            return;
        }
        content.animate().translationY(0f).setDuration(RETURN_MS)
                .withEndAction(() -> {
                    if (!refreshing) {
                        indicator.setVisibility(INVISIBLE);
                    }
                });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || content() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || content() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the gesture: keep it, so a pull can still start.
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                if (dragging) {
                    setPull((ev.getY() - dragStartY) * DRAG_RATE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private void startDragIfPulled(float y) {
        if (!dragging && y - downY > touchSlop && !content().canScrollVertically(-1)) {
            dragging = true;
            dragStartY = downY + touchSlop;
        }
    }

    private void setPull(float offset) {
        float pull = Math.max(0f, Math.min(offset, threshold * 2f));
        content().setTranslationY(pull);
        indicator.setVisibility(pull > 0f ? VISIBLE : INVISIBLE);
        indicator.setAlpha(Math.min(1f, pull / threshold));
    }

    private void release() {
        View content = content();
        if (content.getTranslationY() >= threshold) {
            refreshing = true;
            indicator.setAlpha(1f);
            content.animate().translationY(threshold).setDuration(RETURN_MS);
            if (listener != null) {
                listener.onRefresh(this);
            }
        } else {
            moveBack();
        }
    }

    /** The content child: the one child that is not the spinner. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != indicator) {
                return child;
            }
        }
        return null;
    }
}
