// Stand-in of Google Mobile Ads' FullScreenContentCallback (the served artifacts lack this API):
// told by a full screen ad when it is shown and when it is dismissed.
package com.google.android.gms.ads;

/**
 * Lacks the library's failed-to-show, click and impression hooks.
 */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
