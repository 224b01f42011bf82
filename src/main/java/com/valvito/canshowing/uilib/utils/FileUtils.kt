/*
 * Copies a bundled asset to a directory and reads text from assets or from files on disk.
 * copySingleFile streams the asset in 1 KB chunks and reports success as a Boolean.
 * getTextFromAssets returns an empty string on any error. readFile joins lines with no separator
 * and lets an IOException reach the caller.
 */
package com.valvito.canshowing.uilib.utils

import android.content.Context
import android.content.res.AssetManager

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object FileUtils {
    fun copySingleFile(
        assetManager: AssetManager,
        fileName: String,
        output: String
    ): Boolean {
        var inputStream: InputStream? = null
        var fos: FileOutputStream? = null
        // The same relative fileName is used for both the asset path and the path under output, so
        // asset subfolders are recreated.
        val outputFile = File(output, fileName);
        if(!outputFile.parentFile.exists()) {
            outputFile.parentFile.mkdirs();
        }
        return try {
            inputStream = assetManager.open(fileName)
            fos = FileOutputStream(outputFile);
            val buf = ByteArray(1024)
            var len: Int
            // read returns -1 at the end of the stream. Only len bytes are written, so a short
            // final chunk adds no stray bytes.
            while (inputStream.read(buf).also { len = it } != -1) {
                fos.write(buf, 0, len)
            }
            // Errors while closing do not make the copy fail
            try {
                inputStream.close()
            } catch (ex: IOException) {

            }
            try {
                fos.flush()
                fos.close();
            } catch (ex: IOException) {

            }
            true
        } catch (e: IOException) {
            // On an IOException the streams are closed and false is returned. The finally block
            // runs after both paths and tries to close them again.
            try {
                inputStream?.close()
            } catch (ex: IOException) {

            }
            try {
                fos?.flush()
                fos?.close()
            } catch (ex: IOException) {

            }
            false
        } finally {
            try {
                inputStream?.close()
            } catch (ex: IOException) {

            }
            try {
                fos?.flush()
                fos?.close()
            } catch (ex: IOException) {

            }
        }
    }

    fun getTextFromAssets(context: Context, fileName: String): String {
        var content = "";
        try {
            context.assets.open(fileName).use { iS ->
                val size = iS.available()
                val buffer = ByteArray(size)
                iS.read(buffer)
                content = String(buffer, charset("utf8"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return content;
    }

    @Throws(IOException::class)
    fun readFile(
        path: String
    ): String {
        var content = "";
        // readLines strips the line terminators, so a file holding "a\nb" is returned as "ab".
        for (line in File(path).readLines()) {
            content += line;
        }

        return content;
    }
}
