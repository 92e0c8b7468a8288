/*
 * Draws four corner brackets on the view's edges and, while scanning, a bitmap scan line stretched
 * across the full width at vertical position offset. onDraw never changes offset itself; on each
 * running draw it posts a ScanRunnable for this view 50 ms ahead and flips the line image when the
 * line reaches an edge, tracking direction in reversed. startScan turns the line on and detaching
 * turns it off.
 */
package com.youdao.homework_student.qrscan

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.youdao.homework_student.R
import scan.ScanRunnable

class RecognizeRegionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    View(context, attrs, defStyleAttr) {
    private val scanLineRect = Rect()
    /**
     * Replaced by a copy rotated 180 degrees at each edge.
     */
    private var lineBitmap = BitmapFactory.decodeResource(resources, R.drawable.light_line)

    private var running = false
    private val paint = Paint()
    var offset = 0
    private var lineHeight = 0
    var reversed = false

    init {
        paint.color = ContextCompat.getColor(context, R.color.color)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = resources.getDimension(R.dimen.dp_4)
        setBackgroundColor(Color.TRANSPARENT)
    }

    fun startScan() {
        if (running) {
            return
        }
        running = true
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (running) {
            running = false
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Each bracket arm is 15 dp; the lines lie on the edges, so half the stroke is drawn
        // outside the view.
        val lineLength = resources.getDimensionPixelSize(R.dimen.dp_15).toFloat()
        val maxWidth = width.toFloat()
        val maxHeight = height.toFloat()
        //⌜
        canvas.drawLine(0f, 0f, 0f, lineLength, paint)
        canvas.drawLine(0f, 0f, lineLength, 0f, paint)
        //⌝
        canvas.drawLine(maxWidth, 0f, maxWidth, lineLength, paint)
        canvas.drawLine(maxWidth, 0f, maxWidth - lineLength, 0f, paint)
        //⌟
        canvas.drawLine(maxWidth, maxHeight, maxWidth, maxHeight - lineLength, paint)
        canvas.drawLine(maxWidth, maxHeight, maxWidth - lineLength, maxHeight, paint)
        //⌞
        canvas.drawLine(0f, maxHeight, 0f, maxHeight - lineLength, paint)
        canvas.drawLine(0f, maxHeight, lineLength, maxHeight, paint)
        if (running) {
            // The line height is taken once from the bitmap's aspect ratio scaled to the view
            // width: a 300x20 bitmap in a 600 px view gives scale 2 and a height of 40.
            if (lineHeight == 0) {
                val scale = width / lineBitmap.width.toFloat()
                lineHeight = (lineBitmap.height * scale).toInt()
            }
            scanLineRect.set(0, offset, width, offset + lineHeight)
            postDelayed(ScanRunnable(this), 50)
            // Flip the scan line when it reaches the bottom or the top
            if (reversed && offset + lineHeight > height) {
                reversed = false
                val matrix = Matrix()
                matrix.setRotate(180f)
                lineBitmap = Bitmap.createBitmap(
                    lineBitmap, 0, 0, lineBitmap.width,
                    lineBitmap.height, matrix, true
                )
            } else if (!reversed && offset <= 0) {
                reversed = true
                val matrix = Matrix()
                matrix.setRotate(180f)
                lineBitmap = Bitmap.createBitmap(
                    lineBitmap, 0, 0,
                    lineBitmap.width, lineBitmap.height, matrix, true
                )
            }
            canvas.drawBitmap(lineBitmap, null, scanLineRect, null)
        }
    }
}
