/*
 * The backend, drone and tile servers start on port 0, and their real port or address is read back
 * afterwards. Each address is then written where the app reads it: AgsNet.baseUrl for the backend,
 * a system property for the serial address, the tile server's shared preferences, and
 * SettingsConfig for the camera network. All of this happens before the launcher activity is
 * built. The USB controller and the granted permissions come from Robolectric shadows. After
 * setup, the visible texts are printed and the decor view is drawn into a bitmap.
 */
package start

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.base.waitUntil
import app.map.TileServer
import app.repo.net.AgsNet
import backend.AgsBackend
import com.ixdenix.api.usbserial.driver.UsbSerialPort
import com.selrevio.imagetransmission.config.SettingsConfig
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import standin.CameraStandIn
import standin.DroneStandIn
import tiles.PlaceholderTileServer

/**
 * The start (the README's start command): the backend replacement, the drone stand-in, the tile
 * server and the camera stand-in on loopback, the settings pointed at them, the drone's controller
 * plugged in, then the manifest's launcher activity under Robolectric. Prints what the screen
 * shows and saves it to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRunner {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val backend = AgsBackend.start(0)
        val drone = DroneStandIn.start(0)
        val tiles = PlaceholderTileServer.start(0)
        CameraStandIn("127.0.0").start()
        AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
        System.setProperty(UsbSerialPort.ADDRESS_PROPERTY, drone.address)
        app.getSharedPreferences(TileServer.PREFS, Context.MODE_PRIVATE).edit().putString(TileServer.KEY, tiles.url()).commit()
        SettingsConfig.setCameraNetwork(app, "127.0.0")
        // Shadow.newInstanceOf makes a UsbDevice without calling its constructor. mName is then
        // set by reflection because getDeviceName returns it, and the true passed to
        // addOrUpdateUsbDevice lists the device with permission already granted.
        val controller = Shadow.newInstanceOf(UsbDevice::class.java)
        ReflectionHelpers.setField(controller, "mName", "/dev/bus/usb/001/002")
        shadowOf(app.getSystemService(Context.USB_SERVICE) as UsbManager).addOrUpdateUsbDevice(controller, true)
        // Grants every permission the manifest requests. The !! fails when the manifest requests
        // none, because requestedPermissions is then null.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)

        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName) ?: error("no launcher activity in the manifest")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launcher.component!!.className) as Class<android.app.Activity>
        // setup() takes the activity through create, start, post-create, resume and visible.
        val screen = Robolectric.buildActivity(cls, launcher).setup().get()
        waitUntil { true }
        val root = screen.window.decorView
        println("${cls.simpleName} on ${AgsNet.serverUrl}, drone ${drone.address}, tiles ${tiles.url()}, camera 127.0.0.25:8554")
        println(texts(root).joinToString(" | "))
        // coerceAtLeast(1) keeps createBitmap from throwing when the decor view has not been laid
        // out and measures 0 by 0.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory of the test run, and the target folder
        // must already exist, since a file output stream does not create folders.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/start.png")
    }

    /**
     * Collects the non-blank texts of visible TextViews, depth first in child order. A hidden
     * ViewGroup hides all of its children, and views that are neither a TextView nor a ViewGroup
     * add nothing. Buttons and EditTexts are TextViews, so their text counts too.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
