package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Google Mobile Ads banner (stubs/): a plain solid bar that says "Ad". A click
 * tells the listener that the ad opened; a load answers on a later turn of the UI thread: loaded
 * when the device has an active network, else failed with a network error.
 */
public class AdView extends TextView {
    private static final String TAG = "Ads";
    private AdListener listener;
    private AdSize size = AdSize.SMART_BANNER;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0x2e, 0x7d, 0x32));
        setOnClickListener(v -> {
            if (listener != null)
                listener.onAdOpened();
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize size) {
        this.size = size;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null)
                return;
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null) {
                Log.i(TAG, "loadAd " + adUnitId + ": loaded");
                listener.onAdLoaded();
            } else {
                Log.i(TAG, "loadAd " + adUnitId + ": failed, no network");
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    /** A destroyed banner answers no more loads. */
    public void destroy() {
        Log.i(TAG, "destroy " + adUnitId);
        listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), size.getHeightInPixels(getContext()));
    }
}
