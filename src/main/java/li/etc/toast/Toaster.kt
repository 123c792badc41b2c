package li.etc.toast

/**
 * A Toaster is a stackable view provider that is used by the ToastFacade class
 *
 * @see ToastFacade
 */
interface Toaster {

  /**
   * Returns a Toaster so calls can be chained.
   */
  fun setGravity(gravity: Int, xOffset: Int, yOffset: Int): Toaster

  fun setDuration(duration: Int): Toaster

  fun show()

  fun cancel()
}
