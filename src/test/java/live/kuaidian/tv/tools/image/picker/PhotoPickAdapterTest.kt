/*
 * Adds two tasks to a picker adapter capped at three items, then removes one using a copy that
 * shares only its taskId. The test checks the list and the number of free slots after each change.
 */
package live.kuaidian.tv.tools.image.picker

import android.net.Uri
import android.os.Looper
import kotlinx.coroutines.Job
import live.kuaidian.tv.tools.upload.UploadTask
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhotoPickAdapterTest {

    /**
     * addItems and removeItem return Jobs; this idles the main looper every 5 ms until the Job
     * completes or 5 s pass, then returns without failing either way.
     */
    private fun Job.settle() {
        val deadline = System.currentTimeMillis() + 5_000
        while (!isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun aRemovedPhotoLeavesTheGridAndFreesItsSlot() {
        val adapter = PhotoPickAdapter(PickerConfig().apply { setMaxItemCount(3) })
        val first = UploadTask(Uri.parse("file:///first.jpg"))
        val second = UploadTask(Uri.parse("file:///second.jpg"))

        adapter.addItems(listOf(first, second)).settle()
        // Three allowed and two held leaves one free slot.
        assertEquals(1, adapter.restCount)

        // The delete button hands back the bound task; it is matched by its taskId.
        adapter.removeItem(UploadTask().apply { taskId = first.taskId }).settle()
        assertEquals(listOf(second), adapter.currentList)
        assertEquals(2, adapter.restCount)
    }
}
