// Stand-in for the Douyin OpenSDK's VideoObject (no registry serves the SDK): videos to share.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class VideoObject implements IMediaObject {
    public ArrayList<String> mVideoPaths;
}
