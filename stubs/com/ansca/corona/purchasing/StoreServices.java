// Stand-in for the Corona runtime's StoreServices (the runtime is not served): the app store the app targets,
// from the system property targetedAppStore, "google" when unset.
package com.ansca.corona.purchasing;

public final class StoreServices {
    private StoreServices() {}

    public static String getTargetedAppStoreName() {
        return System.getProperty("targetedAppStore", "google");
    }
}
