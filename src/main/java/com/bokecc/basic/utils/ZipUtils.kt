/*
 * Extracts a zip archive into a directory, and packs a list of files into a flat archive.
 * Extraction checks each target's canonical path against the destination before creating it, then
 * copies the entry in 1 KB chunks. The first entry that fails throws, and files extracted before
 * it stay on disk.
 */
package com.bokecc.basic.utils

import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

object ZipUtils {
    @JvmStatic
    @Throws(Exception::class)
    fun unzipFile(zippath: String, descDir: String) {
        Log.v("XZip", "UnZipFolder(String, String)")
        val zis = ZipInputStream(FileInputStream(zippath))
        try {
        val basePath = File(descDir + File.separator).canonicalPath
        var entry: ZipEntry?
        while ((zis.getNextEntry().also { entry = it }) != null) {
            var entryName = entry!!.name
            if (entry!!.isDirectory) {
                if (entryName != null) {
                    // Directory entry names end with a slash, which is dropped here.
                    entryName = entryName.substring(0, entryName.length - 1)
                }
                val dir = File(descDir + File.separator + entryName)
                checkInsideBase(basePath, dir)
                dir.mkdirs()
            } else {
                val file = File(descDir + File.separator + entryName)
                checkInsideBase(basePath, file)
                // The parent directory must already exist, from an earlier directory entry or from
                // before the call, or createNewFile throws.
                file.createNewFile()

                FileOutputStream(file).use { fos ->
                val buf = ByteArray(1024)
                // On a ZipInputStream, read returns -1 at the end of the current entry, not at the
                // end of the archive.
                var count = zis.read(buf) // reading bytes from stream

                while (count != -1) {
                    fos.write(buf, 0, count) // writing uncompressed bytes to a file
                    fos.flush()
                    count = zis.read(buf)
                }
                }
            }
        }
        } finally {
            zis.close()
        }
        AppLogger.debug("zip 解压成功")
    }

    private fun checkInsideBase(basePath: String, target: File) {
        val targetPath = target.canonicalPath
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        // Canonical paths resolve .. and links. With base /data/out, entry ../x becomes /data/x
        // and throws. The separator added to the prefix also rejects a sibling such as /data/outx.
        if (targetPath != basePath && !targetPath.startsWith(prefix)) {
            throw IOException("Zip entry is outside of the target dir: " + target.path)
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun zipFiles(files: List<String>, zipPath: String) {
        val fileOutputStream = FileOutputStream(zipPath)
        ZipOutputStream(fileOutputStream).use { zipOutputStream ->
        for (path in files) {
            val file = File(path)
            // Entries are named by file name only, so two paths with the same name make
            // putNextEntry throw ZipException for a duplicate entry. A missing file throws before
            // any entry is added for it.
            FileInputStream(file).use { fileInputStream ->
            //根据文件创建一个ZipEntry
            zipOutputStream.putNextEntry(ZipEntry(file.name))
            val buffer = ByteArray(1024)
            var count: Int
            while ((fileInputStream.read(buffer).also { count = it }) >= 0) {
                zipOutputStream.write(buffer, 0, count)
            }
            }
        }
        zipOutputStream.close()
        fileOutputStream.close()
        }
    }
}
