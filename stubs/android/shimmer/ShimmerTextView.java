// Our own stand-in for the shimmer text view of a shimmer library, which no registry serves; it keeps the
// name the app calls (n = start the shimmer). Written from the app's calls only.
package shimmer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/** A TextView whose text can shimmer: a bright band sweeps across it again and again. */
public class ShimmerTextView extends TextView {

    private static final int SWEEP_MS = 1500;

    private final Matrix shaderMatrix = new Matrix();
    private ValueAnimator animator;
    private LinearGradient gradient;
    private int gradientWidth;
    private int gradientColor;
    /** Position of the band, from 0 (left of the text) to 1 (right of it). */
    private float progress;

    public ShimmerTextView(Context context) {
        super(context);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts the endless shimmer; a second call while it runs does nothing. */
    public void n() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(SWEEP_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator != null && getWidth() > 0) {
            int width = getWidth();
            int textColor = getCurrentTextColor();
            if (gradient == null || gradientWidth != width || gradientColor != textColor) {
                gradient = new LinearGradient(0, 0, width, 0,
                        new int[]{textColor, Color.WHITE, textColor},
                        new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
                gradientWidth = width;
                gradientColor = textColor;
            }
            shaderMatrix.setTranslate((2 * progress - 1) * width, 0);
            gradient.setLocalMatrix(shaderMatrix);
            getPaint().setShader(gradient);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            getPaint().setShader(null);
        }
        super.onDetachedFromWindow();
    }
}
