package com.google.ads.consent;

/**
 * Stand-in for the Consent SDK's status; without a consent server it stays unknown.
 */
public enum ConsentStatus {
    UNKNOWN
}
