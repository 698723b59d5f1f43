package config

import android.content.Context
import com.google.gson.Gson
import com.ixdenix.ags.model.UserInfo

/**
 * The settings kept across restarts: the signed-in user (with its token), the last login phone
 * and the chosen team.
 */
class ConfigStore(context: Context) {
    /**
     * apply() writes the file in the background but updates the in-memory values at once, so a
     * read right after a save sees the new value.
     */
    private val prefs = context.getSharedPreferences("ags_config", Context.MODE_PRIVATE)

    /** The user saved at the last login, or null when logged out. */
    val user: UserInfo?
        get() = prefs.getString(KEY_USER, null)?.let { Gson().fromJson(it, UserInfo::class.java) }

    /**
     * Empty rather than null when no phone was saved.
     */
    val phone: String
        get() = prefs.getString(KEY_PHONE, null) ?: ""

    /** The login account is the phone number. */
    val account: String
        get() = phone

    /**
     * 0 when no team has been chosen yet.
     */
    val groupId: Long
        get() = prefs.getLong(KEY_GROUP, 0L)

    fun saveUser(info: UserInfo?) {
        // A null user is put as null, which removes the key, so user reads null again.
        prefs.edit().putString(KEY_USER, info?.let { Gson().toJson(it) }).apply()
    }

    /**
     * Same as saveUser.
     */
    fun save(info: UserInfo) = saveUser(info)

    /**
     * Same as saveUser.
     */
    fun saveUserInfo(info: UserInfo) = saveUser(info)

    /** Logout passes null: the saved user is replaced by it. */
    fun clear(info: UserInfo?) = saveUser(info)

    fun savePhone(phone: String?) {
        prefs.edit().putString(KEY_PHONE, phone).apply()
    }

    fun saveId(groupId: Long) {
        prefs.edit().putLong(KEY_GROUP, groupId).apply()
    }

    private companion object {
        const val KEY_USER = "user"
        const val KEY_PHONE = "phone"
        const val KEY_GROUP = "group_id"
    }
}
