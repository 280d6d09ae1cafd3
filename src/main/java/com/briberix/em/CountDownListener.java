/*
 * Receives the shared countdown's ticks and completion from AppContext.
 */
package com.briberix.em;

public interface CountDownListener {

    void onTick(long millisUntilFinished);

    void onFinish();
}
