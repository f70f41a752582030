// Stand-in for Google Mobile Ads, which the package registry does not serve: a request for an ad
// that nothing will answer.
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
