/*
 * PageLoader.getFooterViewType maps each constant to the integer 1 to 5 that its status listener
 * receives.
 */
package li.etc.paging.pageloader3

/**
 * What a paged list shows as a whole: loading its first page, data or nothing after a success, data
 * or nothing after a failure.
 */
enum class PageDataStatus {
    LOADING, SUCCESS_DATA, SUCCESS_EMPTY, ERROR_DATA, ERROR_EMPTY
}
