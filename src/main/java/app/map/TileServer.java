package app.map;

import android.content.Context;

/**
 * The tile servers' address is a setting: "tile_server" in the "map" preferences (for example
 * http://127.0.0.1:8765) takes the place of the scheme, host and port of the fixed tile URLs, whose
 * path and query stay. Unset, the URLs are used as written.
 */
public final class TileServer {
    public static final String PREFS = "map";
    public static final String KEY = "tile_server";

    private TileServer() {
    }

    public static String resolve(Context context, String url) {
        String server = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        if (server == null || server.isEmpty()) return url;
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return server + (path < 0 ? "" : url.substring(path));
    }
}
