/*
 * Keeps one process-wide Account in memory, backed by a JSON string in the private "account"
 * preferences file. getAccount loads from preferences on first use, setAccount writes through on
 * every change, and clearAccount wipes both the memory copy and the whole preferences file.
 */
package com.bokecc.basic.utils

import android.content.Context
import android.text.TextUtils
import com.bokecc.dance.app.GlobalApplication
import com.ixdatia.datasdk.model.Account

/**
 * 账号信息管理器
 */
class AccountSingleton {
    private var account: Account? = null

    //获取单例，保证全局只有一个AccountSingleton实例
    companion object {
        private var prefName = "account"
        private var prefKey = "base64_account"

        private val singleton: AccountSingleton by lazy {
            AccountSingleton()
        }

        @JvmStatic
        fun getInstance(): AccountSingleton {
            return singleton
        }
    }

    /**
     * Returns null unless the held account has a non-empty id; when loadAccount finds nothing
     * stored it holds an empty Account, so this still returns null but later calls skip the
     * reload.
     */
    fun getAccount(): Account? {
        if (null == account) {
            loadAccount()
        }

        return if (!TextUtils.isEmpty(account?.id)) {
            account as Account
        } else {
            null
        }
    }

    /**
     * Passing null also clears the stored copy; apply() writes in the background, and the field is
     * set first, so the new value is visible at once.
     */
    fun setAccount(account: Account?) {
        this.account = account
        if (account == null) {
            clearAccount()
            return
        }
        try {
            val sharedPreferences = GlobalApplication.getAppContext().getSharedPreferences(prefName, Context.MODE_PRIVATE)
            val edit = sharedPreferences.edit()
            edit.putString(prefKey, Account.toJsonString(account))
            edit.apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun clearAccount() {
        account = null
        try {
            val sharedPreferences = GlobalApplication.getAppContext().getSharedPreferences(prefName, Context.MODE_PRIVATE)
            val edit = sharedPreferences.edit()
            edit.clear()
            edit.apply()
        } catch (e: Exception) {
        }
    }

    /**
     * When the stored JSON fails to parse, the field is left as it was, so if it was null the next
     * getAccount call tries to load again.
     */
    private fun loadAccount() {
        val okdpGson = GlobalApplication.getAppContext().getSharedPreferences(prefName, Context.MODE_PRIVATE)
        val json = okdpGson.getString(prefKey, "")
        if (TextUtils.isEmpty(json)) {
            this.account = Account()
            return
        }
        var account: Account? = null
        try {
            account = Account.fromJson(json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // 解析失败时保留原有账号
        if (account == null) {
            return
        }
        this.account = account
    }
}
