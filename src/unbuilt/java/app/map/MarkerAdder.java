/*
 * Callback that, given a style object, creates a map symbol from the stored SymbolOptions through
 * the controller's SymbolManager. It passes the stored index to the symbol's throw_ as a float and
 * records the symbol in the controller's markers map under its key. invoke adapts it to the
 * generic one-argument function interface by casting its argument to h_2 and returning Unit.
 */
package app.map;

import com.mapbox.mapboxsdk.maps.h_2;

import java.util.Map;

import l8.Symbol;
import l8.SymbolManager;
import l8.SymbolOptions;

import org.jetbrains.annotations.NotNull;

import ua.Function1;

import va.Intrinsics;
import va.Lambda;

import ja.Unit;

final class MarkerAdder extends Lambda implements Function1 {
    final MapViewController mapViewController;
    final SymbolOptions options;
    final int index;
    final String key;

    MarkerAdder(MapViewController mapViewController, SymbolOptions options, int index, String key) {
        super(1);
        this.mapViewController = mapViewController;
        this.options = options;
        this.index = index;
        this.key = key;
    }

    public final void addMarker(@NotNull h_2 style) {
        Intrinsics.else_(style, "it");
        SymbolManager symbolManager = MapViewController.getSymbolManager(mapViewController);
        if (symbolManager == null) {
            Intrinsics.static_("symbolManager");
            symbolManager = null;
        }
        Symbol mark = (Symbol) symbolManager.create(this.options);
        mark.throw_((float) this.index);
        // Map.put replaces any symbol stored earlier under the same key.
        mapViewController.getMarkers().put(this.key, mark);
    }

    @Override
    public Object invoke(Object o) {
        this.addMarker((h_2)o);
        return Unit.INSTANCE;
    }
}
