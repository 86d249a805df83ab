/*
 * Base activity that sets a layout by id and binds its root to the ViewBinding class given as the
 * type argument. It then registers itself with ActivityManager and calls afterCreate. The binding
 * class is read from the direct generic superclass, so a subclass must extend this class with a
 * concrete binding type. It tracks at most one loading dialog, which is closed again on destroy,
 * and adds toast, login-flag and login-prompt helpers.
 */
package com.example.cx.psofficialvisitor.base

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.example.cx.psofficialvisitor.core.ActivityManager
import com.example.cx.psofficialvisitor.core.SharedPreferUtil
import com.example.cx.psofficialvisitor.widget.dialog.ReminderDialog
import java.lang.reflect.ParameterizedType

abstract class BaseVbActivity<VB : ViewBinding> : AppCompatActivity() {

    /**
     * Set in onCreate before afterCreate runs; reading it earlier throws.
     */
    protected lateinit var mViewBind: VB
    private var loadingDialog: AlertDialog? = null

    abstract fun getLayoutId(): Int

    abstract fun afterCreate(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // 由泛型参数取得绑定类，调用其bind(View)绑定布局
        val vbClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
        // The first child of the content frame is the root that setContentView inflated, which
        // bind expects.
        val root = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        @Suppress("UNCHECKED_CAST")
        mViewBind = vbClass.getMethod("bind", View::class.java).invoke(null, root) as VB
        ActivityManager.getInstance().addActivity(this)
        afterCreate(savedInstanceState)
    }

    override fun onDestroy() {
        dismissLoadingDialog()
        ActivityManager.getInstance().removeActivity(this)
        super.onDestroy()
    }

    fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    fun showLoadingDialog(msg: String) {
        // Closing the old dialog first keeps a single tracked dialog.
        dismissLoadingDialog()
        loadingDialog = AlertDialog.Builder(this).setMessage(msg).setCancelable(false).show()
    }

    fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun isLogin(): Boolean {
        // False when no login flag has been saved.
        return SharedPreferUtil.getSharedValue(SharedPreferUtil.Keys.IS_LOGIN, false)
    }

    fun showLoginDialog() {
        ReminderDialog.Builder()
            .title("提示")
            .reminder("您还未登录，请先登录。")
            .bottomNum(1)
            .build(this)
            .show()
    }
}
