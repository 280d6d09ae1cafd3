/*
 * A Callable base that holds the parameter array its call works on.
 */
package com.briberix.em.util;

import java.util.concurrent.Callable;

abstract class WorkerCallable<Params, Result> implements
        Callable<Result> {
    Params[] params;
}
