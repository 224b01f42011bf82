package org.cyvirix.photoselector.service;

/**
 * ClassName:OnMediaDbScanListener
 * <p>
 * 手机本地图库扫描完毕监听器
 * <p>
 */
public interface OnMediaDbScanListener {
    /**
     * 手机本地图库扫描完毕
     */
    public void onMediaDbScanFinish(MediaBucket mediaBucket);
}
