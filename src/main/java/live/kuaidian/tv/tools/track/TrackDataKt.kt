/*
 * Extension helpers that copy a TrackData, optionally passing a url to the copy constructor.
 */
package live.kuaidian.tv.tools.track

@Suppress("unused")
fun TrackData.copyTrackData() = TrackData(this)

fun TrackData.copyTrackData(url: String?) = TrackData(this, url)
