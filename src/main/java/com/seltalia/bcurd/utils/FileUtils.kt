package com.seltalia.bcurd.utils

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

/**
 * The working directory for photos the app takes, compresses or composes, and writing into it.
 * The camera writes here through the FileProvider `com.seltalia.bcurd.fileprovider` (res/xml/file_paths.xml).
 */
object FileUtils {
    private const val IMAGE_DIR = "images"

    /** `filesDir/images`, created when missing. */
    fun getImageDir(context: Context): File {
        val dir = File(context.filesDir, IMAGE_DIR)
        dir.mkdirs()
        return dir
    }

    /** Writes [bitmap] as a JPEG to [dirPath]/[fileName]. */
    fun saveBitmap(dirPath: String, fileName: String, bitmap: Bitmap) {
        val dir = File(dirPath)
        dir.mkdirs()
        FileOutputStream(File(dir, fileName)).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }
}
