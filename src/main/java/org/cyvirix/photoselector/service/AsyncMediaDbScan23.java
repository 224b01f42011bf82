/*
 * Scans the media library off the main thread and hands the resulting MediaBucket back through a
 * Handler. execute starts a myThread, which calls runScan and then the private run; run calls
 * mediaDbScan.scan on that worker thread and posts the result, so the listener runs on the Looper
 * of the thread that built this object.
 */
package org.cyvirix.photoselector.service;

import android.content.Context;
import android.os.Handler;

/**
 * 媒体库的异步扫描类，即扫描SDcard的所有图片
 */
public class AsyncMediaDbScan23 {

  /**
   * Bound to the Looper of the thread that runs the constructor, so that thread needs a Looper,
   * such as the main thread.
   */
  private final Handler handler = new Handler();

  public MediaDbScan mediaDbScan = null;

  public Context context;

  public OnMediaDbScanListener listener;

  /**
   * 构造函数
   * 
   * @param context
   */
  public AsyncMediaDbScan23(final Context context, MediaDbScan mediaDbScan) {
    this.context = context;
    this.mediaDbScan = mediaDbScan;
  }

  public static void runScan(AsyncMediaDbScan23 task) {
    task.run();

  }

  private void run() {
    final MediaBucket bucket = mediaDbScan.scan(context);

    // The listener is read inside the posted Runnable rather than now, so a listener set after
    // execute but before the post runs still gets the result; with none set, the bucket is
    // dropped.
    handler.post(new Runnable() {
      @Override
      public void run() {
        OnMediaDbScanListener currentListener = listener;
        if (currentListener != null) {
          currentListener.onMediaDbScanFinish(bucket);
        }
      }
    });
  }

  /**
   * 执行扫描动作
   */
  public void execute() {
    myThread thread = new myThread(this);
    thread.start();
  }

  public void setOnMediaDbScanListener(OnMediaDbScanListener listener) {
    this.listener = listener;
  }

  public static class myThread extends Thread {
    public AsyncMediaDbScan23 task;

    public myThread(AsyncMediaDbScan23 task) {
      this.task = task;
    }

    @Override
    public void run() {

      AsyncMediaDbScan23.runScan(task);

    }

  }
}
