package live.kuaidian.tv.view.follow

/**
 * Display states a follow presenter can ask its view to show.
 */
interface FollowContract {
    interface FollowView {
        fun showFollow()
        fun showFollowed()
        fun showMutualFollow()
        fun hide()
    }
}
