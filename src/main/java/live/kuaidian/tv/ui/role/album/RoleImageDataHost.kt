/*
 * Lets the hosting activity supply the preview's first page and receive each later loaded page.
 */
package live.kuaidian.tv.ui.role.album

import li.etc.paging.async.PageResult
import live.kuaidian.tv.model.collection.pair.ImageUserPair

interface RoleImageDataHost {
    fun setRoleImageData(value: PageResult<List<ImageUserPair>>)
    fun getRoleImageData(): PageResult<List<ImageUserPair>>?
}
