/*
 * Receives a page's load start, finish and failure, each with its URL.
 */
package com.briberix.em.helper;

/**
 * 页面加载状态监听
 */
public interface PageLoadListener {
    public void onPageFinished(String url);
    public void onPageStartLoad(String url);
    public void onPageLoadFail(String url);
}
