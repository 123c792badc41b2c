/*
 * A TrackData singleton with no keys, built through the protected empty constructor.
 */
package live.kuaidian.tv.tools.track

import androidx.annotation.Keep

@Keep
object EmptyTrackData : TrackData()
