/*
 * Receives a page's title and load progress, each with its URL.
 */
package com.briberix.em.helper;

public interface WebChromeListener {
    public void onTitleChanged(String url, String title);
    public void onProgressChanged(String url, int newProgress);
}
