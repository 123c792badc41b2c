// Stand-in for the Walle channel reader's ChannelReader (com.meituan.android.walle; no registry
// serves it). This build writes no channel block into the APK, so there is never one to read:
// getMap answers null, as Walle does for an APK without a channel.
package com.meituan.android.walle;

import java.io.File;
import java.util.Map;

public final class ChannelReader {
    private ChannelReader() {
    }

    public static Map<String, String> getMap(File apkFile) {
        return null;
    }
}
