/*
 * A variant of EmotionUserView that uses the self layouts and a 50dp avatar width for image URLs;
 * bindUser loads the avatar of the given user.
 */
package live.kuaidian.tv.view.emotion

import android.content.Context
import android.util.AttributeSet

import li.etc.skycommons.util.DisplayUtil

import live.kuaidian.tv.R
import live.kuaidian.tv.model.user.UserInfo
import live.kuaidian.tv.network.api.image.ImageUrlUtil

class EmotionSelfView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    EmotionUserView(
        context,
        attributeSet,
        defStyleAttr,
        R.layout.item_emotion_self_view,
        R.layout.item_emotion_self_child_view
    ) {

    override var avatarWidth: Int = DisplayUtil.dp2px(50f)

    private var avatarUuid: String? = null

    fun bindUser(user: UserInfo?) {
        // The image reloads only when the avatar uuid changes, so binding the same user again does
        // not reset it. A null user sets the uuid to null and passes null to getUrl.
        if (avatarUuid != user?.avatarUuid) {
            avatarUuid = user?.avatarUuid
            avatarView.setImageURI(ImageUrlUtil.getUrl(avatarUuid, avatarWidth))
        }
    }
}
