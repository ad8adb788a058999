package com.seltalia.bcurd.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import kotlin.math.hypot

/**
 * Shows an ID photo in a frame with the aspect ratio of the chosen size (spec codes 1 一寸
 * 25x35 mm, 2 二寸 35x49 mm, 3 大一寸 33x48 mm, 5 小二寸 35x45 mm), filling the frame
 * (centre-cropped), with an optional diagonal "预览" watermark over it.
 */
class IdPhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var bitmap: Bitmap? = null
    /** Frame width / height. */
    private var ratio = 25f / 35f
    private var waterMark = false

    private val density = resources.displayMetrics.density
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val emptyPaint = Paint().apply { color = Color.parseColor("#F2F2F2") }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = density
        color = Color.parseColor("#D0D0D0")
    }
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.argb(110, 255, 255, 255)
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
        setShadowLayer(density, 0f, 0f, Color.argb(90, 0, 0, 0))
    }
    private val frame = RectF()
    private val src = Rect()

    /** Shows [bitmap] in a frame of the size [inch] (a spec code; others use the bitmap's own ratio). */
    fun setBitmap(bitmap: Bitmap?, inch: Int) {
        this.bitmap = bitmap
        ratio = when (inch) {
            1 -> 25f / 35f
            2 -> 35f / 49f
            3 -> 33f / 48f
            5 -> 35f / 45f
            else -> if (bitmap != null && bitmap.height > 0) bitmap.width.toFloat() / bitmap.height else 25f / 35f
        }
        invalidate()
    }

    /** Shows or hides the "预览" watermark. */
    fun turnOnWaterMark(on: Boolean) {
        waterMark = on
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val availW = (width - paddingLeft - paddingRight).toFloat()
        val availH = (height - paddingTop - paddingBottom).toFloat()
        if (availW <= 0f || availH <= 0f) return
        val w: Float
        val h: Float
        if (availW / availH > ratio) {
            h = availH
            w = h * ratio
        } else {
            w = availW
            h = w / ratio
        }
        val left = paddingLeft + (availW - w) / 2
        val top = paddingTop + (availH - h) / 2
        frame.set(left, top, left + w, top + h)

        val bmp = bitmap
        if (bmp == null || bmp.isRecycled) {
            canvas.drawRect(frame, emptyPaint)
        } else {
            cropToRatio(bmp)
            canvas.drawBitmap(bmp, src, frame, bitmapPaint)
        }
        if (waterMark) drawWaterMark(canvas)
        canvas.drawRect(frame, framePaint)
    }

    /** Sets [src] to the largest centred part of [bmp] with the frame's ratio. */
    private fun cropToRatio(bmp: Bitmap) {
        val bw = bmp.width
        val bh = bmp.height
        if (bw.toFloat() / bh > ratio) {
            val cw = (bh * ratio).toInt()
            val l = (bw - cw) / 2
            src.set(l, 0, l + cw, bh)
        } else {
            val ch = (bw / ratio).toInt()
            val t = (bh - ch) / 2
            src.set(0, t, bw, t + ch)
        }
    }

    /** Rows of "预览" turned 30° across the frame. */
    private fun drawWaterMark(canvas: Canvas) {
        markPaint.textSize = frame.width() / 4
        val step = markPaint.textSize * 2.2f
        val half = hypot(frame.width(), frame.height()) / 2
        val cx = frame.centerX()
        val cy = frame.centerY()
        canvas.save()
        canvas.clipRect(frame)
        canvas.rotate(-30f, cx, cy)
        var y = -half
        var row = 0
        while (y <= half) {
            // Every other row is shifted half a step so the words do not line up in columns.
            var x = -half + if (row % 2 == 0) 0f else step
            while (x <= half) {
                canvas.drawText(WATERMARK, cx + x, cy + y - (markPaint.descent() + markPaint.ascent()) / 2, markPaint)
                x += step * 2
            }
            y += step
            row++
        }
        canvas.restore()
    }

    companion object {
        private const val WATERMARK = "预览"
    }
}
