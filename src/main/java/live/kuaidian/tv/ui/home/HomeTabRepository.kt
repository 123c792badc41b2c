/*
 * Builds the home screen's tab list and the index of the tab to open first, either from a cached
 * JSON file or from the network. The cache path parses the stored response without writing it
 * again, and any read or parse error switches to a built-in list. The network path checks the list
 * and writes the raw response to the cache before returning. Every path ends in buildTabData,
 * which applies safe-mode filtering and resolves the entrance index.
 */
package live.kuaidian.tv.ui.home

import com.alibaba.fastjson.JSON
import io.reactivex.rxjava3.core.Single
import live.kuaidian.tv.config.ConstantRepository
import live.kuaidian.tv.config.StoragePaths.FilesDirs.ApiCache
import live.kuaidian.tv.model.category.Category
import live.kuaidian.tv.model.category.CategoryList as FeedCategoryResponse
import live.kuaidian.tv.network.api.DiscoveryApi
import live.kuaidian.tv.tools.AppUtils

class HomeTabRepository {

    data class HomeTabData(
        val tabList: List<Category>,
        var entranceIndex: Int
    )

    /**
     * Read and parse errors become the built-in list, so a missing cache file still yields tabs.
     */
    fun loadHomeTabs(): Single<HomeTabData> {
        return AppUtils.readCacheJson(ApiCache.homeTabList)
            .map { parseCachedTabs(it) }
            .onErrorReturn { fallbackTabs(it) }
    }

    /**
     * Network errors pass through unchanged. An empty list fails the check in buildTabData, which
     * fails the Single and skips the cache write.
     */
    fun loadNetworkTabs(): Single<HomeTabData> {
        return DiscoveryApi.getCategories().map {
            toTabData(it)
        }
    }

    private fun parseCachedTabs(jsonString: String): HomeTabData {
        val it = JSON.parseObject(jsonString, FeedCategoryResponse::class.java)
        return buildTabData(it, needCache = false)
    }

    private fun fallbackTabs(throwable: Throwable): HomeTabData {
        //  Default tabs used when no cached list can be read
        val fakeCategoryList = "{\"categories\":[{\"feeds_count\":0,\"name\":\"追剧\",\"uuid\":\"subscription\"},{\"name\":\"推荐\",\"uuid\":\"recommend\"},{\"name\":\"高能\",\"uuid\":\"hot\"},{\"name\":\"悬疑\",\"uuid\":\"suspense\"},{\"name\":\"古装\",\"uuid\":\"costume\"},{\"name\":\"甜宠\",\"uuid\":\"romance\"},{\"name\":\"超能力\",\"uuid\":\"sci_fi\"},{\"name\":\"青春\",\"uuid\":\"youth\"},{\"name\":\"都市\",\"uuid\":\"city\"},{\"name\":\"搞笑\",\"uuid\":\"comedy\"}],\"entrance_category_uuid\":\"recommend\"}"
        val it = JSON.parseObject(fakeCategoryList, FeedCategoryResponse::class.java)
        return buildTabData(it, needCache = false)
    }

    private fun toTabData(it: FeedCategoryResponse): HomeTabData {
        return buildTabData(it, needCache = true)
    }

    private fun buildTabData(
        response: FeedCategoryResponse,
        needCache: Boolean
    ): HomeTabData {
        var list = response.categories
        // Safe mode hides the subscription and recommend tabs
        if (ConstantRepository.constant.safeMode) {
            list = list.filterNot {
                it.uuid == "subscription" || it.uuid == "recommend"
            }
        }
        if (needCache) {
            // Runs before the write, so an empty list, for example one that safe mode has fully
            // filtered, is never cached.
            check(list.isNotEmpty())
        }

        val entranceUuid = response.entranceCategoryUuid
        // With the built-in list and entrance "recommend", the index is 1. In safe mode
        // "recommend" is removed, so indexOfFirst returns -1 and the line below sets it to 0.
        var index = if (entranceUuid.isNullOrEmpty()) -1 else list.indexOfFirst { it.uuid == entranceUuid }
        if (index < 0) index = 0

        if (needCache) {
            // Stores the unfiltered response, so safe-mode filtering is applied again on every
            // later read. blockingAwait holds the calling thread until the file is written.
            AppUtils
                .writeCacheFile(ApiCache.homeTabList, JSON.toJSONString(response))
                .blockingAwait()
        }

        return HomeTabData(list, index)
    }
}
