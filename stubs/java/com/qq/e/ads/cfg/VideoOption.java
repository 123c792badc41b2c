// Stand-in for the GDT/YLH ad SDK's VideoOption (com.qq.e.ads.cfg; no registry serves the SDK): how
// a video ad plays. No ad ever fills, so the stand-in takes the options and ignores them.
package com.qq.e.ads.cfg;

public final class VideoOption {
    VideoOption() {
    }

    public static final class Builder {
        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
