package live.kuaidian.tv.connectivity

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import live.kuaidian.tv.tools.feedback.FragmentLauncher
import live.kuaidian.tv.ui.base.BaseActivity
import live.kuaidian.tv.ui.collectiondetail.CollectionDetailActivity
import live.kuaidian.tv.ui.comment.toppage.StoryCommentTopPageFragment
import live.kuaidian.tv.ui.discuss.detail.DiscussDetailPage
import live.kuaidian.tv.ui.discuss.detail.DiscussDetailPageFragment
import live.kuaidian.tv.ui.home.HomeActivity
import live.kuaidian.tv.ui.profile.ProfileFragment
import live.kuaidian.tv.ui.search.SearchActivity
import live.kuaidian.tv.ui.web.WebViewActivity

/**
 * @description About deeplink router
 */
object DeepLinkRouter {

    // 处理 cruciotv:// 链接，scheme 不匹配或缺少必要参数时返回 false
    fun handle(activity: Activity, uri: Uri): Boolean {
        @Suppress("SpellCheckingInspection") // cruciotv
        val protocol = "cruciotv"
        val isMine = uri.scheme == protocol
        if (!isMine) {
            return false
        }

        val host = uri.host ?: return false
        when (host) {
            "story_comments" -> {// 故事评论
                val storyUuid = uri.getQueryParameter("story")
                    ?: return false
                // target_comment is optional and may be passed on as null.
                val targetCommentUuid = uri.getQueryParameter("target_comment")
                StoryCommentTopPageFragment.start(activity, storyUuid, targetCommentUuid, true)
            }
            "collection_discussion_detail" -> {// 合集讨论页
                val pathSegment = uri.lastPathSegment
                    ?: return false
                val targetCommentUuid = uri.getQueryParameter("target_comment_uuid")
                FragmentLauncher.startFragment(
                    activity,
                    DiscussDetailPageFragment::class.java.name,
                    BaseActivity.createExtras(1),
                    DiscussDetailPage.createArguments(pathSegment, null, true, targetCommentUuid)
                )
            }
            "profile" -> launchProfile(activity, uri)
            "home" -> launchRoleLeaderboardHomeDeepLink(activity, uri)
            "role_leaderboard" -> launchRoleLeaderboardHomeDeepLink(
                activity,
                uri
            )
            "notification" -> launchRoleLeaderboardHomeDeepLink(activity, uri)
            "hybrid" -> {
                val remoteUrl = uri.getQueryParameter("remote")
                    ?: return false
                WebViewActivity.startActivity(activity, remoteUrl, true)
            }
            "collection" -> {
                val collectionUuid = uri.lastPathSegment
                    ?: return false
                val storyUuid = uri.getQueryParameter("story_uuid")
                CollectionDetailActivity.startActivity(
                    activity,
                    collectionUuid,
                    storyUuid
                )
            }
            "search" -> {
                val key = uri.getQueryParameter("q")
                // q is optional; a link without it still opens search, with a null key.
                SearchActivity.startActivity(activity, key)
            }
            "webpage" -> {// 网页
                // The uri parameter's value is handed to WebViewActivity unchanged with false,
                // where the hybrid host passes true.
                val urlBase64 = uri.getQueryParameter("uri") ?: return false
                WebViewActivity.startActivity(activity, urlBase64, false)
            }
            else -> launchHome(activity)
        }
        return true
    }

    private fun launchHome(activity: Activity) {
        HomeActivity.startActivity(activity, null)
    }

    private fun launchProfile(activity: Activity, uri: Uri) {
        val role = uri.lastPathSegment
        if (role.isNullOrEmpty()) {
            launchHome(activity)
            return
        }
        ProfileFragment.launch(activity, role)
    }

    // 打开首页并把原始链接交给首页处理
    private fun launchRoleLeaderboardHomeDeepLink(activity: Activity, uri: Uri) {
        val arguments = Bundle()
        // The original uri is parcelled under bundle_uri, so the receiver gets every path segment
        // and query parameter of the link.
        arguments.putParcelable("bundle_uri", uri)
        HomeActivity.startActivity(activity, arguments)
    }

    /**
     * @description About 深度链接构建
     */
    object LinkBuilder {
        @Suppress("SpellCheckingInspection") // cruciotv
        fun buildHomeUri(): Uri {
            return Uri.Builder().apply {
                scheme("cruciotv")
                encodedAuthority("home")
            }.build()
        }

        @Suppress("SpellCheckingInspection") // cruciotv
        fun buildRoleLeaderboardUri(uuid: String): Uri {
            return Uri.Builder().apply {
                scheme("cruciotv")
                encodedAuthority("role_leaderboard")
                if (uuid.isNotEmpty()) {
                    appendEncodedPath(uuid)
                }
            }.build()
        }
    }
}
