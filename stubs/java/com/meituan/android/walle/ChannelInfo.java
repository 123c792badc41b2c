// Stand-in for the Walle channel reader's ChannelInfo (com.meituan.android.walle; no registry serves
// it): the channel an APK was built for, with the extra entries.
package com.meituan.android.walle;

import java.util.Map;

public class ChannelInfo {
    private final String channel;
    private final Map<String, String> extraInfo;

    public ChannelInfo(String channel, Map<String, String> extraInfo) {
        this.channel = channel;
        this.extraInfo = extraInfo;
    }

    public String getChannel() {
        return channel;
    }
}
