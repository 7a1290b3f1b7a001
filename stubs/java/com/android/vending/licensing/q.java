package com.android.vending.licensing;

/**
 * Stand-in for the market licensing library's checker callback (obfuscated name q), which no
 * registry serves. Only the member the app implements (milator.network.MapDownloadService).
 */
public interface q {
    /** Result of a licence check: allow = the app may run, error = the check could not be made. */
    void a(boolean allow, boolean error, String errorMsg);
}
