/*
 * Checks the version screen against ServerTest's mock server under Robolectric. Each test opens
 * the screen with a scripted version-check reply and pumps the main looper until a toast or
 * ReminderDialog appears. It then checks the text shown and the request sent; for updates it also
 * checks the DownloadManager request and the storage-permission path. Replies change between taps
 * by editing replies, which the mock reads on every request.
 */
package com.example.cx.psofficialvisitor

import android.app.DownloadManager
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.TextView
import com.example.cx.psofficialvisitor.activity.my.VersionActivity
import com.example.cx.psofficialvisitor.widget.dialog.ReminderDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VersionActivityTest : ServerTest() {

    /**
     * Path of the version-check request; its entry in replies scripts the server's answer.
     */
    private val check = "/User/PostCheckNewVersion"
    /**
     * Permission the download flow asks for before saving the file.
     */
    private val storage = "android.permission.MANAGE_EXTERNAL_STORAGE"

    /**
     * The default reply has no entries, which the screen reports as already up to date.
     */
    private fun open(reply: String = """{"Code":0,"data":[]}"""): VersionActivity {
        replies[check] = reply
        VersionActivity.APIs.actionStart(app)
        // Builds the activity from the intent that actionStart recorded, through create, start and
        // resume.
        return Robolectric.buildActivity(VersionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    private fun newVersion(url: String, remark: String) = """{"Code":0,"data":[{"versionURLUpdated":"$url","remark":"$remark"}]}"""

    /**
     * Casts the latest dialog, so call it only once a ReminderDialog has shown.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as ReminderDialog

    /**
     * Waits for a showing ReminderDialog and returns its reminder text.
     */
    private fun awaitDialog(): String {
        until { (ShadowDialog.getLatestDialog() as? ReminderDialog)?.isShowing == true }
        return dialog().findViewById<TextView>(R.id.tv_reminder).text.toString()
    }

    private fun visible(a: VersionActivity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun opensWithVersionAndChecksAtOnce() {
        val a = open()
        assertEquals("版本信息", a.findViewById<TextView>(R.id.tv_tool_title).text)
        assertEquals("当前版本号：V1.0.1", a.findViewById<TextView>(R.id.tv_current_version).text)
        // The check is sent on open, carrying the version in form encoding.
        assertEquals("Version=V1.0.1", server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS)!!.body.readUtf8())
        until { toast() == "当前已是最新版本" }

        // With no version name, the screen is expected to fall back to V1.0.0.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = null
        assertEquals("当前版本号：V1.0.0", open().findViewById<TextView>(R.id.tv_current_version).text)
    }

    @Test
    fun checkShowsServerAnswer() {
        val a = open(newVersion("http://h/a.apk", "新增测评"))
        assertEquals("新增测评", awaitDialog())
        dialog().dismiss()
        // An empty remark is expected to show a default note instead.
        replies[check] = newVersion("http://h/a.apk", "")
        a.onViewClicked()
        assertEquals("1.修复已知BUG。", awaitDialog())

        // A nonzero Code shows the server's Message as a toast.
        replies[check] = """{"Code":3,"Message":"版本号错误"}"""
        a.onViewClicked()
        until { toast() == "版本号错误" }
        // Without a reply the mock answers 500, which is shown as post_error.
        replies.remove(check)
        a.onViewClicked()
        until { toast() == app.getString(R.string.post_error) }
        // The offline and download-in-progress checks toast at once, with no waiting.
        offline()
        a.onViewClicked()
        assertEquals(app.getString(R.string.network_error), toast())
        // A visible progress bar stands for a download that is already running.
        a.findViewById<View>(R.id.progress_bar).visibility = View.VISIBLE
        a.onViewClicked()
        assertEquals("正在下载", toast())
    }

    @Test
    fun updateDownloadsApk() {
        // Granted up front, so the right button goes straight to downloading.
        shadowOf(app).grantPermissions(storage)
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        // A stale APK at the target path, expected to be deleted before the new download.
        val apk = File(downloads, "mydoctor.apk").apply { writeText("old") }
        val a = open(newVersion("http://h/a.apk", "新增测评"))
        awaitDialog()
        dialog().findViewById<View>(R.id.btn_right).performClick()
        val manager = shadowOf(app.getSystemService(DownloadManager::class.java))
        // The newest recorded request is the one the right button queued.
        val request = shadowOf(manager.getRequest(manager.getRequestCount().toLong() - 1))
        assertEquals(Uri.parse("http://h/a.apk"), request.uri)
        assertEquals(Uri.fromFile(apk), request.destination)
        assertFalse(apk.exists())
        assert(visible(a, R.id.progress_bar) && visible(a, R.id.tv_loading))
    }

    @Test
    fun updateDialogButtons() {
        val a = open()
        until { toast() == "当前已是最新版本" }
        val tap = a.findViewById<View>(R.id.tv_check_new)
        // Clears the first toast so the wait below needs a new one.
        ShadowToast.reset()
        tap.performClick()
        until { toast() == "当前已是最新版本" }
        assertFalse((ShadowDialog.getLatestDialog() as? ReminderDialog)?.isShowing == true)

        // Empty URL: the dialog still shows, and the download fails later.
        replies[check] = newVersion("", "新增测评")
        // Waits out a 500 ms window so this tap is not taken as a fast repeat.
        Thread.sleep(600)
        tap.performClick()
        awaitDialog()
        dialog().findViewById<View>(R.id.btn_left).performClick()
        assertEquals("取消更新", toast())
        val requests = server.requestCount
        tap.performClick()
        // A tap right after cancelling sends no request.
        assertEquals(requests, server.requestCount)

        Thread.sleep(600)
        tap.performClick()
        awaitDialog()
        dialog().findViewById<View>(R.id.btn_right).performClick()
        idle()
        val asked = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(storage), asked.requestedPermissions.toList())
        // Answers the permission request as denied, which is expected to toast the manual-grant
        // hint.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("被永久拒绝授权，请手动授予读写", toast())

        shadowOf(app).grantPermissions(storage)
        Thread.sleep(600)
        tap.performClick()
        awaitDialog()
        dialog().findViewById<View>(R.id.btn_right).performClick()
        // With permission granted, the empty URL is rejected.
        assertEquals("下载地址错误", toast())
    }
}
