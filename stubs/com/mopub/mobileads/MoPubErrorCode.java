// Stand-in for the MoPub ad SDK, which is not rebuilt here: no network and no ads. It only logs,
// under the tag "MoPub", what the app asks of it, and reports back as the SDK would.
package com.mopub.mobileads;

public enum MoPubErrorCode {
}
