/*
 * Receives a parsed result or an AppException from the Api request tasks.
 */
package com.briberix.em.api;

import com.briberix.em.AppException;

public interface ApiCallback {

    void onSuccess(Object data);

    void onFail(AppException e);
}
