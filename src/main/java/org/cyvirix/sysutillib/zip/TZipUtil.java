package org.cyvirix.sysutillib.zip;

/**
 * The library's name for the app's zip extractor: unZip(zipFile, outDir) is
 * com.quaverel.videomaker.utils.TZipUtil.unZip.
 */
public class TZipUtil extends com.quaverel.videomaker.utils.TZipUtil {
}
