/*
 * Reports collection exposure and clicks only when trackData.isCollectionVerified() is true;
 * unverified collections send nothing. Exposure is set up on a UniExView, while a click posts an
 * ExposureEvent on the default EventBus and then tracks CollectionClick with trackData as
 * properties.
 */
package live.kuaidian.tv.tools.track

import etc.unicorn.UnicornTracker
import li.etc.unicorn.event.ExposureEvent
import li.etc.unicorn.widget.UniExView
import org.greenrobot.eventbus.EventBus

object CollectionTrack {

    @JvmStatic
    fun bindCollectionExposure(uniExView: UniExView, trackData: TrackData) {
        // 只统计脸熟专辑的曝光
        if (!trackData.isCollectionVerified()) {
            // Clearing the name stops a name set by an earlier call on the same view from applying
            // to this unverified item.
            uniExView.eventName = null
            return
        }

        uniExView.eventName = "CollectionExposure"
        uniExView.addTrackProperties(trackData)
    }

    @JvmStatic
    fun reportCollection(trackData: TrackData) {
        // 只统计脸熟专辑的曝光
        if (!trackData.isCollectionVerified()) return

        // post exposure event
        EventBus.getDefault().post(ExposureEvent("CollectionExposure"))
        UnicornTracker.getInstance()
            .track(eventName = "CollectionClick", properties = trackData)
    }
}
