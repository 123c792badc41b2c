package live.kuaidian.tv.view.like

/**
 * Style of like
 */
interface LikeStyle {
  /**
   * The icon drawable id for normal status.
   *
   * @return The resource id
   */
  fun normalIconRes(): Int

  /**
   * The icon drawable id for active status.
   *
   * @return The resource id
   */
  fun activeIconRes(): Int

  /**
   * The size of the icon
   */
  fun iconSize(): Int
}
