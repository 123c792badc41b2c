/*
 * Registers FakeMediaStore under the MediaStore authority, starts PickerActivity with a config and
 * idles the main looper until all five rows reach the adapter. Cells are found by forcing a
 * 1080×4000 measure and layout of the list. Ticking clicks a cell's check view and then runs any
 * posted work. One test walks through the rejections and the count limit of multi-select, the
 * other taps a cell in single-pick mode; both read the uris from the finished activity's result.
 */
package li.etc.mediapicker

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import li.etc.mediapicker.config.PickerConfig
import li.etc.mediapicker.model.Item
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The picker on a small fake MediaStore: limits are kept when cells are ticked, and the pick comes
 * back as "INTENT_URIS".
 */
@RunWith(RobolectricTestRunner::class)
class PickerActivityTest {

    /** Stands in for the system MediaStore: one album of the rows below, paged by the query's limit. */
    class FakeMediaStore : ContentProvider() {
        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<String>?, queryArgs: Bundle?, cancellationSignal: CancellationSignal?): Cursor {
            // QUERY_ARG_SQL_LIMIT is read as "<limit> offset <offset>"; without it, every row from
            // 0 is returned. Example: "2 offset 3" yields the rows with ids 4 and 5.
            val (limit, offset) = (queryArgs?.getString(ContentResolver.QUERY_ARG_SQL_LIMIT) ?: "${ROWS.size} offset 0")
                .split(" offset ").map { it.trim().toInt() }
            return MatrixCursor(projection).apply {
                // Each projected column takes the row's value under that name; a column the row
                // lacks gives null.
                ROWS.drop(offset).take(limit).forEach { row -> addRow(projection!!.map { row[it] }) }
            }
        }

        /**
         * Only the Bundle form of query returns rows; the other methods answer with nothing.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Before
    fun setUp() {
        // Fresco is initialized once per process, and later tests skip it.
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
    }

    private fun start(config: PickerConfig): PickerActivity {
        val intent = PickerActivity.createIntent(RuntimeEnvironment.getApplication(), config)
        val activity = Robolectric.buildActivity(PickerActivity::class.java, intent).setup().get()
        // Returns only after all five rows are in the adapter, and fails otherwise.
        waitFor { activity.mediaAdapter.itemCount == ROWS.size }
        return activity
    }

    // The queries and diffs run off the main thread; the main looper is run until they land.
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        // Gives up after 5 seconds; the final idle and the assertion then fail the test if the
        // condition never held.
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(condition())
    }

    private fun PickerActivity.cell(position: Int): View {
        val list: RecyclerView = viewBinding.recyclerView
        // The list is measured and laid out by hand so that its holders exist; a cell outside the
        // laid-out 4000 px would have no holder, and the !! would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun PickerActivity.tick(position: Int) {
        cell(position).findViewById<View>(PickerResources.ViewIds.checkView)!!.performClick()
        // Runs the work the click posted before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The ids in the multi-select store, in the order it holds them.
     */
    private fun PickerActivity.selectedIds() = repository.multiSelectedStore.data.map { it.id }

    @Test
    fun multiSelectKeepsTheLimitsAndReturnsThePick() {
        val activity = start(
            PickerConfig(
                MediaTypes.TYPE_IMAGE_LITE, enablePreview = true, multiSelectCount = 2, enableMultiSelect = true,
                minWidth = 100, minHeight = 100
            )
        )

        // Position 3 is id 4, a GIF, which this image config refuses with a dialog. Position 4 is
        // id 5, at 50×50 below the 100×100 minimum, which gives a toast. Neither one is selected.
        activity.tick(3)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("不支持该格式：image/gif", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        activity.tick(4)
        assertEquals("图片尺寸不能小于 100×100", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<Long>(), activity.selectedIds())

        // Positions 0 and 1 are ids 1 and 2, which fill the limit of 2 shown on the button.
        activity.tick(0)
        activity.tick(1)
        assertEquals(listOf(1L, 2L), activity.selectedIds())
        assertEquals("完成(2/2)", activity.viewBinding.actionButton.text.toString())

        // A third pick at the limit is refused, and the selection stays the same.
        activity.tick(2)
        assertEquals("最多只能选择 2 张", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(1L, 2L), activity.selectedIds())

        // Unticking id 1 frees a place, so id 3 is accepted and the order becomes 2, 3.
        activity.tick(0)
        activity.tick(2)
        assertEquals(listOf(2L, 3L), activity.selectedIds())

        // Done returns the picked uris in selection order.
        activity.viewBinding.actionButton.performClick()
        waitFor { activity.isFinishing }
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(listOf(uriOf(2), uriOf(3)), result.getParcelableArrayListExtra<Uri>("INTENT_URIS"))
    }

    @Test
    fun singlePickReturnsTheTappedItem() {
        val activity = start(PickerConfig.Builder().build())

        // With the default config, a tap on the cell itself rather than its check view finishes at
        // once with that one item, given both as the uri list and as the intent data.
        activity.cell(1).performClick()
        waitFor { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(arrayListOf(uriOf(2)), shadowOf(activity).resultIntent.getParcelableArrayListExtra<Uri>("INTENT_URIS"))
        assertEquals(uriOf(2), shadowOf(activity).resultIntent.data)
    }

    /**
     * The expected uri for an id comes from Item itself, so the test does not spell out the uri
     * form.
     */
    private fun uriOf(id: Long) = Item.createItem(id, "image/jpeg", 0, 0, 0, 0).uri

    companion object {
        private fun row(id: Long, mime: String, size: Long) = mapOf(
            MediaStore.MediaColumns._ID to id, MediaStore.MediaColumns.MIME_TYPE to mime,
            MediaStore.MediaColumns.WIDTH to size, MediaStore.MediaColumns.HEIGHT to size,
            MediaStore.MediaColumns.SIZE to 1000L, MediaStore.MediaColumns.DURATION to 0L,
            MediaStore.MediaColumns.BUCKET_ID to "7", MediaStore.MediaColumns.BUCKET_DISPLAY_NAME to "Camera"
        )

        /**
         * Positions 0 to 4 hold ids 1 to 5; all are 400 px square except id 5, and id 4 is the
         * only GIF.
         */
        private val ROWS = listOf(
            row(1, "image/jpeg", 400), row(2, "image/png", 400), row(3, "image/jpeg", 400),
            row(4, "image/gif", 400), row(5, "image/jpeg", 50)
        )
    }
}
