/*
 * Holds the story screen's shared UI state as LiveData: display modes, playback flags, speed and
 * the texture scaling choice, plus TriggerEvent fields for replays, new danmakus, play
 * interception, reports and orientation. textureScaleToFit starts from the value MmkvStore holds
 * under the key TextureScaleLiveData writes.
 */
package live.kuaidian.tv.ui.collectiondetail.story

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import live.kuaidian.tv.connectivity.MmkvStore
import live.kuaidian.tv.model.danmaku.display.DanmakuDisplay
import live.kuaidian.tv.tools.lifecycle.DefaultValueLiveData
import live.kuaidian.tv.tools.lifecycle.TriggerEvent

class StoryDetailViewModel : ViewModel() {
    val cleanMode = MutableLiveData<Boolean>(false)
    val lockMode = MutableLiveData<Boolean>(false)

    val continuousPlay = MutableLiveData<Boolean>(false) // 连续播放
    val playWhenReady = MutableLiveData<Boolean>(false)
    val videoSpeed = DefaultValueLiveData(2) // 播放倍速

    // TextureView适应Video尺寸
    val textureScaleToFit: MutableLiveData<Boolean> = TextureScaleLiveData(MmkvStore.getBoolean("texture_scale_to_fit"))

    val replayEvent = TriggerEvent<Boolean>()
    val newDanmaku = TriggerEvent<DanmakuDisplay>()
    val interceptPlayWhenReady = TriggerEvent<Boolean>() // 拦截器
    val reportEvent = TriggerEvent<Report>()

    val playerOrientationEvent = TriggerEvent<Int>() // 播放器指向

    /**
     * Identifies the object to report by uuid and type; sent through reportEvent.
     */
    data class Report(
        val uuid: String,
        val objectType: String
    )
}
