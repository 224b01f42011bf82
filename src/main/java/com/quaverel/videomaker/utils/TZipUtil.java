/*
 * Extracts every entry of a zip file into a directory, creating folders as needed and overwriting
 * existing files. Any I/O error propagates to the caller, and the finally blocks close the open
 * streams.
 */
package com.quaverel.videomaker.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class TZipUtil {
    public static void unZip(String zipFile, String dirPath) throws Exception {
        // The trailing slash lets entry names be appended directly and makes the prefix check
        // compare whole directory names.
        if (!dirPath.endsWith("/")) {
            dirPath = dirPath + "/";
        }
        ZipInputStream zis = null;
        File file = new File(zipFile);
        FileInputStream fileInputStream = new FileInputStream(file);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
        zis = new ZipInputStream(bufferedInputStream);
        try {
        ZipEntry zipEntry = null;
        while ((zipEntry = zis.getNextEntry()) != null) {
            byte[] buffer = new byte[4096];
            File desFile = new File(new StringBuilder(dirPath).append(zipEntry.getName()).toString());
            // skip entries that would end up outside the target directory
            if (!desFile.getCanonicalPath().startsWith(dirPath))
                continue;
            if (zipEntry.isDirectory()) {
                desFile.mkdirs();
            } else {
                // 创建上一级目录
                File parentDir = desFile.getParentFile();
                // Parent folders are created here because a file entry can come before its
                // directory entry or have none at all.
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }
                FileOutputStream os = new FileOutputStream(desFile);
                try {
                    int count = 0;
                    // read returns -1 at the end of the current entry, which ends the copy; data
                    // is copied in 4096-byte chunks.
                    while ((count = zis.read(buffer)) > 0) {
                        os.write(buffer, 0, count);
                    }
                } finally {
                    os.close();
                }
            }
            zis.closeEntry();
        }
        } finally {
            zis.close();
        }
    }

}
