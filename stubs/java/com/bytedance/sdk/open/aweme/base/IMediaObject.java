// Stand-in for the Douyin OpenSDK's IMediaObject (no registry serves the SDK): a shared media item.
package com.bytedance.sdk.open.aweme.base;

public interface IMediaObject {
}
