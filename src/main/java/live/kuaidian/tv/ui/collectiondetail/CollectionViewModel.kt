/*
 * Holds shared state for the collection detail screen. TriggerEvent fields carry one-off
 * navigation events, and the LiveData fields carry refresh flags. The init block chains the flags:
 * apiCollectionChanged marks collectionCompositeUpdated, which in turn marks
 * collectionSubscribeUpdated, and apiCollectionChanged also marks discussDataChanged, while
 * apiStoryChanged marks storyLikedUpdated. Every mediator sets true whatever its source emits, so
 * even a false or any story id counts as a change.
 */
package live.kuaidian.tv.ui.collectiondetail

import android.graphics.PointF
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import live.kuaidian.tv.model.collection.CollectionWriter
import live.kuaidian.tv.model.story.StoryItem
import live.kuaidian.tv.tools.lifecycle.TriggerEvent

class CollectionViewModel : ViewModel() {
    val collectionChangeEvent = TriggerEvent<CollectionWriter>()
    val collectionUuidChangeEvent = TriggerEvent<String>()
    val apiCollectionChanged = MutableLiveData<Boolean>()
    val collectionCompositeUpdated = MediatorLiveData<Boolean>()
    val collectionSubscribeUpdated = MediatorLiveData<Boolean>()
    val discussDataChanged = MediatorLiveData<Boolean>()

    val storyChangeEvent = TriggerEvent<StoryItem>()
    val apiStoryChanged = MutableLiveData<String>()
    val storyLikedUpdated = MediatorLiveData<Boolean>()

    val staffFragmentVisibleChanged = TriggerEvent<CircularVisible>()
    val chapterFragmentVisibleChanged = TriggerEvent<CircularVisible>()

    /**
     * Starts at 0.
     */
    val dialogHeightChange = MutableLiveData<Int>(0)

    val danmakuMode = MutableLiveData<Boolean>(true)

    /**
     * Starts false and is updated by the activity's onWindowFocusChanged.
     */
    val activityWindowHasFocus = MutableLiveData<Boolean>(false)

    init {
        // A MediatorLiveData only listens to its sources while it has active observers. Because
        // collectionSubscribeUpdated listens to collectionCompositeUpdated, observing it also
        // keeps the link to apiCollectionChanged active.
        collectionSubscribeUpdated.addSource(collectionCompositeUpdated, ::onCollectionSubscribeChanged)
        collectionCompositeUpdated.addSource(apiCollectionChanged, ::onCollectionCompositeChanged)
        storyLikedUpdated.addSource(apiStoryChanged, ::onStoryLikeChanged)
        discussDataChanged.addSource(apiCollectionChanged, ::onDiscussDataChanged)
    }

    /**
     * The incoming value is ignored, so a false emitted upstream still produces true here.
     */
    private fun onCollectionSubscribeChanged(changed: Boolean) {
        collectionSubscribeUpdated.value = true
    }

    private fun onCollectionCompositeChanged(changed: Boolean) {
        collectionCompositeUpdated.value = true
    }

    private fun onStoryLikeChanged(storyId: String) {
        storyLikedUpdated.value = true
    }

    private fun onDiscussDataChanged(changed: Boolean) {
        discussDataChanged.value = true
    }

    /**
     * Pairs a visibility flag with a centre point. equals compares both fields, and hashCode mixes
     * them as 31 × (1 or 0) + centerPoint.hashCode(); for example, visible = true gives 31 + the
     * point's hash.
     */
    class CircularVisible(val visible: Boolean, val centerPoint: PointF) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CircularVisible) return false

            if (visible != other.visible) return false
            if (centerPoint != other.centerPoint) return false

            return true
        }

        override fun hashCode(): Int {
            var result = if (visible) 1 else 0
            result = 31 * result + centerPoint.hashCode()
            return result
        }

        override fun toString(): String {
            return "CircularVisible(visible=$visible, centerPoint=$centerPoint)"
        }


    }
}
