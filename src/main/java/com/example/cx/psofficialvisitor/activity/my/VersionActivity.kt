/*
 * Shows the installed version, asks the server whether a newer one exists, and downloads the
 * update package through the system DownloadManager. afterCreate builds the dialogs before it
 * attaches listeners, because setListener registers a listener on updateDialog, and then runs a
 * first check at once. A check that returns an entry stores the first entry's URL in downloadUrl
 * and shows updateDialog. That dialog's right button requests storage permission, and only a full
 * grant leads to download(). The visibility of progressBar acts as the download-in-progress flag:
 * download() sets it, onPause clears it, and onViewClicked reads it to refuse a new check.
 */
package com.example.cx.psofficialvisitor.activity.my

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import com.example.cx.psofficialvisitor.R
import com.example.cx.psofficialvisitor.api.bean.user.PostCheckNewVersionResponse
import com.example.cx.psofficialvisitor.api.manager.UserApiManager
import com.example.cx.psofficialvisitor.base.BaseVbActivity
import com.example.cx.psofficialvisitor.core.CommonDisposableObserver
import com.example.cx.psofficialvisitor.core.FastDoubleClickUtil
import com.example.cx.psofficialvisitor.core.FileUtils
import com.example.cx.psofficialvisitor.core.LogUtil
import com.example.cx.psofficialvisitor.core.NetUtil
import com.example.cx.psofficialvisitor.core.Utils
import com.example.cx.psofficialvisitor.databinding.ActivityVersionUpdateBinding
import com.example.cx.psofficialvisitor.widget.dialog.ReminderDialog
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import java.io.File

class VersionActivity:BaseVbActivity<ActivityVersionUpdateBinding>() {

    /**
     * Holds the installed version with a "V" prefix; it is both displayed and sent unchanged to
     * postCheckNewVersion.
     */
    private var currentVersion: String = ""
    /**
     * Empty until a check returns at least one entry; download() refuses to run while it is empty,
     * so the download path depends on a prior successful check.
     */
    private var downloadUrl: String = ""

    /**
     * Both dialogs are assigned in initDialog, which must run before setListener or postCheck
     * touch them, or the lateinit access throws.
     */
    private lateinit var updateDialog: ReminderDialog
    private lateinit var rationaleDialog: ReminderDialog

    override fun afterCreate(savedInstanceState: Bundle?) {
        initView()
        initDialog()
        setListener()
        postCheck()
    }

    /**
     * Clears the progress indicator on every pause, so after returning the check button works
     * again even if the enqueued download is still running in the system service.
     */
    override fun onPause() {
        super.onPause()
        showDownloading(false)
    }

    private fun initView() {
        LogUtil.e("创建VersionActivity")
        mViewBind.tvToolTitle.text = "版本信息"

        // Falls back to a fixed label when the version name is empty; otherwise, for example,
        // "2.3.1" becomes "V2.3.1".
        currentVersion =
            if (Utils.getVersionName(this).isEmpty()) "V1.0.0" else "V" + Utils.getVersionName(this)
        mViewBind.tvCurrentVersion.text = "当前版本号：" + currentVersion
    }


    /**
     * 动态获取下载文件权限
     */
    private var permission:XXPermissions?=null
    /**
     * Requests the single permission and calls download() only when allGranted is true; a partial
     * grant or a denial shows a toast and never starts the download.
     */
    private fun handlePermission(){
        XXPermissions.with(this)
            // 申请单个权限
            .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                    if (!allGranted) {
                        showToast("获取部分权限成功，但部分权限未正常授予")
                        return
                    }
                    download()
                }

                override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
                    if (doNotAskAgain) {
                        showToast("被永久拒绝授权，请手动授予读写")
                    } else {
                        showToast("获取权限失败")
                    }
                }
            })
    }



    /**
     * 初始化对话框
     */
    private fun initDialog(){
        updateDialog = ReminderDialog.Builder()
            .title("发现新版本")
            .bottomNum(2)
            .right(resources.getString(R.string.gengxin))
            .build(this)

        rationaleDialog = ReminderDialog.Builder()
            .title("权限提示")
            .reminder("下载安装包需要您授予下载权限。")
            .bottomNum(2)
            .right("授权")
            .build(this)
    }

    /**
     * 设置点击监听事件
     */
    private fun setListener(){

        mViewBind.toolbar.setNavigationOnClickListener {
            finish()
        }

        // Only the right button leads on, through the permission request, to the download; the
        // left button just reports cancellation.
        updateDialog.setOnReminderClickListener(object : ReminderDialog.OnReminderClickListener{
            override fun onLeftClick() {
                showToast("取消更新")
            }

            override fun onCenterClick() {

            }

            override fun onRightClick() {
                handlePermission()
            }

        })

        // Rapid repeated taps are dropped by FastDoubleClickUtil before onViewClicked runs.
        mViewBind.tvCheckNew.setOnClickListener {
            if (FastDoubleClickUtil.isFastDoubleClick()){
                return@setOnClickListener
            }
            onViewClicked()
        }
    }


    /**
     * A visible progressBar means a download was started and the activity has not been paused
     * since; in that state a new check is refused.
     */
    fun onViewClicked() {
        if (mViewBind.progressBar.visibility == View.VISIBLE) {
            showToast("正在下载")
        } else {
            postCheck()
        }
    }

    /**
     * 检查新版本
     */
    private fun postCheck() {
        // The network test comes before showLoadingDialog, so the loading dialog is never shown
        // for a request that is not sent.
        if(!NetUtil.isNetworkConnected()){
            showToast(getString(R.string.network_error))
            return
        }
        showLoadingDialog("检查更新中...")
        UserApiManager.builder().postCheckNewVersion(currentVersion,object:CommonDisposableObserver<PostCheckNewVersionResponse>(){
            override fun onNext(response: PostCheckNewVersionResponse) {
                dismissLoadingDialog()
                // Code 0 is treated as success. An empty data list means no update, and only
                // data[0] is used otherwise; an empty remark is replaced with a default note in
                // the dialog.
                if (response.Code == 0) {
                    if (response.data.size == 0) {
                        showToast("当前已是最新版本")
                    } else {
                        downloadUrl = response.data[0].versionURLUpdated
                        updateDialog.setReminder(if (response.data[0].remark.isEmpty()) "1.修复已知BUG。" else response.data[0].remark).show()
                    }
                } else {
                    showToast(response.Message)
                }
            }

            // Also dismisses the loading dialog, so a failed request does not leave it on screen.
            override fun onError(e: Throwable) {
                dismissLoadingDialog()
                showToast(getString(R.string.post_error))
            }

        },this)
    }


    /**
     * 下载文件
     */
    private fun download() {
        if(!NetUtil.isNetworkConnected()){
            showToast(getString(R.string.network_error))
            return
        }
        if (downloadUrl.isEmpty()) { // 否则下载地址不存在
            showToast("下载地址错误")
            return
        }
        // The indicator is shown before the request is built and stays visible until onPause,
        // regardless of how the download ends.
        showDownloading(true)
        val request = DownloadManager.Request(Uri.parse(downloadUrl))
        request.setMimeType("application/vnd.android.package-archive")
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        request.setTitle(resources.getString(R.string.app_name))

        // 安装包保存在公共下载目录（Android 10 起下载服务只接受此类目录），已存在的旧文件先删除
        val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + "/mydoctor.apk"

        if (FileUtils.fileIsExists(path)){
            FileUtils.deleteFile(path)
        }

        request.setDestinationUri(Uri.fromFile(File(path)))
        // The service lookup is cast to a nullable type; if it yields null, nothing is enqueued,
        // but the indicator set above stays visible.
        val manager = this.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
        manager?.enqueue(request)
    }

    /**
     * 切换下载动画
     * @param is_show  true 显示 false不显示
     */
    private fun showDownloading(is_show: Boolean) {
        // Both views always change together, so tvLoading never shows without progressBar.
        mViewBind.progressBar.visibility = if (is_show) View.VISIBLE else View.GONE
        mViewBind.tvLoading.visibility = if (is_show) View.VISIBLE else View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_version_update
    }

    object APIs {
        fun actionStart(context: Context) {
            val intent = Intent(context, VersionActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets callers start the screen from a non-Activity context,
            // such as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            LogUtil.e("启动VersionActivity")
            context.startActivity(intent)
        }
    }
}
