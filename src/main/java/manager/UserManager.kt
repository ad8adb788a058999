/*
 * Keeps the user as one Gson JSON string under the key user, with a separate vip flag, in private
 * preferences. Every getter re-reads and parses that JSON, so with no saved user each getter
 * returns null.
 */
package manager

import android.content.Context
import com.google.gson.Gson
import com.seltalia.bcurd.MintsApplication
import com.seltalia.bcurd.mvp.model.UserBean

/**
 * The signed-in user, kept in the app's preferences. A device login gives a token; a user counts as
 * logged in once the account has a mobile number or a WeChat openid.
 */
class UserManager private constructor() {
    /**
     * The preferences are fetched again on each access rather than held.
     */
    private val prefs get() = MintsApplication.getContext().getSharedPreferences("user", Context.MODE_PRIVATE)

    fun saveUser(user: UserBean) {
        // The vip flag is fixed at save time: forever, or an expireTime later than now in
        // milliseconds. A plan expiring 1000 ms ago saves false, and a flag saved as true does not
        // lapse on its own.
        prefs.edit().putString("user", Gson().toJson(user))
            .putBoolean("vip", user.isForever || user.expireTime > System.currentTimeMillis()).apply()
    }

    fun getUser(): UserBean? = prefs.getString("user", null)?.let { Gson().fromJson(it, UserBean::class.java) }

    fun isVip(): Boolean = prefs.getBoolean("vip", false)

    fun setVip(vip: Boolean) = prefs.edit().putBoolean("vip", vip).apply()

    fun isLoggedIn(): Boolean = !getMobile().isNullOrEmpty() || !getWechatId().isNullOrEmpty()

    fun getToken(): String? = getUser()?.token

    fun getMobile(): String? = getUser()?.mobile

    fun getNickname(): String? = getUser()?.nickName

    /**
     * The account falls back to idcode when mobile is null or empty.
     */
    fun getAccount(): String? = getUser()?.let { if (it.mobile.isNullOrEmpty()) it.idcode else it.mobile }

    fun getAvatar(): String? = getUser()?.head

    /**
     * The nickname counts as a WeChat one only while openid is non-empty.
     */
    fun getWechatNickname(): String? = getUser()?.takeIf { !it.openid.isNullOrEmpty() }?.nickName

    fun getWechatId(): String? = getUser()?.openid

    fun getUserId(): String? = getUser()?.idcode

    /**
     * Clearing removes both the user and the vip flag.
     */
    fun logout() = prefs.edit().clear().apply()

    companion object {
        private val shared by lazy { UserManager() }

        fun getInstance(): UserManager = shared
    }
}
