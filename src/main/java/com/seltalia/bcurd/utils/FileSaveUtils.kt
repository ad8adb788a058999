package com.seltalia.bcurd.utils

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Environment
import java.io.File

/**
 * Saves finished pictures for the album: the shared Pictures folder, announced to the media scanner.
 */
object FileSaveUtils {

    /** Writes [bitmap] as a JPEG named [fileName] and returns the file's absolute path. */
    fun saveBitmap(context: Context, bitmap: Bitmap, fileName: String): String {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        FileUtils.saveBitmap(dir.path, fileName, bitmap)
        val file = File(dir, fileName)
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/jpeg"), null)
        return file.absolutePath
    }
}
