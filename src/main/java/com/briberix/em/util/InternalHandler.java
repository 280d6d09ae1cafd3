/*
 * A Handler bound to the main looper that runs AsyncTaskResult messages on the main thread. A what
 * of 1 finishes the task with the first value, and a what of 2 passes the whole array as progress.
 */
package com.briberix.em.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class InternalHandler extends Handler {


    public InternalHandler() {
        super(Looper.getMainLooper());  //Looper.getMainLooper的意思,让handler的handlemessage在主线程执行
    }
    @Override
    public void handleMessage(final Message message) {
        // Each message must carry an AsyncTaskResult in obj, or this cast throws.
        final AsyncTaskResult result = (AsyncTaskResult) message.obj;
        switch (message.what) {
            case 1:
                // There is only one result
                result.task.finish(result.data[0]);
                break;
            case 2:
                // 进度更新
                result.task.onProgressUpdate(result.data);
                break;
            // Any other what code is ignored.
            default:
        }
    }
}
