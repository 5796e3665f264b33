// Stand-in for the GCM client library, which is not served: no device here can register with
// Google, so it never holds a registration id and nothing is registered on a server.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return "";
    }

    public static void register(Context context, String... senderIds) {
    }

    public static void unregister(Context context) {
    }

    public static boolean isRegisteredOnServer(Context context) {
        return false;
    }
}
