package live.kuaidian.tv.view.a

import master.flame.danmaku.danmaku.model.android.b

/**
 * Uses the inherited b.a behaviour unchanged and adds no members.
 */
class BadgeCache : b.a()
