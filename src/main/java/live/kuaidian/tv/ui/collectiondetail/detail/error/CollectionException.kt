/*
 * Carries an integer error code with its message; createDataError builds the data error whose
 * message text embeds that same code.
 */
package live.kuaidian.tv.ui.collectiondetail.detail.error

class CollectionException(val code: Int, message: String) : Exception(message) {
    companion object {
        private const val TYPE_COLLECTION_DATA_ULL = 1

        fun createDataError(): CollectionException {
            return CollectionException(TYPE_COLLECTION_DATA_ULL, "数据异常 (code$TYPE_COLLECTION_DATA_ULL)")
        }
    }
}
