/*
 * Runs the tasks in taskQueue one after another, feeding each task's output bitmap into the next.
 * Callers fill taskQueue and set an ImplOnQueueTaskListener on each task; the dispatcher itself
 * attaches no listener. load stores the result listener, records the total, resets the count and
 * starts the first task; after that, each task's onLoad polls and starts the next one until the
 * queue is empty. AsyncLoad only moves the first load onto a new thread, so later callbacks come
 * on whichever thread each task completes on.
 */
package com.quaverel.videomaker.powers.queues;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.LinkedList;
import java.util.Queue;

//  对一个队列中的任务　进行状态监控　分发
public class QueueDispatcher {

    public interface QueueResultListener {
        void onAllTaskFinish();
        void onFail(QueueTask task);
        void onOneTaskBeginToLoad(QueueTask task, int finishedTaskCnt, int totalTaskCount);
        void onOneTaskSuccBeforeLoadNext(QueueTask task, Bitmap retBmp, QueueTask nTaskQu, int finishedTaskCnt, int totalTaskCount);
    }


    public class ImplOnQueueTaskListener implements  QueueTask.OnQueueTaskListener {
        @Override
        public void onFail(QueueTask task) {
            if(resultListener != null) {
                resultListener.onFail(task);
            }
        }

        @Override
        public void onLoad(QueueTask task, Bitmap resultBitmap) {
            // Polled before reporting so that the listener can see which task comes next, or null
            // when this was the last.
            QueueTask nextTask = taskQueue.poll();
            if(resultListener != null) {
                // The count is passed before it is raised, so with three tasks the first success
                // reports 0 of 3 and the next start reports 1 of 3.
                resultListener.onOneTaskSuccBeforeLoadNext(task, resultBitmap, nextTask, finishedCount, totalTaskCount);
            }

            ++ finishedCount;

            if (nextTask != null) {
                if (resultListener != null) {
                    resultListener.onOneTaskBeginToLoad(nextTask, finishedCount, totalTaskCount);
                }

                // A missing or recycled output stops the chain: the finished task is reported as
                // failed and the next task is never loaded.
                if (resultBitmap != null && !resultBitmap.isRecycled()) {
                    nextTask.load(resultBitmap);
                } else {
                    if(resultListener != null) {
                        resultListener.onFail(task);
                    }
                }
            }

            // Reached only after the last task's onLoad; a failure or an empty queue at load never
            // ends in onAllTaskFinish.
            if(nextTask == null) {
                if(resultListener != null) {
                    resultListener.onAllTaskFinish();
                }
            }
        }
    }

    public  void initQueueTask(Context context, int modelId) {
    }

    public  Queue<QueueTask> taskQueue = new LinkedList<QueueTask>();
    public int finishedCount = 0;
    public int totalTaskCount;
    public QueueResultListener resultListener;

    public void AsyncLoad(final Bitmap sourceBitmap, final QueueResultListener resultListener) throws Exception {
        new Thread(new Runnable() {
            @Override
            public void run() {
                load(sourceBitmap, resultListener);
            }
        }).start();
    }


    public int getLeftTaskNumber(){
        return  taskQueue.size();
    }


    public void load(final Bitmap sourceBitmap,final QueueResultListener resultListener){
        this.resultListener = resultListener;

        // Counted before polling, so the total includes the first task.
        totalTaskCount = taskQueue.size();
        finishedCount = 0;

        QueueTask task = taskQueue.poll();
        if (task != null) {
            task.load(sourceBitmap);
        }
    }



}
