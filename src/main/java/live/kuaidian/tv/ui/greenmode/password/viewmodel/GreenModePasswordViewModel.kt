/*
 * Declares two one-shot events that carry a String, for a screen to trigger and observe; this
 * class never fires them itself.
 */
package live.kuaidian.tv.ui.greenmode.password.viewmodel

import androidx.lifecycle.ViewModel
import live.kuaidian.tv.tools.lifecycle.TriggerEvent

class GreenModePasswordViewModel : ViewModel() {

  //弹窗出现
  val showPasswordConfirmEvent = TriggerEvent<String>()

  //跳转首页
  val jumpToHomeEvent = TriggerEvent<String>()
}
