package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK: the error given when an ad fails to load.
 */
public class LoadAdError extends AdError {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /**
     * Loads of the stand-in fail only for a missing ad unit id; the caller's callback gets the
     * error on the main looper, as the SDK delivers it.
     */
    public static LoadAdError checkAdUnitId(String ad_unit_id) {
        if (ad_unit_id == null || ad_unit_id.isEmpty()) {
            return new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Missing ad unit id", "com.google.android.gms.ads");
        }
        return null;
    }
}
