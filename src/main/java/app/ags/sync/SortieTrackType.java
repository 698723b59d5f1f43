/*
 * Gson type token for a list of strings, used to parse sortie tracks.
 */
package app.ags.sync;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class SortieTrackType extends TypeToken<List<? extends String>> {

    SortieTrackType() {}
}
