package app.base

import app.repo.net.AgsNet
import app.resources2.UserSession
import backend.AgsBackend
import kotlinx.coroutines.runBlocking

/** Points AgsNet at the backend replacement and signs a new account in on it, as the login screen leaves it. */
fun signIn(backend: AgsBackend, phone: String, password: String, name: String) = runBlocking {
    AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
    AgsNet.updateDroneLock(phone, 2)
    // The code is read from the backend; !! fails here if none was issued for the phone.
    AgsNet.registerByPhone(phone, password, backend.smsCode(phone, 2)!!, name)
    // !! fails here if the login gave no user.
    UserSession.INSTANCE.user = AgsNet.loginWithPassword(phone, password).first!!
    AgsNet.updateUser(UserSession.INSTANCE.user)
}
