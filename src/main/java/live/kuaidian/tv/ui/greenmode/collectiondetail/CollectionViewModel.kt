/*
 * Carries collection-screen events between components as LiveData and TriggerEvent streams. Every
 * emission of apiCollectionChanged is turned into true on collectionCompositeUpdated, whatever its
 * value.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail

import android.graphics.PointF

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.model.story.StoryItem
import live.kuaidian.tv.tools.lifecycle.TriggerEvent

class CollectionViewModel : ViewModel() {

    // 合集链式处理
    val collectionChangeEvent = TriggerEvent<CollectionWriter>()
    val collectionUuidChangeEvent = TriggerEvent<String>()
    val apiCollectionChanged = MutableLiveData<Boolean>()

    /**
     * 核心集合更新
     */
    val collectionCompositeUpdated = MediatorLiveData<Boolean>().apply {
        // Under MediatorLiveData rules, the source is observed only while the mediator has an
        // active observer.
        addSource(apiCollectionChanged) {
            onCollectionChanged(it)
        }
    }

    // 故事链式处理
    val storyChangeEvent = TriggerEvent<StoryItem>()
    val apiStoryChanged = MutableLiveData<String>()

    /**
     * 章节页可见状态变化事件
     */
    val chapterFragmentVisibleChanged = TriggerEvent<CircularVisible>()

    /**
     * Stays false until the activity reports that its window has focus.
     */
    val activityWindowHasFocus = MutableLiveData(false)

    /**
     * 可视事件状态
     */
    data class CircularVisible(val visible: Boolean, val centerPoint: PointF)

    /**
     * 接口合集变化时标记合集已更新
     */
    private fun onCollectionChanged(changed: Boolean?) {
        // The changed value is ignored, so even false or null results in true.
        collectionCompositeUpdated.value = true
    }
}
