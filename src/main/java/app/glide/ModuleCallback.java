/*
 * Deprecated callback pair: one hook registers loaders on a Glide registry, and the other receives
 * the GlideBuilder for resource setup.
 */
package app.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

@Deprecated
public interface ModuleCallback {

    void registerLoaders(Context context, Glide glide, Registry registry);

    void registerResources(Context context, GlideBuilder builder);
}
