// Stand-in for the Douyin OpenSDK's MediaContent (no registry serves the SDK): the shared media.
package com.bytedance.sdk.open.aweme.base;

public class MediaContent {
    public IMediaObject mMediaObject;
}
