package li.etc.mediapicker

/**
 * Handles the animation of the dropdown arrow rotation.
 * Rotates to 180° when true, back to 0° when false.
 */
internal class ArrowRotationHandler(private val activity: PickerActivity) : (Boolean) -> Unit {
    /**
     * Rotation is absolute, so calling this twice with the same value leaves the arrow where it is
     * instead of turning it further.
     */
    override fun invoke(isOpen: Boolean) {
        activity.viewBinding.imageView.animate()
            .rotation(if (isOpen) 180f else 0f)
            .setDuration(200)
            .start()
    }
}
