/*
 * Opens the danmaku dialog for one danmaku. The item is serialized to JSON and put into the dialog
 * arguments together with the current story's uuid. The dialog is then shown through the parent
 * fragment manager.
 */
package live.kuaidian.tv.ui.collectiondetail.story

import android.os.Bundle
import com.alibaba.fastjson.JSON
import li.etc.skycommons.os.DialogUtils
import live.kuaidian.tv.model.danmaku.display.DanmakuDisplay
import live.kuaidian.tv.ui.collectiondetail.story.dialog.danmaku.DanmakuDialogFragment

internal class StoryDanmakuOpener(private val fragment: StoryPlayFragment) : (DanmakuDisplay) -> Unit {

  override fun invoke(danmakuComposite: DanmakuDisplay) {
    val storyUuid = fragment.storyRepository.story.uuid
    val dialog = DanmakuDialogFragment().apply {
      arguments = Bundle().apply {
        // fastjson turns the display object into a string so that it fits in the Bundle.
        putString("bundle_collection_composite", JSON.toJSONString(danmakuComposite))
        putString("bundle_story_uuid", storyUuid)
      }
    }
    DialogUtils.showDialog(
        dialog,
        DanmakuDialogFragment::class.java,
        fragment.parentFragmentManager,
        false
    )
  }
}
