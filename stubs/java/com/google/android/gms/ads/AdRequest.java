// Stand-in of Google Mobile Ads' AdRequest (the served artifacts lack this API): a request that
// carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
