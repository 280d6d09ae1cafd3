/*
 * Called by DraggableShareButton when a touch ends without becoming a drag.
 */
package com.briberix.em.view;

public interface ShareButtonListener {
    void onShareClicked();
}
