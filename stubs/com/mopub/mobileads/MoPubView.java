// Stand-in for the MoPub ad SDK, which is not rebuilt here: no network and no ads. It only logs,
// under the tag "MoPub", what the app asks of it, and reports back as the SDK would.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    public enum MoPubAdSize { HEIGHT_250 }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        Log.d("MoPub", "banner setAdUnitId " + adUnitId);
    }

    public void setAdSize(MoPubAdSize adSize) {
        Log.d("MoPub", "banner setAdSize " + adSize);
    }

    public void loadAd() {
        Log.d("MoPub", "banner loadAd");
    }

    public void destroy() {
        Log.d("MoPub", "banner destroy");
    }
}
