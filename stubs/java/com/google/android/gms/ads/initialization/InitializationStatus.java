// Stand-in of Google Mobile Ads' InitializationStatus (the served artifacts lack this API): the app
// reads nothing from it.
package com.google.android.gms.ads.initialization;

/**
 * Lacks the library's getAdapterStatusMap.
 */
public interface InitializationStatus {
}
