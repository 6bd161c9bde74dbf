// Stand-in of Google Mobile Ads' LoadAdError (the served artifacts lack this API): the stand-in's
// loads always answer with an ad, so no error is ever made.
package com.google.android.gms.ads;

public final class LoadAdError {

    private LoadAdError() {
    }
}
