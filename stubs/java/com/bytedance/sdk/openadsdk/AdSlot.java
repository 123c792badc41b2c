// Stand-in for the Pangle/CSJ ad SDK's AdSlot (com.bytedance.sdk.openadsdk; no registry serves the
// SDK): what one ad request asks for.
package com.bytedance.sdk.openadsdk;

public final class AdSlot {
    AdSlot() {
    }

    public static class Builder {
        /**
         * This stub drops the code id, unlike the SDK, whose built AdSlot carries it.
         */
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
