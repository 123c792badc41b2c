package live.kuaidian.tv.view.a

import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer

/**
 * Uses the inherited BaseCacheStuffer.Proxy behaviour unchanged and adds no members.
 */
class BadgeCache : BaseCacheStuffer.Proxy()
