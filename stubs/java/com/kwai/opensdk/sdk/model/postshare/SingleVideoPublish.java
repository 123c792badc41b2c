// Stand-in for the Kwai OpenSDK's SingleVideoPublish (no registry serves the SDK): the request that
// posts one video.
package com.kwai.opensdk.sdk.model.postshare;

import com.kwai.opensdk.sdk.model.base.BaseReq;

public class SingleVideoPublish {
    public static class Req extends BaseReq {
        public PostShareMediaInfo mediaInfo;

        @Override
        public String getCommand() {
            return "single_video_publish";
        }
    }
}
