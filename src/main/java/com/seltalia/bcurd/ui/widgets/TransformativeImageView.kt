package com.seltalia.bcurd.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * ImageView the user can drag with one finger and scale / rotate with two. The gesture matrix is
 * applied on top of the normal scaleType drawing, so until the first gesture the image shows
 * exactly as its scaleType says. Touches outside the shown image are not taken, so a layer
 * underneath can get them. [setOpenBorder] draws an outline around the shown image.
 */
class TransformativeImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /** The user's drag / scale / rotate, in view coordinates. */
    private val gestureMatrix = Matrix()
    private var scale = 1f
    private var maxScale = 4f
    private val minScale = 0.2f
    private var openBorder = false

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, resources.displayMetrics)
        color = Color.parseColor("#FF6A3D")
    }
    private val shownMatrix = Matrix()
    private val inverse = Matrix()
    private val points = FloatArray(8)
    private val borderPath = Path()

    private var lastX = 0f
    private var lastY = 0f
    private var lastSpan = 0f
    private var lastAngle = 0f

    /** Caps how far the user may enlarge the image (1.0 = its first shown size). */
    fun setMaxScaleFactor(factor: Float) {
        maxScale = factor
    }

    /** Shows or hides the selection outline. */
    fun setOpenBorder(open: Boolean) {
        openBorder = open
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val transformed = !gestureMatrix.isIdentity
        if (transformed) {
            canvas.save()
            canvas.concat(gestureMatrix)
        }
        super.onDraw(canvas)
        if (transformed) canvas.restore()
        if (openBorder && updateShownCorners()) {
            borderPath.reset()
            borderPath.moveTo(points[0], points[1])
            borderPath.lineTo(points[2], points[3])
            borderPath.lineTo(points[4], points[5])
            borderPath.lineTo(points[6], points[7])
            borderPath.close()
            canvas.drawPath(borderPath, borderPaint)
        }
    }

    /**
     * Puts in [shownMatrix] the mapping from drawable to view coordinates (scaleType matrix,
     * padding, then the gesture) and in [points] the drawable's four corners so mapped.
     */
    private fun updateShownCorners(): Boolean {
        val d = drawable ?: return false
        val b = d.bounds
        if (b.isEmpty) return false
        shownMatrix.set(imageMatrix)
        shownMatrix.postTranslate(paddingLeft.toFloat(), paddingTop.toFloat())
        shownMatrix.postConcat(gestureMatrix)
        points[0] = b.left.toFloat(); points[1] = b.top.toFloat()
        points[2] = b.right.toFloat(); points[3] = b.top.toFloat()
        points[4] = b.right.toFloat(); points[5] = b.bottom.toFloat()
        points[6] = b.left.toFloat(); points[7] = b.bottom.toFloat()
        shownMatrix.mapPoints(points)
        return true
    }

    /** Whether (x, y) in view coordinates falls on the shown image. */
    private fun isOnImage(x: Float, y: Float): Boolean {
        if (!updateShownCorners() || !shownMatrix.invert(inverse)) return false
        val p = floatArrayOf(x, y)
        inverse.mapPoints(p)
        return drawable.bounds.contains(p[0].toInt(), p[1].toInt())
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (!isOnImage(event.x, event.y)) return false
                parent?.requestDisallowInterceptTouchEvent(true)
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount == 2) startPinch(event)
            MotionEvent.ACTION_POINTER_UP -> {
                if (event.pointerCount == 2) {
                    // Dragging goes on with the finger that stays.
                    val stay = if (event.actionIndex == 0) 1 else 0
                    lastX = event.getX(stay)
                    lastY = event.getY(stay)
                } else if (event.pointerCount > 2) {
                    startPinch(event)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (event.pointerCount >= 2) pinch(event) else drag(event)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                parent?.requestDisallowInterceptTouchEvent(false)
        }
        return true
    }

    private fun drag(event: MotionEvent) {
        gestureMatrix.postTranslate(event.x - lastX, event.y - lastY)
        lastX = event.x
        lastY = event.y
    }

    private fun startPinch(event: MotionEvent) {
        lastX = (event.getX(0) + event.getX(1)) / 2
        lastY = (event.getY(0) + event.getY(1)) / 2
        lastSpan = span(event)
        lastAngle = angle(event)
    }

    /** Moves with the fingers' midpoint, and scales and rotates about it. */
    private fun pinch(event: MotionEvent) {
        val fx = (event.getX(0) + event.getX(1)) / 2
        val fy = (event.getY(0) + event.getY(1)) / 2
        val span = span(event)
        val angle = angle(event)
        gestureMatrix.postTranslate(fx - lastX, fy - lastY)
        if (lastSpan > 0f && span > 0f) {
            val newScale = (scale * span / lastSpan).coerceIn(minScale, maxOf(minScale, maxScale))
            val factor = newScale / scale
            scale = newScale
            gestureMatrix.postScale(factor, factor, fx, fy)
        }
        var turn = angle - lastAngle
        if (turn > 180f) turn -= 360f
        if (turn < -180f) turn += 360f
        gestureMatrix.postRotate(turn, fx, fy)
        lastX = fx
        lastY = fy
        lastSpan = span
        lastAngle = angle
    }

    private fun span(event: MotionEvent): Float =
        hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0))

    private fun angle(event: MotionEvent): Float =
        Math.toDegrees(atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)).toDouble()).toFloat()
}
