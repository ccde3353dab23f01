package com.dalrelio.coloringdogs;

import android.app.Application;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.infocombinat.coloringlib.Sound;

/**
 * Loads the app's sounds and keeps the ad settings: whether ads show, and whether they must be
 * non-personalised because the user declined consent.
 */
public class MyApplication extends Application {
    /**
     * False until setNPA(true) is called, so ad requests ask for personalised ads by default.
     */
    private boolean npa = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Loaded once here, before any activity exists, so the "click" id is already in Sound's
        // map when a screen plays it.
        Sound.loadSound(this, "click", R.raw.click);
    }

    /**
     * Follows the show_ads setting.
     */
    public boolean getShowAds() {
        return getResources().getBoolean(R.bool.show_ads);
    }

    public void setNPA(boolean npa) {
        this.npa = npa;
    }

    /**
     * Asks AdMob for non-personalised ads ("npa" = "1") when the user declined consent.
     */
    public AdRequest getAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Without this bundle the request carries no AdMob extras, which counts as personalised.
        if (npa) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }
}
