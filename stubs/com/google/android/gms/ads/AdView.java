// Stand-in for Google Mobile Ads, which the package registry does not serve: a view that layouts
// can inflate and that shows no ad, so it takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing here; the real AdView fetches and shows an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
