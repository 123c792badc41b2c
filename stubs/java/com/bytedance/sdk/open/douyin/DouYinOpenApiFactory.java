// Stand-in for the Douyin OpenSDK's DouYinOpenApiFactory (no registry serves the SDK). Plain: it
// keeps the config and hands out an api that finds no Douyin app.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    private static DouYinOpenConfig config;

    public static boolean init(DouYinOpenConfig openConfig) {
        if (openConfig == null) return false;
        config = openConfig;
        return true;
    }

    /**
     * This stub ignores the activity and the kept config, unlike the SDK, which builds its api
     * from them.
     */
    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApi();
    }
}
