// Stand-in for the Douyin OpenSDK's Share (no registry serves the SDK): the share request.
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;

import java.util.ArrayList;

public class Share {
    public static class Request extends BaseReq {
        public MediaContent mMediaContent;
        public ArrayList<String> mHashTagList;
        public boolean shareToPublish;

        @Override
        public int getType() {
            return 3;
        }
    }
}
