/*
 * Wraps one private SharedPreferences file named by PREFS_NAME, with typed read and write
 * overloads, bulk remove and keep helpers, and the key names in Keys. Every method except
 * clearAllProperties gets its Context from AppContextUtil.getInstance(), so that must be set up
 * before any call. clearAllProperties uses the caller's context instead. The single-value writers
 * use commit, which writes synchronously and reports success, while the map writer uses apply,
 * which writes asynchronously and reports nothing. The overload is picked by the type of the
 * default or value argument. Reading a key with a different type than it was written with makes
 * SharedPreferences throw ClassCastException.
 */
package com.example.cx.psofficialvisitor.core

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences

object SharedPreferUtil {

    /**
     * Every method opens the same file, so clearAllProperties and keepProperties affect every key
     * written through this object.
     */
    private const val PREFS_NAME = "SHAREDPREFERUTIL"

    /**
     * 清除所有存储的数据
     * @param context
     * @return true代表成功，false代表失败
     */
    fun clearAllProperties(context: Context): Boolean {
        val preferences:SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Empties the whole file in one commit; the Boolean tells whether the write succeeded.
        return preferences.edit().clear().commit()
    }

    /**
     * 根据key获取String类型存储的值
     * @param key
     * @return String类型的值
     */
    fun getSharedValue(key: String?, default_value: String): String {
        // A stored empty string is treated like a missing key. For example, if "" was saved under
        // a key, the call returns default_value, not "".
        val value = AppContextUtil.getInstance().getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString(key, default_value)
        if (!(value == null || value == "")) return value
        return default_value
    }

    /**
     * 根据key获取int类型存储的值
     * @param key
     * @return Int类型的值
     */
    fun getSharedValue(key: String?, default_value: Int): Int {
        // Throws ClassCastException if the key holds another type, for example a value written
        // through the String overload.
        return AppContextUtil.getInstance().getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getInt(key, default_value)
    }

    /**
     * 根据key获取float类型存储的值
     * @param key
     * @return Float类型的值
     */
    fun getSharedValue(key: String?,  defValue: Float): Float {
        return AppContextUtil.getInstance().getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getFloat(key, defValue)
    }

    /**
     * 根据key获取boolean类型存储的值
     * @param key
     * @return Boolean类型的值
     */
    fun getSharedValue(key: String?,  defValue: Boolean): Boolean {
        return AppContextUtil.getInstance().getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(key, defValue)
    }

    /**
     * 对存储提交Boolean
     * @param key   关键词
     * @param value 提交值
     */
    fun saveSharedValue(key: String?, value: Boolean) {
        val preferences = AppContextUtil.getInstance().getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putBoolean(key, value)
        // commit blocks the caller until the write is done, and its result is discarded, so a
        // failed write goes unreported here; the other commit-based setters that return nothing
        // behave the same way.
        editor.commit()
    }

    /**
     * 对存储提交String
     * @param key   关键词
     * @param value 提交值
     */
    fun saveSharedValue(key: String, value: String) {
        val preferences = AppContextUtil.getInstance().getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putString(key, value)
        editor.commit()
    }

    /**
     * 对存储提交 Object
     * @param dataMap
     */
    fun saveSharedValue(dataMap: Map<String, Any>) {
        val preferences = AppContextUtil.getInstance().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        val editor = preferences.edit();
        // Values of any type not listed, such as Double or Set, match no branch and are skipped.
        // For example, mapOf("a" to 1.5) writes nothing.
        dataMap.forEach { key, value ->
            when(value){
                is String->editor.putString(key,value)
                is Int->editor.putInt(key,value)
                is Float->editor.putFloat(key,value)
                is Long->editor.putLong(key,value)
                is Boolean->editor.putBoolean(key,value)
            }

        }
        // All entries go into one editor and are applied together; apply updates memory at once
        // and writes to disk in the background.
        editor.apply()
    }

    /**
     * 对存储提交Int
     * @param key   关键词
     * @param value 提交值
     */
    fun saveSharedValue(key: String, value: Int) {
        val preferences = AppContextUtil.getInstance().getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putInt(key, value)
        editor.commit()
    }

    /**
     * 对存储提交Float
     * @param key   关键词
     * @param value 提交值
     */
    fun saveSharedValue(key: String, value: Float) {
        val preferences = AppContextUtil.getInstance().getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putFloat(key, value)
        editor.commit()
    }


    fun getSharedValue(key: String?, default_value: Set<String>): Set<String>? {
        // Returns default_value when the key is absent.
        return AppContextUtil.getInstance().getSharedPreferences(PREFS_NAME,MODE_PRIVATE).getStringSet(key, default_value)
    }
    /**
     * 对存储提交key:StringSet
     * @param key
     * @param values
     * @return
     */
    fun saveSharedValue(key: String, values: Set<String>?): Boolean {
        val preferences = AppContextUtil.getInstance().getSharedPreferences(PREFS_NAME,MODE_PRIVATE)
        val editor = preferences.edit()
        // Passing null for values removes the key rather than storing an empty set.
        editor.putStringSet(key, values)
        return editor.commit()
    }

    /**
     * 清除指定的项目
     * @param keys 需要清楚数据的key
     * @return true 代表成功 false代表失败
     */
    fun clearProperties(vararg  keys: String): Boolean {
        val preferences = AppContextUtil.getInstance().getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        val editor = preferences.edit()
        for (key in keys) {
            editor.remove(key)
        }
        return editor.commit()
    }

    /**
     * 保存指定的项目,其他的则删除
     * @param keys 需要保存数据的key
     * @return true 代表成功 false代表失败
     */
    fun keepProperties(vararg keys: String): Boolean {
        val preferences = AppContextUtil.getInstance().getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        val allEntries = preferences.all
        val storedKeys: MutableList<String> = ArrayList()
        // The key names are copied into a separate list before any removal, and removals are
        // staged on the editor until commit.
        for (next in allEntries.keys) {
            storedKeys.add(next)
        }
        val editor = preferences.edit()
        for (next in storedKeys) {
            // keys.contains scans the vararg array linearly, once for each stored key.
            if (!keys.contains(next)) {
                editor.remove(next)
            }
        }
        return editor.commit()
    }

    /**
     * Each constant is the literal key name stored in the file. Changing a value leaves data saved
     * under the old name unreachable, and a value shared by two constants would make them read and
     * write the same entry.
     */
    object Keys{
        const val USER_ID = "UserID"//用户唯一标识
        const val HAS_PUBLISH = "has_publish"//有无发布的问题
        const val PWD = "PWD"                         //密码
        const val REAL_NAME = "RealName"              //真实姓名
        const val ACCOUNT = "Account"                 //账号
        const val EMAIL = "Email"                     //邮箱
        const val MOBILE = "Mobile"                   //手机号码
        const val TELPHONE = "Telphone"               //电话号码
        const val SEX = "Sex"                         //性别
        const val AGE = "Age"                         //年龄
        const val STATE = "State"                     //状态
        const val HEAD_PHOTO_URL = "HeadPhotoURL"     //用户头像
        const val USER_TYPE = "UserType"              //用户类型
        const val ACCOUNT_TYPE = "AccountType"        //用户账号类型
        const val USERSIG = "userSig"                 //登陆凭证
        const val BIRTHDAY = "Birthday"               //生日
        const val VIRTUAL_NAME = "VirtualName"          //虚拟名
        const val ORG_CODE = "OrgCode"                //组织编码
        const val ORG = "Org"                         //组织名
        const val ORG_NAME = "OrgName"                //组织名称
        const val ORG_LOGO = "OrgLogo"                //组织Logo
        const val VERSION = "Version"                 //版本号
        const val WX_REFRESH_TOKEN = "wx_refresh_token"//微信刷新凭证
        const val WX_ACCESS_TOKEN = "wx_access_token" //微信访问凭证
        const val WX_OPEN_ID = "wx_openid"            //微信openid
        const val WX_UNION_ID = "wx_unionid"          //微信unionid

        const val SecretKey = "secretKey"                 // 密钥

        const val           STUDENT_NUMBER    = "StudentNumber"       //学号
        const val           RELATIONSHIP      = "Relationship"        //关系
        const val           MARRIAGE_STATE    = "MarriageState"       //婚姻状态
        const val           MARRIAGE_STATE_VALUE    = "MarriageStateValue"       //婚姻状态id
        const val           SCHOOL_NUMBER     = "SchoolNumber"
        const val           WECHAT            = "WeChat"              //微信
        const val           QQ                = "QQ"                  //QQ
        const val           BODY_HEIGHT       = "BodyHeight"          //身高
        const val           BODY_WEIGHT       = "BodyWeight"          //体重
        const val           DEPT_ID           = "DeptID"              //部门ID
        const val           DEPT_NAME         = "DeptName"            //部门名称

        const val           REGISTRATION_TYPE    = "RegistrationType"   // 注册状态
        const val           IS_LOGIN          = "IsLogin"                // 是否登录
        const val           IS_WELCOME_AGREEMENT = "is_welcome_agreement" //用户同意协议
        const val           FIRSTTESTTIME  = "haveNotStart"
        const val           FIRST_LAUNCH  = "firstlaunch"             //第一次进app
        const val           COUNTDOWNTIMERSTRING     = ""                    //倒计时
        const val           GETNETTIME     = "getNetTime"                    //服务器时间





        const val           GUIDEIMAGE              = "guideImage"                   //引导图
        const val           BLACKWHITE              = "blackWhite"                   //黑白化
        const val           DAY_FIRST_INTERNET_SUCCESS = "day_first_internet_success"     //当天首次联网成功
        const val           CHECK_NOTIFICATION_NUMBER = "check_notification_number"     //是否已获取未读消息数
        const val           IS_JMRtc_GRANTED          = "is_JMRtc_granted"             //极光rtc权限是否通过
        const val           IS_FISRT_IN_CHAT_PERMISSION = "is_first_chat_permisson"    //是否首次进入对话界面
        const val           KEYBOARD_HEIGHT           = "keyboard_height"              //键盘高度
        const val           IS_JIGUANG_LOGIN          = "IsJiGuangLogin"               //极光登录状态
        const val           SHOW_TEST_CONSENT         =  "showtestconsent"             // 是否显示检查知情同意
        const val           JPTAGS                    = "JPTags"                       //保存的极光tags

        const val ROBOT_POSITION = "Robot_Position"//聊天机器人位置坐标
        const val            IS_FIRST_LOGIN           = "IsFirstLogin"                //是否是首次登陆
    }

}
