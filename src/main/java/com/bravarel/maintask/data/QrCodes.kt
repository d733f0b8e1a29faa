package com.bravarel.maintask.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.text.TextPaint
import android.text.TextUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.EncodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.encoder.Encoder
import com.google.zxing.qrcode.encoder.QRCode
import java.io.File
import java.io.FileOutputStream
import kotlin.math.hypot
import kotlin.math.roundToInt

/**
 * QR codes carrying a list as text, encoded at error-correction level M.
 *
 * The card places a photo inside the symbol. Its location follows from the version,
 * which the decoded text determines, so [extractPhoto] can unmap it from a read image
 * using the perspective computed from the detected finder patterns.
 */
object QrCodes {
    /** Highest QR version accepted by [fits]. */
    const val MAX_VERSION = 25

    /** A decoded code: the text, the source image, and the finder centers for warping. */
    class Read(
        val text: String,
        val image: Bitmap,
        val points: List<Pair<Float, Float>>,
    )

    private val ENCODE_HINTS: Map<EncodeHintType, Any> = mapOf(
        EncodeHintType.CHARACTER_SET to "UTF-8",
    )

    private val DECODE_HINTS: Map<DecodeHintType, Any> = mapOf(
        DecodeHintType.TRY_HARDER to true,
        DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
        DecodeHintType.CHARACTER_SET to "UTF-8",
    )

    /**
     * Any encoder failure, such as a payload too long for every version at level M, gives null, so
     * fits and card report failure instead of throwing.
     */
    private fun encode(payload: String): QRCode? = try {
        Encoder.encode(payload, ErrorCorrectionLevel.M, ENCODE_HINTS)
    } catch (e: Exception) {
        null
    }

    /** Whether [payload] encodes within [MAX_VERSION]. */
    fun fits(payload: String): Boolean {
        val version = encode(payload)?.version ?: return false
        return version.versionNumber <= MAX_VERSION
    }

    /**
     * Builds the shareable card: QR code with the optional photo drawn in its box,
     * title written above.
     */
    fun card(payload: String, photo: Bitmap?, title: String?, widthPx: Int): Bitmap? {
        val matrix = encode(payload)?.matrix ?: return null
        val size = matrix.width
        // The card is a whole number of modules wide, so integer division can leave it narrower
        // than widthPx, and the floor of 1 can make it wider. For example, a card 37 modules wide
        // at widthPx 1000 gives 27-pixel modules and a 999-pixel card.
        val module = (widthPx / QrCardLayout.cardWidth(size)).coerceAtLeast(1)
        val width = module * QrCardLayout.cardWidth(size)
        // The band is 2.2 text sizes tall and the baseline sits at 1.4 text sizes, which leaves
        // room for descenders.
        val titleHeight = if (title != null) (width / 18f * 2.2f).toInt() else 0
        val height = module * QrCardLayout.cardHeight(size, photo != null) + titleHeight
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        if (title != null) {
            val textSize = width / 18f
            val titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.BLACK
                this.textSize = textSize
                textAlign = Paint.Align.CENTER
            }
            canvas.drawText(
                TextUtils.ellipsize(title, titlePaint, width * 0.9f, TextUtils.TruncateAt.END).toString(),
                width / 2f,
                textSize * 1.4f,
                titlePaint,
            )
        }
        val paint = Paint().apply { color = Color.BLACK }
        // The symbol starts 4 modules in from the left and below the title, which is the QR quiet
        // zone.
        val origin = 4f * module
        for (y in 0 until size) {
            for (x in 0 until size) {
                // A value of 1 in the encoder's matrix marks a dark module. Any other value is
                // left white.
                if (matrix[x, y].toInt() == 1) {
                    val left = origin + x * module
                    val top = titleHeight + origin + y * module
                    canvas.drawRect(left, top, left + module, top + module, paint)
                }
            }
        }
        // The photo is drawn after the modules, so it hides those under its box. Its box is in
        // module units from the symbol's top-left corner.
        if (photo != null) {
            val box = QrCardLayout.photoBox(size, photo.width.toFloat() / photo.height)
            canvas.drawBitmap(
                photo,
                null,
                RectF(
                    origin + box.left * module,
                    titleHeight + origin + box.top * module,
                    origin + (box.left + box.width) * module,
                    titleHeight + origin + (box.top + box.height) * module,
                ),
                Paint(Paint.FILTER_BITMAP_FLAG),
            )
        }
        return bitmap
    }

    /** Writes the card to a PNG in the cache directory, ready to be shared. */
    fun shareImage(context: Context, payload: String, title: String, photo: Bitmap?): File? {
        val bitmap = card(payload, photo, title, 1000) ?: return null
        val dir = File(context.cacheDir, "shared").apply { mkdirs() }
        // The name is fixed, so each share overwrites the previous file.
        val file = File(dir, "maintask-qr.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** Decodes the image at [uri], retrying on a smaller scaling when a large image fails. */
    fun read(context: Context, uri: Uri): Read? {
        val bitmap = loadScaled(context, uri, maxSide = 2048) ?: return null
        decode(bitmap)?.let { return it }
        // Only images wider or taller than 1200 pixels get a second try, scaled so their larger
        // side is 1024. For example, 2048×1536 becomes 1024×768.
        if (maxOf(bitmap.width, bitmap.height) > 1_200) {
            val factor = 1_024f / maxOf(bitmap.width, bitmap.height)
            return decode(
                Bitmap.createScaledBitmap(
                    bitmap,
                    (bitmap.width * factor).toInt(),
                    (bitmap.height * factor).toInt(),
                    true,
                ),
            )
        }
        return null
    }

    /** Tries two binarizers in turn. */
    private fun decode(bitmap: Bitmap): Read? {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // Both binarizers read the same luminance source, and the first one that decodes wins.
        listOf(HybridBinarizer(source), GlobalHistogramBinarizer(source)).forEach { binarizer ->
            try {
                val result = QRCodeReader().decode(BinaryBitmap(binarizer), DECODE_HINTS)
                return Read(
                    text = result.text,
                    image = bitmap,
                    points = result.resultPoints
                        ?.map { Pair(it.x, it.y) }
                        .orEmpty(),
                )
            } catch (e: Exception) {
                // Falls through to the next binarizer.
            }
        }
        return null
    }

    /**
     * Unmaps the photo slot from [read]'s symbol: maps the reference finder centers
     * (from the version given by the text) onto the detected ones, and resamples the
     * warped box. Returns null when the perspective does not cover the slot.
     */
    fun extractPhoto(read: Read, aspect: Float): Bitmap? {
        // The size is recovered by encoding the decoded text again at level M, so it matches the
        // card only if the same payload produced it.
        val size = encode(read.text)?.matrix?.width ?: return null
        // At most 4 points are used. referenceCenters must list them in the same order as the
        // reader's result points.
        val anchorCount = minOf(read.points.size, 4)
        if (anchorCount < 3) return null
        val centers = QrCardLayout.referenceCenters(size)
        val src = FloatArray(2 * anchorCount)
        val dst = FloatArray(2 * anchorCount)
        for (i in 0 until anchorCount) {
            src[2 * i] = centers[i].first
            src[2 * i + 1] = centers[i].second
            dst[2 * i] = read.points[i].first
            dst[2 * i + 1] = read.points[i].second
        }
        val toImage = Matrix()
        // Three pairs give an affine map and four a perspective one. The call returns false when
        // the points are degenerate, such as collinear.
        if (!toImage.setPolyToPoly(src, 0, dst, 0, anchorCount)) return null

        val box = QrCardLayout.photoBox(size, aspect)
        val corners = floatArrayOf(
            box.left, box.top,
            box.left + box.width, box.top,
            box.left, box.top + box.height,
            box.left + box.width, box.top + box.height,
        )
        toImage.mapPoints(corners)
        // Corners may lie up to 2 % of the image's larger side outside of it.
        val margin = maxOf(read.image.width, read.image.height) * 0.02f
        for (i in 0 until 4) {
            val x = corners[2 * i]
            val y = corners[2 * i + 1]
            if (x < -margin || y < -margin || x > read.image.width + margin || y > read.image.height + margin) {
                return null
            }
        }

        // The output width is the image-space length of the box's top edge, clamped to between 64
        // and 1600 pixels.
        val side = hypot(
            (corners[2] - corners[0]).toDouble(),
            (corners[3] - corners[1]).toDouble(),
        ).toFloat().roundToInt().coerceIn(64, 1_600)
        val targetW = side
        val targetH = (side / aspect).roundToInt().coerceAtLeast(1)
        // Output pixels → photo fraction → symbol module → image pixel.
        val outToImage = Matrix(toImage).apply {
            // The pre-operations apply first to a point, so an output pixel is scaled to module
            // units, shifted to the box, then mapped into the image.
            preTranslate(box.left, box.top)
            preScale(box.width / targetW.toFloat(), box.height / targetH.toFloat())
        }
        val inverse = Matrix()
        if (!outToImage.invert(inverse)) return null
        val out = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        canvas.drawColor(Color.WHITE)
        // The inverse maps image pixels into the output. Output areas that the image does not
        // reach stay white.
        canvas.drawBitmap(read.image, inverse, Paint(Paint.FILTER_BITMAP_FLAG))
        return out
    }

    private fun loadScaled(context: Context, uri: Uri, maxSide: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        return try {
            // The stream is opened twice because the bounds pass consumes the first one.
            context.contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, bounds)
            }
            var sample = 1
            // The sample halves both sides per step. For example, 4000×3000 gives sample 2
            // (2000×1500). If the bounds pass failed, outWidth is negative, so the sample stays 1.
            while (maxOf(bounds.outWidth, bounds.outHeight) / sample > maxSide) sample *= 2
            context.contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
            }
        } catch (e: Exception) {
            null
        }
    }
}
