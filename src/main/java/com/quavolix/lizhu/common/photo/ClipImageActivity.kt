package com.quavolix.lizhu.common.photo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.quavolix.lizhu.R
import com.quavolix.lizhu.common.BaseActivity
import com.quavolix.lizhu.popup.TakePhotoPopupWindow
import com.quavolix.lizhu.utils.ToastUtils
import java.io.File
import java.io.FileOutputStream

/**
 * [裁剪图片] TakePhotoPopupWindow starts this for result with data = the picked image's Uri and
 * extra "type" (1 = round frame, 2 = square frame). It shows the image with the frame over its
 * centred square; "确定" saves that square as a JPEG in the cache dir and returns RESULT_OK with the
 * file's Uri as data, "取消" returns RESULT_CANCELED.
 */
class ClipImageActivity : BaseActivity(), View.OnClickListener {

    private var bitmap: Bitmap? = null
    private lateinit var clipImageView: ClipImageView

    override fun getLayoutId(): Int {
        return R.layout.activity_clip_image
    }

    override fun initView(savedInstanceState: Bundle?) {
        clipImageView = findViewById(R.id.clip_image_view)
        clipImageView.circle = intent.getIntExtra("type", TakePhotoPopupWindow.CLIP_TYPE_CIRCLE) == TakePhotoPopupWindow.CLIP_TYPE_CIRCLE
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_sure).setOnClickListener(this)

        bitmap = decodeBitmap(intent.data)
        if (bitmap == null) {
            ToastUtils.showToast(this, getString(R.string.clip_image_error))
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        clipImageView.bitmap = bitmap
    }

    /**
     * Reads the image twice: first its size only, then scaled down by a power of two so that its
     * longer side stays near MAX_SIZE. Null when the Uri can't be read or is no image.
     */
    private fun decodeBitmap(uri: Uri?): Bitmap? {
        if (uri == null) {
            return null
        }
        try {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null
            }
            var sampleSize = 1
            while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIZE) {
                sampleSize *= 2
            }
            val decodeOptions = BitmapFactory.Options()
            decodeOptions.inSampleSize = sampleSize
            return contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, decodeOptions) }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_cancel -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            R.id.tv_sure -> {
                val file = saveClip()
                if (file == null) {
                    ToastUtils.showToast(this, getString(R.string.clip_image_error))
                    return
                }
                setResult(Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
                finish()
            }
        }
    }

    /**
     * Cuts the centred square out of the image and writes it to cacheDir/clip_<millis>.jpg.
     */
    private fun saveClip(): File? {
        val source = bitmap ?: return null
        val side = Math.min(source.width, source.height)
        val clip = Bitmap.createBitmap(source, (source.width - side) / 2, (source.height - side) / 2, side, side)
        val file = File(cacheDir, "clip_" + System.currentTimeMillis() + ".jpg")
        try {
            FileOutputStream(file).use { clip.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return file
    }

    override fun onDestroy() {
        super.onDestroy()
        bitmap?.recycle()
        bitmap = null
    }

    companion object {
        private const val MAX_SIZE = 1080
    }
}

/**
 * Draws the bitmap fitted into the view and, over its centred square, a square (or round) frame;
 * the rest is dimmed.
 */
class ClipImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var bitmap: Bitmap? = null
        set(value) {
            field = value
            invalidate()
        }
    var circle = true
        set(value) {
            field = value
            invalidate()
        }

    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private val maskPaint = Paint().apply { color = 0x99000000.toInt() }
    private val dst = RectF()
    private val frame = RectF()
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val source = bitmap ?: return
        if (width == 0 || height == 0) {
            return
        }
        val scale = Math.min(width.toFloat() / source.width, height.toFloat() / source.height)
        val w = source.width * scale
        val h = source.height * scale
        dst.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2)
        canvas.drawBitmap(source, Rect(0, 0, source.width, source.height), dst, bitmapPaint)

        val side = Math.min(w, h)
        frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2)
        path.reset()
        path.fillType = Path.FillType.EVEN_ODD
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        if (circle) {
            path.addCircle(frame.centerX(), frame.centerY(), side / 2, Path.Direction.CW)
        } else {
            path.addRect(frame, Path.Direction.CW)
        }
        canvas.drawPath(path, maskPaint)
        if (circle) {
            canvas.drawCircle(frame.centerX(), frame.centerY(), side / 2, framePaint)
        } else {
            canvas.drawRect(frame, framePaint)
        }
    }
}
