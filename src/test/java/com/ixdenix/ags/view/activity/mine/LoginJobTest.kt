/*
 * Exercises the account screens under Robolectric against a local AgsBackend. start registers one
 * email account through AgsNet. Each test types into fields, clicks views and waits on a toast, a
 * finishing screen or a newly shown view. It then checks the outcome by logging in again through
 * AgsNet, or by reading UserSession and ConfigStore. Codes for the verification steps come
 * straight from backend.smsCode, and stop clears both UserSession's and AgsNet's user so no test
 * sees another's login.
 */
package com.ixdenix.ags.view.activity.mine

import app.base.waitUntil
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.repo.net.AgsNet
import app.resources2.UserSession
import backend.AgsBackend
import com.ixdenix.ags.R
import com.ixdenix.ags.model.AddUserInfo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import android.graphics.Bitmap
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The account jobs through the login screen and its fragments, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class LoginJobTest {
    private lateinit var backend: AgsBackend

    @Before
    fun start() = runBlocking {
        backend = AgsBackend.start(0)
        AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
        // Follows the same registration path as the phone accounts. This call must return null,
        // and then smsCode for the account and 2 supplies the code registerByEmail needs. The
        // account is not logged in afterwards, so tests start logged out.
        assertNull(AgsNet.updateDroneLock("li@farm.example", 2))
        assertNull(AgsNet.registerByEmail("li@farm.example", "secret123", backend.smsCode("li@farm.example", 2)!!, "Li").second)
    }

    @After
    fun stop() {
        // Both users are cleared because several tests set one or the other.
        UserSession.INSTANCE.user = null
        AgsNet.updateUser(null)
        backend.stop()
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * Fails unless the view is enabled and performClick returns true, so clicking a disabled
     * button or one with no listener does not pass silently.
     */
    private fun Activity.click(id: Int) = findViewById<android.view.View>(id).let { assertTrue(it.isEnabled && it.performClick()) }

    /**
     * The type extra is put even when null; every test here uses the default.
     */
    private fun open(type: String? = null) =
        Robolectric.buildActivity(LoginActivity::class.java, Intent().putExtra("type", type)).setup().get()

    @Test
    fun passwordLoginRefusesAWrongPasswordThenLogsIn() {
        val login = open()
        login.type(R.id.phone, "li@farm.example")
        login.type(R.id.password, "wrong1234")
        login.click(R.id.login)
        // The refusal arrives as a toast after the request. The screen stays open and no one is
        // logged in.
        waitUntil { ShadowToast.getTextOfLatestToast() == "wrong phone or password" }
        assertFalse(login.isFinishing)
        assertNull(UserSession.INSTANCE.user)

        login.type(R.id.password, "secret123")
        login.click(R.id.login)
        // A successful login finishes the screen, fills UserSession and stores the account in
        // ConfigStore as its phone.
        waitUntil { login.isFinishing }
        assertEquals("Li", UserSession.INSTANCE.user!!.userName)
        assertEquals("li@farm.example", config.ConfigStore(login).phone)
    }

    @Test
    fun smsLoginOfAnEmployeeAsksForAPasswordFirst() {
        runBlocking {
            // Adds the employee while logged in as the owner, then clears AgsNet's user so the
            // login screen starts logged out.
            AgsNet.updateUser(AgsNet.loginWithPassword("li@farm.example", "secret123").first!!)
            assertNull(AgsNet.addUser(AddUserInfo("13900000002", "Wang", 1)))
            AgsNet.updateUser(null)
        }
        val login = open()
        login.click(R.id.change_mode)
        // change_mode switches to code login, and idling applies the switch before the fields are
        // used.
        shadowOf(Looper.getMainLooper()).idle()
        login.type(R.id.phone, "13900000002")
        login.click(R.id.get_code)
        // The code is issued after the click, so the test waits until the backend holds one for
        // this number and 1.
        waitUntil { backend.smsCode("13900000002", 1) != null }
        login.type(R.id.code, backend.smsCode("13900000002", 1)!!)
        login.click(R.id.login)
        // no password yet: the new-password screen, which Back cannot leave
        waitUntil { login.findViewById<TextView>(R.id.btn_confirm) != null }
        // A code login for an account with no password fills the session and then shows the
        // new-password screen, which Back must not close.
        assertEquals("Wang", UserSession.INSTANCE.user!!.userName)
        login.onBackPressed()
        assertFalse(login.isFinishing)
        login.type(R.id.new_password, "wang12345")
        login.type(R.id.confirm_password, "wang12345")
        login.click(R.id.btn_confirm)
        waitUntil { login.isFinishing }
        // The new password works on a fresh password login.
        assertEquals("Wang", runBlocking { AgsNet.loginWithPassword("13900000002", "wang12345") }.first!!.userName)
    }

    @Test
    fun registerLogsTheNewAccountIn() {
        val login = open()
        login.click(R.id.registerText)
        shadowOf(Looper.getMainLooper()).idle()
        login.type(R.id.phone, "zhao@farm.example")
        login.click(R.id.get_code)
        // Waits both for the code and for get_code to become disabled while its countdown runs.
        waitUntil { backend.smsCode("zhao@farm.example", 2) != null && !login.findViewById<TextView>(R.id.get_code).isEnabled }
        // an email account may ask for a new code once the countdown ends
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61))
        // Advancing the main looper's clock by 61 seconds runs the countdown out, and the button
        // is enabled again.
        assertTrue(login.findViewById<TextView>(R.id.get_code).isEnabled)
        login.type(R.id.code, backend.smsCode("zhao@farm.example", 2)!!)
        login.type(R.id.name, "Zhao")
        login.type(R.id.password, "zhao12345")
        login.type(R.id.confirm_password, "zhao12345")
        // With every field filled, register stays disabled until the agreement box is checked.
        assertFalse(login.findViewById<TextView>(R.id.register).isEnabled)
        login.findViewById<CheckBox>(R.id.agreeCheckBox).isChecked = true
        login.click(R.id.register)
        waitUntil { login.isFinishing }
        // Registering logs the new account in, and its password works afterwards.
        assertEquals("Zhao", UserSession.INSTANCE.user!!.userName)
        assertEquals("Zhao", runBlocking { AgsNet.loginWithPassword("zhao@farm.example", "zhao12345") }.first!!.userName)
    }

    @Test
    fun resetPasswordWithAnSmsCode() {
        // The saved phone pre-fills the forgot-password form.
        config.ConfigStore(org.robolectric.RuntimeEnvironment.getApplication()).savePhone("li@farm.example")
        val login = open()
        login.click(R.id.forgot_password)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("li@farm.example", login.findViewById<EditText>(R.id.phone).text.toString())
        login.click(R.id.get_code)
        // Reset codes are looked up with 3.
        waitUntil { backend.smsCode("li@farm.example", 3) != null }
        login.type(R.id.code, backend.smsCode("li@farm.example", 3)!!)
        login.type(R.id.new_password, "fresh1234")
        login.type(R.id.confirm_password, "fresh4321")
        login.click(R.id.confirm)
        // The mismatch is caught without waiting on any request, so the toast is checked right
        // after the click.
        assertEquals(login.getString(R.string.password_not_same), ShadowToast.getTextOfLatestToast())
        login.type(R.id.confirm_password, "fresh1234")
        login.click(R.id.confirm)
        waitUntil { login.isFinishing }
        // A successful reset finishes with RESULT_OK, and the new password logs in.
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertEquals("Li", runBlocking { AgsNet.loginWithPassword("li@farm.example", "fresh1234") }.first!!.userName)
    }

    @Test
    fun changePasswordChecksTheOldOne() {
        // AgsNet is given the logged-in user before the screen opens.
        runBlocking { AgsNet.updateUser(AgsNet.loginWithPassword("li@farm.example", "secret123").first!!) }
        val screen = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        screen.type(R.id.old_password, "guess1234")
        screen.type(R.id.new_password, "better123")
        screen.type(R.id.confirm_password, "better123")
        screen.click(R.id.btnSubmitPwd)
        // A wrong old password is refused with a toast, and the screen stays open.
        waitUntil { ShadowToast.getTextOfLatestToast() == "wrong old password" }
        assertFalse(screen.isFinishing)
        screen.type(R.id.old_password, "secret123")
        screen.click(R.id.btnSubmitPwd)
        waitUntil { screen.isFinishing }
        assertEquals("Li", runBlocking { AgsNet.loginWithPassword("li@farm.example", "better123") }.first!!.userName)
    }

    /**
     * NATIVE graphics mode lets Bitmap.compress write a real image file for the photo steps.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun personInfoShowsTheUserAndEditsPhoneAndPhoto() {
        // The user is placed in both UserSession and AgsNet before the screen is built.
        runBlocking {
            val me = AgsNet.loginWithPassword("li@farm.example", "secret123").first!!
            UserSession.INSTANCE.user = me
            AgsNet.updateUser(me)
        }
        val controller = Robolectric.buildActivity(PersonInfoActivity::class.java).setup()
        val info = controller.get()
        assertEquals("Li", info.findViewById<TextView>(R.id.txt_userName).text.toString())
        // A fresh account shows as not verified.
        assertEquals("Not verified", info.findViewById<TextView>(R.id.person_PersonrealName).text.toString())

        // The phone row opens the contact-number screen, which is then built from the captured
        // intent.
        info.click(R.id.person_tv_registeredMobilePhone)
        val next = shadowOf(info).nextStartedActivity
        assertEquals(ContactPhoneNumActivity::class.java.name, next.component!!.className)
        val phone = Robolectric.buildActivity(ContactPhoneNumActivity::class.java, next).setup().get()
        phone.type(R.id.phone, "13700000003")
        phone.click(R.id.btn_save)
        waitUntil { phone.isFinishing }
        // Puts the info screen through a return so it shows the saved number. A fresh login
        // confirms the server has it too and is put back into AgsNet.
        controller.pause().stop().restart().start().resume()
        assertEquals("13700000003", info.findViewById<TextView>(R.id.txt_phone).text.toString())
        val again = runBlocking { AgsNet.loginWithPassword("li@farm.example", "secret123") }.first!!
        AgsNet.updateUser(again)
        assertEquals("13700000003", again.concatPhone)

        // a new photo: picked, compressed to a JPEG, uploaded, made the user's
        val photo = java.io.File(info.cacheDir, "me.png")
        // Writes a 64 by 64 PNG to the cache directory; it is what the picker returns below.
        photo.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        info.click(R.id.header)
        val pick = shadowOf(info).nextStartedActivityForResult
        // The picker's result is delivered by hand, with the file's Uri as data.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(photo)))
        // Waits until the session's head URL points at the backend's files path, which happens
        // only after the upload and the user update.
        waitUntil { UserSession.INSTANCE.user!!.userHeadUrl.startsWith("http://127.0.0.1:${backend.port}/files/") }
        val uploaded = java.net.URL(UserSession.INSTANCE.user!!.userHeadUrl).readBytes()
        // The bytes served at that URL are checked at their start. The assertion below requires
        // ConfigStore to hold the same URL, so the change is saved locally too.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), uploaded.take(2))
        assertEquals(UserSession.INSTANCE.user!!.userHeadUrl, config.ConfigStore(info).user!!.userHeadUrl)

        // the identity: a name, an ID number and three photos, sent for review
        info.click(R.id.person_lineUserIdentity)
        // The identity screen is built from the intent the info screen started.
        val identity = Robolectric.buildActivity(AuthenticationActivity::class.java, shadowOf(info).nextStartedActivity).setup().get()
        identity.type(R.id.name, "Li")
        identity.type(R.id.id_card, "110105199001011232")
        // Each of the three photo slots starts its own pick and receives the same file.
        for (slot in listOf(R.id.layoutFront, R.id.layoutBack, R.id.layoutHold)) {
            identity.click(slot)
            val picked = shadowOf(identity).nextStartedActivityForResult
            shadowOf(identity).receiveResult(picked.intent, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(photo)))
        }
        // Submit may not be enabled right after the picks, so the test waits for it.
        waitUntil { identity.findViewById<android.view.View>(R.id.btnSubmit).isEnabled }
        identity.click(R.id.btnSubmit)
        waitUntil { identity.isFinishing }
        // After the submission, a new login reports personStatus 2.
        assertEquals(2, runBlocking { AgsNet.loginWithPassword("li@farm.example", "secret123") }.first!!.personStatus)
    }

    @Test
    fun changeAccountMovesTheLoginToANewPhone() {
        runBlocking {
            assertNull(AgsNet.updateDroneLock("13800000005", 2))
            // Registers and logs in a phone account, which this screen needs in order to move a
            // phone login.
            val me = AgsNet.registerByPhone("13800000005", "zhou12345", backend.smsCode("13800000005", 2)!!, "Zhou").first!!
            UserSession.INSTANCE.user = me
            AgsNet.updateUser(me)
        }
        val screen = Robolectric.buildActivity(ChangeAccountActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // First step: the current number is confirmed with a code looked up with 6.
        screen.type(R.id.phone_num, "13800000005")
        screen.click(R.id.send_code)
        waitUntil { backend.smsCode("13800000005", 6) != null }
        screen.type(R.id.code, backend.smsCode("13800000005", 6)!!)
        screen.click(R.id.next)
        // confirm exists only in the second step, reached once the first code is accepted.
        waitUntil { screen.findViewById<TextView>(R.id.confirm) != null }
        screen.type(R.id.phone_num, "13800000006")
        screen.click(R.id.send_code)
        // Second step: the new number gets a code looked up with 7.
        waitUntil { backend.smsCode("13800000006", 7) != null }
        screen.type(R.id.code, backend.smsCode("13800000006", 7)!!)
        screen.click(R.id.confirm)
        // Success updates the session's phone, and the old password then logs in with the new
        // number.
        waitUntil { UserSession.INSTANCE.user!!.concatPhone == "13800000006" }
        assertEquals("Zhou", runBlocking { AgsNet.loginWithPassword("13800000006", "zhou12345") }.first!!.userName)
    }
}
