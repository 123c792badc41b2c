package live.kuaidian.tv.tools.feedad

import com.qq.e.ads.nativ.NativeADMediaListener

/**
 * The media listener a feed video ad is bound with; the feed reacts to no video event.
 */
class NativeMediaListener : NativeADMediaListener
