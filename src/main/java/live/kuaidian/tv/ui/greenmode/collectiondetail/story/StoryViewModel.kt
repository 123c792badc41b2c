/*
 * Shares player flags and one-shot events between the story screen's parts through LiveData. The
 * texture scale choice is read from MmkvStore at creation and written back on every change, so it
 * outlasts the ViewModel.
 */
package live.kuaidian.tv.ui.greenmode.collectiondetail.story

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import live.kuaidian.tv.connectivity.MmkvStore
import live.kuaidian.tv.tools.lifecycle.DefaultValueLiveData
import live.kuaidian.tv.tools.lifecycle.TriggerEvent

class StoryViewModel : ViewModel() {
  data class Report(val uuid: String, val objectType: String)

  val cleanMode = MutableLiveData(false)

  val playWhenReady = MutableLiveData(false)

  val continuousPlay = MutableLiveData(false)

  val lockMode = MutableLiveData(false)

  val textureScaleToFit: MutableLiveData<Boolean> =
    TextureScaleLiveData(MmkvStore.getBoolean("texture_scale_to_fit"))

  val videoSpeed = DefaultValueLiveData(2)

  val replayEvent = TriggerEvent<Boolean>()

  val interceptPlayWhenReady = TriggerEvent<Boolean>()

  val reportEvent = TriggerEvent<Report>()

  val playerOrientationEvent = TriggerEvent<Int>()

  class TextureScaleLiveData(initial: Boolean) : MutableLiveData<Boolean>(initial) {
    /**
     * Saves before observers are notified. LiveData.postValue ends in setValue, so posted values
     * are saved too.
     */
    override fun setValue(value: Boolean) {
      MmkvStore.setBoolean("texture_scale_to_fit", value)
      super.setValue(value)
    }
  }
}
