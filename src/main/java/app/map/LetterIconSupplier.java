package app.map;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Draws the pin icon of a text label in its colour, for the icon cache of drawLabel. */
final class LetterIconSupplier extends Lambda<BitmapDescriptor> implements Function0<BitmapDescriptor> {
    final MapOverlayController controller;
    final String letter;
    final int color;

    LetterIconSupplier(MapOverlayController controller, String letter, int color) {
        super(0);
        this.controller = controller;
        this.letter = letter;
        this.color = color;
    }

    @Override
    public final BitmapDescriptor invoke() {
        return BitmapDescriptorFactory.fromBitmap(this.controller.createMarkerBitmap(this.letter, this.color));
    }
}
