// Stand-in of Google Mobile Ads' OnInitializationCompleteListener (the served artifacts lack this
// API).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
