package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/** Stand-in for the Google Mobile Ads banner size (stubs/): the smart banner, as high as the screen allows. */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    /** 32dp on screens up to 400dp high, 50dp up to 720dp, 90dp above. */
    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float heightDp = metrics.heightPixels / metrics.density;
        int dp = heightDp <= 400 ? 32 : heightDp <= 720 ? 50 : 90;
        return Math.round(dp * metrics.density);
    }
}
