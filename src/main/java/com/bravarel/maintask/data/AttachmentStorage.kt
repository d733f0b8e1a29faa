package com.bravarel.maintask.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/**
 * File storage for task photos.
 *
 * Photos are kept in `filesDir/attachments/` with names of the form
 * `<uuid>.jpg`. Callers keep only the filename; [fileFor] resolves it to
 * the file on disk.
 */
object AttachmentStorage {

    /**
     * Stored filenames resolve against this directory, so renaming it makes every existing name
     * point at a missing file.
     */
    private const val DIR_NAME = "attachments"

    /** The directory housing all attachments. Created on first call. */
    fun dir(context: Context): File =
        File(context.filesDir, DIR_NAME).also { it.mkdirs() }

    /** Resolves a stored filename to its on-disk File (don't assume existence). */
    fun fileFor(context: Context, fileName: String): File =
        // Refuse anything that escapes the attachments dir (a planted path
        // like "../") — it must stay a flat filename.
        AttachmentPaths.resolveInside(dir(context), fileName)

    /**
     * Generate a new file name for a photo about to be taken or copied:
     * `<uuid>.jpg`, random rather than timestamp-based.
     */
    private fun newFileName(): String = "${UUID.randomUUID()}.jpg"

    /** A fresh attachment file for the camera to write into. */
    fun newCameraTargetFile(context: Context): File =
        fileFor(context, newFileName())

    /** Return a Uri (FileProvider-routed) for the given local file. */
    fun uriFor(context: Context, file: File): Uri = FileProvider.getUriForFile(
        context,
        "${context.packageName}.fileprovider",
        file,
    )

    /**
     * Copies any image Uri into the app's private storage and returns the new
     * filename. Returns null on failure.
     */
    fun copyFromUri(context: Context, uri: Uri): String? {
        val name = newFileName()
        val target = fileFor(context, name)
        return try {
            context.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(target).use { output -> input.copyTo(output) }
            } ?: run {
                // The provider gave no stream: drop any file at the target name and report
                // failure.
                target.delete()
                return null
            }
            // Shrink oversized images at ingest.
            compressInPlace(target)
            // The name is returned even if compressInPlace failed, in which case the full-size
            // copy stays stored.
            name
        } catch (e: Exception) {
            // Removes a partial copy left by a failed read or write.
            target.delete()
            null
        }
    }

    /**
     * Shrinks an oversized photo in place (atomic temp→rename) via
     * inSampleSize + Matrix, following the stored EXIF orientation. Returns
     * true when no shrinking was needed or the shrunk file replaced the
     * original. Skipped within the limits so small photos keep their exact bytes.
     */
    fun compressInPlace(file: File): Boolean {
        // The temp sits next to the original, e.g. "abc.jpg.tmp", so the rename never crosses
        // directories.
        val temp = File(file.parentFile, "${file.name}.tmp")
        return try {
            // A bounds-only decode reads the dimensions without allocating pixels.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, bounds)
            // Zero bounds means the file didn't decode as an image. This is reported as failure
            // and the file is left untouched.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return false
            // Within the limits this counts as success without rewriting the file.
            if (!PhotoSizing.needsCompression(bounds.outWidth, bounds.outHeight, file.length())) return true
            val sample = BitmapFactory.Options().apply {
                inSampleSize = PhotoSizing.sampleSize(bounds.outWidth, bounds.outHeight)
            }
            val src = BitmapFactory.decodeFile(file.absolutePath, sample) ?: return false
            val (w, h) = PhotoSizing.targetSize(src.width, src.height)
            val matrix = Matrix().apply {
                // The scale bridges the sampled size to the exact target. For example, 2000x1500
                // scaled to 1600x1200 uses 0.8 on both axes.
                postScale(w.toFloat() / src.width, h.toFloat() / src.height)
                // After the resize: sub-sampled pixels are raw, so the EXIF
                // orientation must be reapplied here (and only here, once —
                // the shrunk file then has orientation 1 without being stale).
                postRotate(rotationDegreesFor(file).toFloat())
            }
            val scaled = Bitmap.createBitmap(src, 0, 0, src.width, src.height, matrix, true)
            // ARGB_8888 scaled-down bitmaps can carry alpha: flatten onto white.
            val flat = Bitmap.createBitmap(scaled.width, scaled.height, Bitmap.Config.ARGB_8888)
            val canvas = android.graphics.Canvas(flat)
            canvas.drawColor(0xFFFFFFFF.toInt())
            canvas.drawBitmap(scaled, 0f, 0f, null)
            val ok = temp.outputStream().use { out ->
                flat.compress(Bitmap.CompressFormat.JPEG, 85, out)
            }
            // Pixel memory is released now instead of at collection; none of these bitmaps is used
            // afterwards.
            src.recycle(); scaled.recycle(); flat.recycle()
            // The rename runs only if JPEG encoding succeeded and wrote bytes; otherwise the
            // original stays untouched. Renaming within one directory replaces the original in a
            // single step.
            ok && temp.length() > 0 && temp.renameTo(file)
        } catch (_: Throwable) {
            false
        } finally {
            // Clears a leftover temp after any failure. After a successful rename the temp name no
            // longer exists.
            if (temp.exists()) temp.delete()
        }
    }

    /**
     * Deletes attachments no task references anymore, as picked by
     * [PhotoSizing.orphans] from [referenced] and [minAgeMillis].
     * Returns how many were removed.
     */
    fun deleteOrphans(
        context: Context,
        referenced: Set<String>,
        minAgeMillis: Long
    ): Int {
        // listFiles returns null when the directory can't be listed, and then nothing is deleted.
        val files = dir(context).listFiles() ?: return 0
        // Directories are skipped. Each name travels with its modification time so the
        // minAgeMillis check happens in PhotoSizing.orphans.
        val entries = files.filter { it.isFile }.map { it.name to it.lastModified() }
        // Counts only deletions that succeeded.
        return PhotoSizing.orphans(entries, referenced, System.currentTimeMillis(), minAgeMillis)
            .count { name -> runCatching { File(dir(context), name).delete() }.getOrDefault(false) }
    }

    /**
     * Saves a bitmap to a fresh attachment file.
     * Returns the new filename, or null on write failure.
     */
    fun saveBitmap(context: Context, bitmap: Bitmap): String? {
        val name = newFileName()
        val target = fileFor(context, name)
        return try {
            target.outputStream().use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
            }
            name
        } catch (e: Exception) {
            // Drops a partial file left by a failed write.
            target.delete()
            null
        }
    }

    /** Deletes a stored attachment. Silently ignores missing files. */
    fun delete(context: Context, fileName: String?) {
        // Null or blank names are skipped without touching disk.
        if (fileName.isNullOrBlank()) return
        // Names rejected by fileFor and delete errors are swallowed.
        runCatching { fileFor(context, fileName).delete() }
    }

    /**
     * Copies an existing attachment to a fresh file and returns the new name,
     * so the copy keeps its own picture instead of sharing the original's file.
     */
    fun duplicate(context: Context, fileName: String): String? {
        val source = fileFor(context, fileName)
        // A missing source yields null and creates no file.
        if (!source.exists()) return null
        val name = newFileName()
        return try {
            source.copyTo(fileFor(context, name), overwrite = true)
            name
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Bitmap decode with sub-sampling — keeps memory bounded.
     */
    fun decodeSampledBitmap(
        context: Context,
        fileName: String,
        reqWidth: Int,
        reqHeight: Int,
    ): android.graphics.Bitmap? {
        // Built-in demo photos jump the queue: they ship as drawable resources.
        if (fileName == DEMO_MILK_PHOTO) {
            // The demo name bypasses fileFor and is decoded at full size, ignoring reqWidth,
            // reqHeight and EXIF.
            return android.graphics.BitmapFactory.decodeResource(
                context.resources,
                com.bravarel.maintask.R.drawable.demo_milk
            )
        }
        val file = fileFor(context, fileName)
        if (!file.exists()) return null
        val options = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
        android.graphics.BitmapFactory.decodeFile(file.absolutePath, options)
        var sample = 1
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            val halfH = options.outHeight / 2
            val halfW = options.outWidth / 2
            // Doubles the power-of-two sample while both halves still reach the request. For
            // 4000x3000 asked at 1000x750, the halves are 2000x1500. The check passes at 1 and 2
            // and fails at 4, so sample is 4 and the decode is 1000x750.
            while (halfH / sample >= reqHeight && halfW / sample >= reqWidth) {
                sample *= 2
            }
        }
        val decode = android.graphics.BitmapFactory.Options().apply { inSampleSize = sample }
        val decoded = android.graphics.BitmapFactory.decodeFile(file.absolutePath, decode)
            ?: return null
        // Sub-sampled decode ignores EXIF: rotate according to the orientation
        // tag so photos taken with sideways sensors don't end up sideways.
        val degrees = rotationDegreesFor(file)
        // Unrotated photos return the decoded bitmap without an extra copy.
        if (degrees == 0) return decoded
        val matrix = android.graphics.Matrix().apply { postRotate(degrees.toFloat()) }
        return android.graphics.Bitmap.createBitmap(
            decoded, 0, 0, decoded.width, decoded.height, matrix, true
        )
    }

    private fun rotationDegreesFor(file: File): Int {
        val orientation = try {
            android.media.ExifInterface(file.absolutePath).getAttributeInt(
                android.media.ExifInterface.TAG_ORIENTATION,
                android.media.ExifInterface.ORIENTATION_NORMAL
            )
        } catch (_: Exception) {
            // An unreadable EXIF block counts as no rotation.
            return 0
        }
        // Only pure rotations map to degrees; mirrored orientations fall through to 0.
        return when (orientation) {
            android.media.ExifInterface.ORIENTATION_ROTATE_90 -> 90
            android.media.ExifInterface.ORIENTATION_ROTATE_180 -> 180
            android.media.ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }
}
