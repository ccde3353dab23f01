package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;

/**
 * Stand-in for the Mobile Ads SDK's banner: no network; loadAd shows a placeholder banner that
 * tells whether the request asks for non-personalised ads ("npa" = "1" in the AdMob extras).
 */
public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        boolean npa = extras != null && "1".equals(extras.getString("npa"));
        setBackgroundColor(Color.LTGRAY);
        setText(npa ? "Ad placeholder (non-personalised)" : "Ad placeholder (personalised)");
    }
}
