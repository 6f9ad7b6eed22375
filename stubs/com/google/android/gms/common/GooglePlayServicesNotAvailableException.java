// Stand-in for Google Play services' exception of that name (not served): ProviderInstaller's
// stand-in declares it, as the real one does.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    /**
     * The code is kept only in the message here; the Play services class also exposes it as the
     * public field errorCode.
     */
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Play services not available: " + errorCode);
    }
}
