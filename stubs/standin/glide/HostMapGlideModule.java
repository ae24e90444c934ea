// Stand-in wiring (not app code, not a Glide class): Glide fetches its URLs through OkHttp with the
// OkGo stand-in's host map (com.lzy.okgo.HostMapInterceptor, the system property "poster.hosts"),
// so the pictures Glide loads from the app's hosts (a template's preview on the poster editor's
// canvas, list thumbnails) come from the stand-in server, as OkGo's downloads do. Without the
// property the URLs go where they say. The manifest registers it as a GlideModule.
package standin.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.lzy.okgo.HostMapInterceptor;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class HostMapGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(HostMapInterceptor.install(new OkHttpClient())));
    }
}
