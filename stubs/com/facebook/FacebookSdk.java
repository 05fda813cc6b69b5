// Stand-in for the Facebook SDK's set-up (an ad and sign-in service, not rebuilt): nothing to set up here.
package com.facebook;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void setAutoInitEnabled(boolean enabled) {
    }

    public static void fullyInitialize() {
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
    }
}
