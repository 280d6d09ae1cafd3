/*
 * Stand-in for the Baidu ad SDK's splash listener (not available here).
 */
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdClick();
}
