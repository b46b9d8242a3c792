package app.sdk.base.common.image.ImageLoading;

import app.sdk.base.common.image.callback.ImageLoadCallback;
import sdk.core.base.common.thread.ThreadPool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader {

    /**
     * The loader keeps no state of its own, so one shared instance serves all views.
     */
    public static final ImageLoader instance = new ImageLoader();

    /**
     * Shows resId at once when it isn't 0, then fetches and decodes the url off the main thread and
     * shows the bitmap. On failure resId stays, or without one the name shows as text; the callback
     * hears of the failure either way.
     */
    public void load(Context context, final String url, final String name, final int resId,
                     final ImageView imageView, final TextView textView, final ImageLoadCallback callback) {
        if (resId != 0) {
            imageView.setImageResource(resId);
        }
        // A recycled row may be bound to another url before this one arrives.
        imageView.setTag(url);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // A bad url, an I/O error or undecodable data all leave bitmap null.
                    InputStream in = new URL(url).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception ignored) {
                }
                final Bitmap result = bitmap;
                // Views are touched only on the main thread, so the result is posted through the
                // main looper.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view's tag now names another url, so this result is dropped: no
                        // bitmap, no fallback, no callback.
                        if (!url.equals(imageView.getTag())) {
                            return;
                        }
                        if (result != null) {
                            imageView.setImageBitmap(result);
                            return;
                        }
                        // textView must be non-null whenever resId is 0 and the load fails.
                        // callback may be null.
                        if (resId == 0) {
                            textView.setText(name);
                            textView.setVisibility(View.VISIBLE);
                            imageView.setVisibility(View.GONE);
                        }
                        if (callback != null) {
                            callback.onLoadError(url);
                        }
                    }
                });
            }
        });
    }
}
