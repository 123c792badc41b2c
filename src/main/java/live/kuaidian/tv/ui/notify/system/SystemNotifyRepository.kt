/*
 * Fetches one page of system-kind notifications from NotifyApi, starting at the given cursor, and
 * passes each response through the inherited processData.
 */
package live.kuaidian.tv.ui.notify.system

import io.reactivex.rxjava3.core.Single
import li.etc.paging.async.PageResult
import live.kuaidian.tv.model.notification.NotifyEvent
import live.kuaidian.tv.network.api.NotifyApi
import live.kuaidian.tv.ui.notify.NotifyRepository

class SystemNotifyRepository : NotifyRepository() {

    override fun loadNotifyPage(cursor: String?): Single<PageResult<List<NotifyEvent>>> =
        NotifyApi.getNotifies("system", cursor).map { processData(it) }
}
