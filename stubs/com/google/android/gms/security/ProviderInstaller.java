// Stand-in for Google Play services' ProviderInstaller (not served): it stands for a phone whose
// security provider is up to date, so installIfNeeded succeeds.
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class ProviderInstaller {
    /**
     * The empty body installs nothing and never throws; the Play services method updates the
     * security provider and throws one of these exceptions when it cannot.
     */
    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
    }
}
