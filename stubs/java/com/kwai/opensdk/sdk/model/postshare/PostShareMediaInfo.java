// Stand-in for the Kwai OpenSDK's PostShareMediaInfo (no registry serves the SDK): what to post.
package com.kwai.opensdk.sdk.model.postshare;

import java.util.ArrayList;

public class PostShareMediaInfo {
    public ArrayList<String> mMultiMediaAssets;
    public String mTag;
}
