/*
 * Handles message 1 by clearing the ad container, releasing the banner ad and showing a new banner
 * through GameConfig; other message codes do nothing.
 */
package com.renmelix.link;

import android.os.Handler;
import android.os.Message;

class AdHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                GameConfig.adContainer.removeAllViews();
                GameConfig.releaseAd();
                GameConfig.showAdBanner();
                break;
            }
        }
    }
}
