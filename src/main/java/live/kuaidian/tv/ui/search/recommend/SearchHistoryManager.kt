/*
 * Keeps the search history as text entries, each paired with a display color, and loads it from
 * and saves it to a JSON file. loadHistory replaces historyList with the stored strings and gives
 * each one the next color from a fixed cycle of five. updateHistory copies historyList, saves only
 * the strings, and diffs the copy against the list an adapter currently shows. Colors are not
 * stored, so every load hands them out again in cycle order. Each method does its work only when
 * the returned Rx source is subscribed.
 */
package live.kuaidian.tv.ui.search.recommend

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import com.alibaba.fastjson.JSONArray
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import java.util.Collections
import li.etc.skycommons.file.FileUtils
import live.kuaidian.tv.App
import live.kuaidian.tv.R
import live.kuaidian.tv.config.StoragePaths

/**
 * 历史记录管理类， 管理历史记录集合和颜色
 */

class SearchHistoryManager {
    private val historyFile =
        StoragePaths.FilesDirs.ApiCache.searchHistory
    private val historyColors: Array<Int> = arrayOf(
        ContextCompat.getColor(App.context, R.color.search_history_background_color_1),
        ContextCompat.getColor(App.context, R.color.search_history_background_color_2),
        ContextCompat.getColor(App.context, R.color.search_history_background_color_3),
        ContextCompat.getColor(App.context, R.color.search_history_background_color_4),
        ContextCompat.getColor(App.context, R.color.search_history_background_color_5)
    )
    /**
     * Index into historyColors of the next color to hand out, kept in 0..4.
     */
    private var colorIndex = 0
    /**
     * Holds the text and color of each entry. It is a synchronized list because loadHistory and
     * updateHistory run on whatever thread subscribes to them.
     */
    internal val historyList = Collections.synchronizedList(ArrayList<Pair<String, Int>>())

    /**
     * 从文件加载历史记录
     *
     */
    fun loadHistory(): Completable {
        return Completable.defer {
            val historyResult: List<String>? =
                JSONArray.parseArray(FileUtils.readFileToString(historyFile), String::class.java)
            // Cleared before filling, so if the file yields null or an empty list, the history
            // ends up empty rather than keeping old entries.
            historyList.clear()
            historyResult?.takeIf { it.isNotEmpty() }?.let { srcList ->
                historyList.addAll(srcList.map { it to nextColor() })
            }
            Completable.complete()
        }
    }

    /**
     * 保存历史记录到文件，并计算与适配器数据的差异
     *
     * @param adapterList 适配器当前的数据集合
     */
    fun updateHistory(adapterList: List<Pair<String, Int>>):
            Single<Pair<List<Pair<String, Int>>, DiffUtil.DiffResult>> {
        return Single.defer {
            val snapshot: List<Pair<String, Int>>
            // Locking on historyFile stops two saves from writing at the same time. A failed write
            // is only printed, and the diff is still returned.
            synchronized(historyFile) {
                snapshot = synchronized(historyList) { ArrayList(historyList) }
                try {
                    val jsonStr = JSONArray.toJSONString(snapshot.map { it.first })
                    FileUtils.writeStringToFile(jsonStr, historyFile)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The returned list is a copy of historyList taken when this ran. Later changes to
            // historyList do not reach whoever holds the result.
            Single.just(
                Pair(
                    snapshot,
                    DiffUtil.calculateDiff(
                        HistoryDiffCallback(snapshot, adapterList),
                        true
                    )
                )
            )
        }
    }

    /**
     * 获取下一个颜色
     *
     * @return 新的色值
     */
    fun nextColor(): Int {
        val color = historyColors[colorIndex]
        colorIndex += 1
        // Wraps around: at index 4 it returns the fifth color and sets the index to 5, which this
        // resets to 0.
        if (colorIndex >= historyColors.size) {
            colorIndex = 0
        }
        return color
    }

    /**
     * Here newList is the saved copy and oldList is the adapter's list, so the diff turns what is
     * shown into the copy.
     */
    private inner class HistoryDiffCallback(
        private val newList: List<Pair<String, Int>>,
        private val oldList: List<Pair<String, Int>>
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].first == newList[newItemPosition].first
        }

        /**
         * Only the text is compared, so an entry whose color changed is not rebound.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].first == newList[newItemPosition].first
        }
    }
}
