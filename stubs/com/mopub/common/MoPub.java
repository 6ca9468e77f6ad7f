// Stand-in for the MoPub ad SDK, which is not rebuilt here: no network and no ads. It only logs,
// under the tag "MoPub", what the app asks of it, and reports back as the SDK would.
package com.mopub.common;

import android.content.Context;
import android.util.Log;

public class MoPub {
    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        Log.d("MoPub", "initializeSdk " + configuration.adUnitId);
        listener.onInitializationFinished();
    }
}
