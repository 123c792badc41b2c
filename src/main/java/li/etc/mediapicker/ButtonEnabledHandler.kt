package li.etc.mediapicker

/**
 * Enables or disables the back-press callback.
 */
internal class ButtonEnabledHandler(private val activity: PickerActivity) : (Boolean) -> Unit {
    /**
     * While this is false, the back-press callback is disabled and does not handle back presses.
     */
    override fun invoke(state: Boolean) {
        activity.backPressedCallback.setEnabled(state)
    }
}
