// Stand-in for AppsFlyer's attribution listener.
package com.appsflyer;

import java.util.Map;

/**
 * Callbacks for attribution results and failures.
 */
public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> data);

    void onInstallConversionFailure(String error);

    void onAppOpenAttribution(Map<String, String> data);

    void onAttributionFailure(String error);
}
