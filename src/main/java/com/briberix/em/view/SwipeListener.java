/*
 * Receives WebContainer's horizontal flings: onBack for rightward flings, onForward for leftward
 * ones.
 */
package com.briberix.em.view;

public interface SwipeListener {
    void onBack();

    void onForward();
}
