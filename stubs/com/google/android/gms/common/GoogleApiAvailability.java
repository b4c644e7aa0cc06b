// Stand-in for Google Play services' availability check: the services are there only when the
// package com.google.android.gms is installed on the device.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class GoogleApiAvailability {
    public static final String GMS_PACKAGE = "com.google.android.gms";
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            // Here an install alone counts, while the library also checks the version and whether
            // the services are enabled.
            context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public void makeGooglePlayServicesAvailable(Activity activity) {
        // The library would instead prompt the user.
        Log.w("GoogleApiAvailability", "Play services unavailable: "
                + isGooglePlayServicesAvailable(activity) + "; no services app to install here");
    }
}
