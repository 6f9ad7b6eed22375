// Stand-in for Google Play services' exception of that name (not served): ProviderInstaller's
// stand-in declares it, as the real one does.
package com.google.android.gms.common;

/**
 * This extends Exception directly and carries no repair Intent, whereas the Play services class
 * extends UserRecoverableException and offers getIntent.
 */
public class GooglePlayServicesRepairableException extends Exception {
    private final int connectionStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode) {
        super("Play services repairable: " + connectionStatusCode);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
