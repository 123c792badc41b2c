// Stand-in for the Douyin OpenSDK's DouYinOpenConfig (no registry serves the SDK): the client key.
package com.bytedance.sdk.open.douyin;

public class DouYinOpenConfig {
    public String clientKey;

    public DouYinOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
