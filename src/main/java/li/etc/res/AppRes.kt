/*
 * @JvmField lets Java read AppRes.Drawables.qr_logo as a plain static field.
 */
package li.etc.res

/**
 * Resource ids the share library reads by name.
 */
object AppRes {
    object Drawables {
        @JvmField
        val qr_logo = R.drawable.qr_logo
    }
}
