/*
 * Receives a thumbnail image URL supplied by page script.
 */
package com.briberix.em.helper;

public interface ThumbnailListener {

    public void onGetThumbnail(String url);
}
