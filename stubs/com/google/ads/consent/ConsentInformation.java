package com.google.ads.consent;

import android.content.Context;

/**
 * Stand-in for the Consent SDK's ConsentInformation, without its server: the location stays unknown
 * unless a debug geography outside the EEA is set, and the status stays unknown.
 */
public class ConsentInformation {
    private DebugGeography debugGeography;

    /**
     * This stub returns a new object on every call, unlike the SDK's shared instance.
     */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation();
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        this.debugGeography = debugGeography;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        if (publisherIds == null || publisherIds.length == 0) {
            listener.onFailedToUpdateConsentInfo("No publisher id given");
        } else {
            listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
        }
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return debugGeography != DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA;
    }
}
