/*
 * Told which url's image could not be fetched or decoded.
 */
package app.sdk.base.common.image.callback;

public interface ImageLoadCallback {
    void onLoadError(String url);
}
