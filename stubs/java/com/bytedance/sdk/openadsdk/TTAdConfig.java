// Stand-in for the Pangle/CSJ ad SDK's TTAdConfig (com.bytedance.sdk.openadsdk; no registry serves
// the SDK): the settings handed to TTAdSdk.init, which the stand-in takes and ignores.
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {
    TTAdConfig() {
    }

    public static class Builder {
        /**
         * This stub drops the app id, unlike the SDK, whose built TTAdConfig returns it from
         * getAppId.
         */
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder directDownloadNetworkType(int... networkTypes) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder customController(TTCustomController controller) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
