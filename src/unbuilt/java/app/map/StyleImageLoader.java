/*
 * Callback that makes a drawable resource available as a style image and returns the name it is
 * stored under, which is the resource id as a decimal string. It checks the style with this_
 * first. Only when that returns null does it decode the resource through the controller's map
 * view's resources and add the bitmap with do_.
 */
package app.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mapbox.mapboxsdk.maps.x_2;

import org.jetbrains.annotations.NotNull;

import ua.Function1;

import va.Intrinsics;
import va.Lambda;

final class StyleImageLoader extends Lambda<String> implements Function1<x_2, String> {
    final MapViewController mapViewController;
    final int resId;

    StyleImageLoader(int resId, MapViewController mapViewController) {
        super(1);
        this.resId = resId;
        this.mapViewController = mapViewController;
    }

    // Registers the drawable under its resource id once and returns that id as image name.
    @NotNull
    @Override
    public final String invoke(@NotNull x_2 style) {
        Intrinsics.else_(style, "it");
        final String imageName = String.valueOf(resId);
        if (style.this_(imageName) == null) {
            final Bitmap bm = BitmapFactory.decodeResource(MapViewController.getMapView(mapViewController).getResources(), resId);
            style.do_(imageName, bm);
        }
        return imageName;
    }
}
