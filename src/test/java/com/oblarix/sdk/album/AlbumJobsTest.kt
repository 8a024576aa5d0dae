/*
 * Runs end to end the picking of media and the album picker on a landscape 800x450dp screen. A
 * ContentProvider under MediaStore.AUTHORITY holds rows that putMedia inserts, and each row is
 * backed by a real file under external storage. Host is a TinBaseActivity whose root fragment
 * inflates the album panel layout. Extension helpers tap views, read the shown list's adapter and
 * answer the GET_CONTENT picker. j29 follows FileImageView and FileVideoView from the pick through
 * the copy to the upload, and the other tests drive VideoAlbum through folders, checking, preview
 * and playback.
 */
package com.oblarix.sdk.album

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.chad.library.adapter.base.BaseQuickAdapter
import com.oblarix.core.TinBaseActivity
import com.oblarix.core.TinBaseFragment
import com.oblarix.example.Play
import com.oblarix.example.Play.findText
import com.oblarix.example.Play.idle
import com.oblarix.example.Play.shown
import com.oblarix.sdk.R
import com.oblarix.sdk.album.bean.AlbumFile
import com.oblarix.sdk.album.impl.VideoAlbum
import com.oblarix.sdk.utils.view.FileImageView
import com.oblarix.sdk.utils.view.FileImageViewCallback
import com.oblarix.sdk.utils.view.FileVideoView
import com.oblarix.sdk.utils.view.FileVideoViewCallBack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.time.Duration

/** Media pick (J29) and the album picker (J30), on media put on the device. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land")
class AlbumJobsTest {

    /**
     * Stand-in for the system's media provider: rows under content://media/external/{images,video}/media, files on
     * storage. The resolver serves a row's bytes (putMedia): Robolectric can't close a provider's file descriptor on JDK 17.
     */
    class Media : ContentProvider() {
        private val rows = ArrayList<ContentValues>()
        override fun onCreate() = true
        private fun table(uri: Uri) = uri.pathSegments[1]
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // _id is taken before the row is added, so the first row gets 1. The returned URI
            // appends rows.size after the add, which is the same number.
            val row = ContentValues(values).apply { put("_id", rows.size + 1L); put("table", table(uri)) }
            rows += row
            return ContentUris.withAppendedId(uri, rows.size.toLong())
        }

        override fun query(uri: Uri, projection: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor {
            // A table URI ends in "media", which doesn't parse, so id is null and the query
            // returns every row of that table. A row URI returns only that row.
            val id = uri.lastPathSegment?.toLongOrNull()
            val found = rows.filter { it.getAsString("table") == table(uri) && (id == null || it.getAsLong("_id") == id) }
                .sortedByDescending { it.getAsLong(MediaStore.MediaColumns.DATE_ADDED) }
            // Each requested column is copied from the row, and a column the row lacks comes back
            // null. A query without a projection throws.
            return MatrixCursor(projection).apply { found.forEach { row -> addRow(projection!!.map { row.get(it) }) } }
        }

        /**
         * With no type, CopyManager names the copy from the DISPLAY_NAME column, for example
         * "<hex>_beach.png".
         */
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    /** A game screen built on the SDK's base activity, with one root fragment. */
    class Host : TinBaseActivity() {
        val root = Root()
        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate so that the AppCompat views are built with
            // it.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
            // The container gets R.id.mContainer so that loadRootFragment can place root into it.
            setContentView(FrameLayout(this).apply { id = R.id.mContainer })
            loadRootFragment(R.id.mContainer, root)
        }
    }

    class Root : TinBaseFragment() {
        override fun getLayoutId() = R.layout.tingle_album_panel_layout
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun media() {
        // Before each test, resolver calls for the MediaStore authority reach Media.
        Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
    }

    /** A file on storage and its MediaStore row, as the media scanner leaves them. */
    private fun putMedia(video: Boolean, bucket: String, name: String, added: Long): Uri {
        // The text "bytes of <name>" is what j29 reads back from the uploaded URLs.
        val file = File(Environment.getExternalStorageDirectory(), "DCIM/$bucket/$name").apply { parentFile!!.mkdirs(); writeText("bytes of $name") }
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, file.absolutePath)
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, bucket)
            put(MediaStore.MediaColumns.SIZE, file.length())
            put(MediaStore.MediaColumns.MIME_TYPE, if (video) "video/mp4" else "image/png")
            put(MediaStore.MediaColumns.DATE_ADDED, added)
            // Every row, images included, gets a duration of 3000.
            put(MediaStore.MediaColumns.DURATION, 3000L)
        }
        val uri = app.contentResolver.insert(if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        // The bytes served are the file's own, read again on each openInputStream.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        return uri
    }

    /**
     * setup takes the activity through create, start and resume; idle then lets the root fragment
     * attach.
     */
    private fun host(): Host = Robolectric.buildActivity(Host::class.java).setup().get().also { idle() }

    /** A tap: a disabled view takes none. */
    private fun Activity.press(id: Int) {
        val v = shown<View>(id)
        // On failure the message names the view, as in "mCheckItemTextView disabled".
        assertTrue(resources.getResourceEntryName(id) + " disabled", v.isEnabled)
        v.performClick()
        idle()
    }

    /** The shown list's rows: its adapter's data. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Activity.rows(): List<T> = (shown<RecyclerView>(R.id.mRecyclerView).adapter as BaseQuickAdapter<T, *>).data

    /** Taps [child] of the list's row [i]. */
    private fun Activity.pressRow(i: Int, child: Int) {
        val list = shown<RecyclerView>(R.id.mRecyclerView)
        // Header rows are skipped, so i counts data rows only.
        val headers = (list.adapter as BaseQuickAdapter<*, *>).headerLayoutCount
        list.findViewHolderForAdapterPosition(headers + i)!!.itemView.findViewById<View>(child).performClick()
        idle()
    }

    private fun Activity.gridPaths() = rows<AlbumFile>().map { File(it.path).name }

    /** Answers the picker the app started, as the system does. */
    private fun Activity.answerPicker(type: String, uri: Uri?) {
        val request = shadowOf(this).nextStartedActivityForResult ?: error("no picker started")
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertEquals(type, request.intent.type)
        // A cancel with no data means no choice. The GetContent contract then gives a null URI,
        // which PickUpMediaHolder reports as onFinished(false, null).
        shadowOf(this).receiveResult(request.intent, if (uri == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, uri?.let { Intent().setData(it) })
        idle()
    }

    @Test
    fun j29PickedMediaIsCopiedAndUploaded() {
        Play.startGame()
        Play.login()
        val photo = putMedia(false, "Camera", "beach.png", 1)
        val clip = putMedia(true, "Camera", "dance.mp4", 2)

        val host = host()
        val urls = ArrayList<String>()
        var loading = 0
        val image = FileImageView(host).apply {
            setCallBack(object : FileImageViewCallback {
                override fun onShowLoading() { loading++ }
                override fun onResult(ls: List<String>) { urls += ls }
            })
        }
        val video = FileVideoView(host).apply {
            setCallBack(object : FileVideoViewCallBack {
                override fun onShowLoading() { loading++ }
                override fun onResult(ls: List<String>) { urls += ls }
            })
        }
        (host.root.requireView() as ViewGroup).apply { addView(image); addView(video) }
        idle()

        // The player leaves the picker without a choice: nothing is uploaded.
        host.press(R.id.july_up_load_img_v1)
        host.answerPicker("image/*", null)
        // No upload started, because onShowLoading was never called.
        assertEquals(0, loading)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        host.press(R.id.july_up_load_img_v1)
        host.answerPicker("image/*", photo)
        // The photo is copied into the cache and uploaded, and its URL arrives through onResult.
        assertTrue(idle(5000) { urls.size == 1 })
        host.press(R.id.july_up_load_video_v1)
        host.answerPicker("video/*", clip)
        assertTrue(idle(5000) { urls.size == 2 })
        // onShowLoading fires once per upload, so the count is 2.
        assertEquals(2, loading)
        // Fetching each URL gives back the file's text, which shows the bytes went from storage
        // through the copy to the upload.
        assertEquals(listOf("bytes of beach.png", "bytes of dance.mp4"), urls.map { URL(it).readText() })
        val copies = File(app.cacheDir, "pick_up_media").listFiles()!!.map { it.name }
        // Only the ending is checked, because each name starts with the hex hash of the source
        // URI.
        assertTrue(copies.toString(), copies.any { it.endsWith("_beach.png") } && copies.any { it.endsWith("_dance.mp4") })
    }

    @Test
    fun j30AlbumPicksAVideoAndPlaysIt() {
        putMedia(true, "Camera", "first.mp4", 1)
        putMedia(true, "Camera", "second.mp4", 2)
        putMedia(true, "Movies", "film.mp4", 3)
        // Three videos and one photo: the video album lists only the three videos.
        putMedia(false, "Camera", "photo.png", 4)
        val host = host()
        var result: List<AlbumFile>? = null
        VideoAlbum(false).onSuccess { result = it }.execute(host.root)
        // runCatching counts a list that isn't shown yet as not ready, so the wait keeps going
        // until three rows appear.
        assertTrue(idle(5000) { runCatching { host.rows<AlbumFile>().size == 3 }.getOrDefault(false) })
        assertEquals(listOf("film.mp4", "second.mp4", "first.mp4"), host.gridPaths())
        assertEquals(app.getString(R.string.tingle_album_video), host.shown<TextView>(R.id.albumFolderName).text)

        // Folders: all videos, then each device folder (newest first); the player picks Camera.
        host.press(R.id.albumFolderLayout)
        val folders = Play.find(host.shown(R.id.albumFolderMask)) { it is RecyclerView && it.isShown } as RecyclerView
        // Three entries: all videos, then Movies (newest, film at 3), then Camera. So position 2
        // is Camera.
        assertEquals(3, folders.adapter!!.itemCount)
        folders.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.albumFolderSelector).performClick()
        idle()
        assertEquals("Camera", host.shown<TextView>(R.id.albumFolderName).text)
        assertEquals(listOf("second.mp4", "first.mp4"), host.gridPaths())

        // In Camera the order is second, first, so row 1 checks first.mp4.
        host.pressRow(1, R.id.albumChecked)
        host.press(R.id.mPreViewTextView)
        // The preview title reads "1/1": one checked file, and it is the first.
        assertNotNull(host.findText(app.getString(R.string.tingle_album_preview_title, "1/1")))
        host.press(R.id.mCheckItemTextView)
        assertTrue(idle(3000) { result != null })
        assertEquals(listOf("first.mp4"), result!!.map { File(it.path).name })
        // After confirming, the album panel leaves the window.
        assertTrue(idle(3000) { Play.find(host.window.decorView) { it.id == R.id.albumFolderLayout } == null })

        // The game plays the chosen video.
        VideoAlbum(result!!).toVideoWithView(host.root)
        assertTrue(idle(3000) { host.findText(app.getString(R.string.tingle_album_preview_title, "1/1")) != null })
        // The player's current URL is the chosen file's path.
        assertEquals(result!![0].path, Jzvd.CURRENT_JZVD?.jzDataSource?.currentUrl)
    }

    @Test
    fun albumRules() {
        // With no media the album says so and offers no confirm.
        val host = host()
        // onSuccess throws if called, so with no media nothing may be delivered.
        VideoAlbum(false).onSuccess { error("nothing to pick") }.execute(host.root)
        assertTrue(idle(5000) { host.findText(app.getString(R.string.tingle_album_no_video)) != null })
        assertFalse(host.findViewById<View>(R.id.mCheckItemTextView).isShown)
        host.shown<View>(R.id.mToolbar).performClick()
        idle()

        // One file may be checked; a second is refused until the first is unchecked.
        putMedia(true, "Camera", "a.mp4", 1)
        putMedia(true, "Movies", "b.mp4", 2)
        var result: List<AlbumFile>? = null
        VideoAlbum(false).onSuccess { result = it }.execute(host.root)
        // Two rows, newest first: b.mp4 at row 0 and a.mp4 at row 1.
        assertTrue(idle(5000) { runCatching { host.rows<AlbumFile>().size == 2 }.getOrDefault(false) })
        val confirm = host.shown<TextView>(R.id.mCheckItemTextView)
        // The confirm button stays disabled while nothing is checked.
        assertFalse(confirm.isEnabled)
        host.pressRow(0, R.id.albumChecked)
        // The confirm text shows the count as "1/1".
        assertEquals(app.getString(R.string.tingle_album_selector, "1/1"), confirm.text)
        host.pressRow(1, R.id.albumChecked)
        // The second check is refused, and the toast holds this exact text.
        assertEquals("最多选1", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(true, false), host.rows<AlbumFile>().map { it.isChecked })
        host.pressRow(0, R.id.albumChecked)
        assertFalse(confirm.isEnabled)
        // With row 0 unchecked, row 1, a.mp4, can be checked, and it is what the confirm delivers.
        host.pressRow(1, R.id.albumChecked)
        host.press(R.id.mCheckItemTextView)
        assertEquals(listOf("a.mp4"), result!!.map { File(it.path).name })
    }
}
