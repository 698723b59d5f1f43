/*
 * Receives the map screenshot requested by snapshot: a non-null bitmap goes first to the optional
 * bitmap callback, then is saved to the target file through the controller.
 */
package app.map;

import android.graphics.Bitmap;

import com.amap.api.maps.AMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.io.File;

public final class ScreenshotCallback implements AMap.OnMapScreenShotListener {
    final Function0<Unit> complete;
    final Function1<Bitmap, Unit> onBitmap;
    final MapOverlayController controller;
    final File file;

    ScreenshotCallback(Function0<Unit> complete, Function1<? super Bitmap, Unit> cb, MapOverlayController controller, File file) {
        this.complete = complete;
        this.onBitmap = (Function1<Bitmap, Unit>) cb;
        this.controller = controller;
        this.file = file;
    }

    @Override
    public void onMapScreenShot(Bitmap bm) {
        Function1<Bitmap, Unit> function1;
        if (bm != null) {
            if (!(this.onBitmap == null || (function1 = this.onBitmap) == null)) {
                function1.invoke(bm);
            }
            this.controller.saveBitmap(bm, this.file);
        }
        // Runs whether or not a bitmap arrived, so complete fires once for each screenshot
        // delivered to this method.
        this.complete.invoke();
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap, int status) {
    }
}
