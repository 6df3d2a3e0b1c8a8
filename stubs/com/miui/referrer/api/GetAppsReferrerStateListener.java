/*
 * Stand-in for the GetApps install-referrer listener, which no registry that this project reaches
 * serves. The AppsFlyer SDK implements it, so its classes need the type to load; the SDK only
 * reaches the referrer client itself when that client is present, and it is not.
 */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
