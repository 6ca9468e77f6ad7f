// Stand-in for the MoPub ad SDK, which is not rebuilt here: no network and no ads. It only logs,
// under the tag "MoPub", what the app asks of it, and reports back as the SDK would.
package com.mopub.common;

public class SdkConfiguration {
    final String adUnitId;

    SdkConfiguration(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static class Builder {
        private final String adUnitId;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withLegitimateInterestAllowed(boolean allowed) {
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(adUnitId);
        }
    }
}
