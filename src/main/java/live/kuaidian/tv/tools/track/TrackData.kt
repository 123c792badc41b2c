/*
 * A JSONObject carrying tracking context: a module title, session uuid and collection uuid with
 * index. Child contexts copy a parent's entries and append their own subtitle to the module title,
 * so nested modules build underscore-joined paths.
 */
package live.kuaidian.tv.tools.track

import androidx.annotation.Keep
import com.alibaba.fastjson.JSONObject
import live.kuaidian.tv.model.collection.CollectionWriter

/**
 * 提供常用基础数据的获取和组装；
 * 一般不需要指定父类；
 */
@Keep
open class TrackData : JSONObject {

    private companion object {
        const val KEY_MODULE_TITLE: String = "module_title"

        const val KEY_SESSION_UUID: String = "session_uuid"

        const val KEY_COLLECTION_UUID: String = "collection_uuid"

        const val KEY_COLLECTION_INDEX: String = "collection_index"

        const val MODULE_SPLIT = "_"
    }

    protected constructor() : super()

    /**
     * @param title 模块标题
     */
    constructor(title: String) : super() {
        put(KEY_MODULE_TITLE, title)
    }

    /**
     * 拷贝构造
     */
    constructor(trackData: TrackData) : super() {
        // Entries go into a new map, so later puts on the copy leave the source's top-level keys
        // unchanged.
        putAll(trackData)
    }

    /**
     * 父级扩展一个新的子级
     */
    constructor(trackData: TrackData, subTitle: String?) : this(trackData) {
        // A null or empty subtitle keeps the parent's title; otherwise parent "home" and subtitle
        // "banner" give "home_banner", and a missing or empty parent title gives just "banner".
        if (subTitle.isNullOrEmpty()) return
        val parentTitle = getString(KEY_MODULE_TITLE) ?: ""
        if (parentTitle.isEmpty()) {
            put(KEY_MODULE_TITLE, subTitle)
        } else {
            put(KEY_MODULE_TITLE, parentTitle + MODULE_SPLIT + subTitle)
        }
    }

    /**
     * 绑定会话
     */
    fun putSession(sessionUuid: String) {
        put(KEY_SESSION_UUID, sessionUuid)
    }

    fun putCollection(collectionUuid: String, index: Int) {
        put(KEY_COLLECTION_UUID, collectionUuid)
        put(KEY_COLLECTION_INDEX, index)
    }

    /**
     * 绑定视频
     */
    fun putCollection(collectionComposite: CollectionWriter, position: Int) {
        this.putCollection(collectionComposite.collection.uuid, position)
    }

    /**
     * True only when all four keys are present, i.e. a module title plus putSession and a
     * putCollection call.
     */
    fun isCollectionVerified(): Boolean = containsKey(KEY_MODULE_TITLE) &&
            containsKey(KEY_SESSION_UUID) &&
            containsKey(KEY_COLLECTION_UUID) &&
            containsKey(KEY_COLLECTION_INDEX)
}
