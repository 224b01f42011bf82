package com.norratec.sggl.core;

/**
 * 异步任务回调。Callers override the methods they need; the others do nothing.
 */
public class SGWorkListener {
    /** 任务完成 */
    public void done(Boolean ok, String msg) {
    }

    /** 任务进度(百分比) */
    public void progressUpdate(int percent, String msg) {
    }

    /** 任务被取消 */
    public void cancelled(String msg) {
    }
}
