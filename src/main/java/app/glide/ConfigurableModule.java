/*
 * Adds a GlideBuilder configure hook, empty by default, and reports itself enabled unless a
 * subclass overrides isEnabled.
 */
package app.glide;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

public abstract class ConfigurableModule extends BaseModule {

    public boolean isEnabled() {
        return true;
    }

    public void configure(Context context, GlideBuilder builder) {}
}
