/*
 * Pairs a task with the values a handler message carries back to it.
 */
package com.briberix.em.util;

@SuppressWarnings({"unchecked", "RawUseOfParametrizedType"})
class AsyncTaskResult<Data> {
    final MyAsyncTask task;
    final Data[] data;

    AsyncTaskResult(MyAsyncTask task, Data... data) {
        this.task = task;
        this.data = data;
    }
}
