/*
 * Fills a round rect or an oval with a bitmap through a BitmapShader whose local matrix maps
 * bitmap pixels onto drawableRect. updateBounds recomputes that rect and matrix; it runs at
 * construction and on every bounds change, so a change to scaleType only takes effect at the next
 * bounds change or an explicit updateBounds call. State-dependent border and mask colours are
 * resolved into their paints in onStateChange, and draw paints bitmap, mask and border in that
 * order each pass.
 */
package sdk.core.base.common.drawable;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView.ScaleType;

/**
 * Draws a bitmap fitted into its bounds by scaleType, with rounded corners (or as an oval), an
 * outer border and a mask colour over it.
 */
public class RoundRectDrawable extends Drawable {

    public final Bitmap bitmap;
    public final int bitmapWidth;
    public final int bitmapHeight;
    /**
     * CLAMP tile modes repeat the edge pixels wherever the shape reaches past the mapped bitmap.
     */
    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Matrix shaderMatrix = new Matrix();
    /**
     * Stays empty until the first bounds change, which makes updateBounds fit into the bitmap's
     * own size.
     */
    public final RectF boundsRect = new RectF();
    /**
     * Where the bitmap is drawn; realDrawWidth and realDrawHeight are its size.
     */
    public final RectF drawableRect = new RectF();
    public float realDrawWidth;
    public float realDrawHeight;

    public ScaleType scaleType = ScaleType.FIT_CENTER;
    public float cornerRadius = 0;
    public boolean oval = false;
    public float outerBorderWidth = 0;
    public final Paint outerBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Colour lists default to opaque black for the border and fully transparent for the mask.
     * onStateChange also uses these as its fallbacks.
     */
    public ColorStateList outerBorderColors = ColorStateList.valueOf(0xFF000000);
    public ColorStateList maskOverColors = ColorStateList.valueOf(0x00000000);
    public final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundRectDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        outerBorderPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setStyle(Paint.Style.FILL);
        updateBounds();
    }

    /**
     * null and RoundRectDrawable come back unchanged. A LayerDrawable has each layer wrapped in
     * place, recursively, and the same object is returned. A BitmapDrawable reuses its bitmap.
     * Anything else is rendered into an ARGB_8888 bitmap at its intrinsic size, clamped to at
     * least 1; a drawable with intrinsic size -1 becomes 1x1. setBounds here changes the source
     * drawable's bounds.
     */
    public static Drawable wrap(Drawable drawable) {
        if (drawable == null || drawable instanceof RoundRectDrawable) {
            return drawable;
        }
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;
            for (int i = 0; i < layers.getNumberOfLayers(); i++) {
                layers.setDrawable(i, wrap(layers.getDrawable(i)));
            }
            return layers;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return new RoundRectDrawable(((BitmapDrawable) drawable).getBitmap());
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new RoundRectDrawable(bitmap);
    }

    public static RoundRectDrawable wrap(Bitmap bitmap) {
        return bitmap == null ? null : new RoundRectDrawable(bitmap);
    }

    /**
     * Fits the bitmap into the bounds by scaleType (into its own size while the bounds are empty)
     * and sets drawableRect and the shader matrix to match.
     */
    public void updateBounds() {
        RectF bitmapRect = new RectF(0, 0, bitmapWidth, bitmapHeight);
        // Falling back to the bitmap rect keeps drawableRect and the matrix usable before any
        // bounds are set.
        RectF target = boundsRect.isEmpty() ? bitmapRect : boundsRect;
        shaderMatrix.reset();
        switch (scaleType) {
            case CENTER:
                drawableRect.set(bitmapRect);
                // CENTER draws unscaled, centred and clipped to the target. A 100x100 bitmap in
                // 60x60 bounds at the origin is offset by -20,-20 to (-20,-20,80,80), and the
                // intersection leaves (0,0,60,60).
                drawableRect.offset(target.centerX() - bitmapRect.centerX(), target.centerY() - bitmapRect.centerY());
                drawableRect.intersect(target);
                shaderMatrix.setTranslate(target.centerX() - bitmapRect.centerX(), target.centerY() - bitmapRect.centerY());
                break;
            case CENTER_CROP:
                drawableRect.set(target);
                // The larger ratio makes both sides cover the target, and the overflow falls
                // outside drawableRect. A 200x100 bitmap into 100x100 gets scale max(0.5,1)=1 and
                // a translate of -50,0, showing the middle 100 columns.
                float scale = Math.max(target.width() / bitmapWidth, target.height() / bitmapHeight);
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate(target.centerX() - bitmapWidth * scale / 2f,
                        target.centerY() - bitmapHeight * scale / 2f);
                break;
            case CENTER_INSIDE:
                // Capping at 1 means CENTER_INSIDE never enlarges. A 50x50 bitmap in 100x200
                // bounds stays 50x50 at (25,75,75,125).
                float insideScale = Math.min(1f, Math.min(target.width() / bitmapWidth, target.height() / bitmapHeight));
                float width = bitmapWidth * insideScale;
                float height = bitmapHeight * insideScale;
                drawableRect.set(target.centerX() - width / 2f, target.centerY() - height / 2f,
                        target.centerX() + width / 2f, target.centerY() + height / 2f);
                shaderMatrix.setRectToRect(bitmapRect, drawableRect, Matrix.ScaleToFit.FILL);
                break;
            case FIT_START:
            case FIT_END:
            case FIT_XY:
            case MATRIX:
            case FIT_CENTER:
            default:
                // FIT_XY, MATRIX and any other type get FILL and stretch to the target. mapRect
                // then gives drawableRect as the bitmap rect under the same matrix.
                Matrix.ScaleToFit fit = scaleType == ScaleType.FIT_START ? Matrix.ScaleToFit.START
                        : scaleType == ScaleType.FIT_END ? Matrix.ScaleToFit.END
                        : scaleType == ScaleType.FIT_CENTER ? Matrix.ScaleToFit.CENTER : Matrix.ScaleToFit.FILL;
                shaderMatrix.setRectToRect(bitmapRect, target, fit);
                shaderMatrix.mapRect(drawableRect, bitmapRect);
                break;
        }
        realDrawWidth = drawableRect.width();
        realDrawHeight = drawableRect.height();
        // The shader set in the constructor is the one updated here, so the image follows
        // drawableRect.
        bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        boundsRect.set(bounds);
        updateBounds();
    }

    @Override
    public void draw(Canvas canvas) {
        // Insetting by half the border width keeps a stroke of that width, centred on borderRect,
        // inside drawableRect.
        RectF borderRect = new RectF(drawableRect);
        borderRect.inset(outerBorderWidth / 2f, outerBorderWidth / 2f);
        if (oval) {
            canvas.drawOval(drawableRect, bitmapPaint);
            canvas.drawOval(drawableRect, maskPaint);
            if (outerBorderWidth > 0) {
                canvas.drawOval(borderRect, outerBorderPaint);
            }
        } else {
            canvas.drawRoundRect(drawableRect, cornerRadius, cornerRadius, bitmapPaint);
            canvas.drawRoundRect(drawableRect, cornerRadius, cornerRadius, maskPaint);
            if (outerBorderWidth > 0) {
                canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, outerBorderPaint);
            }
        }
    }

    @Override
    public boolean isStateful() {
        // Only colour lists that vary by state make the drawable stateful; otherwise onStateChange
        // has nothing to resolve.
        return outerBorderColors.isStateful() || maskOverColors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        int borderColor = outerBorderColors.getColorForState(state, 0xFF000000);
        int maskColor = maskOverColors.getColorForState(state, 0);
        // Returns true only when a paint colour actually changed, which is what asks the framework
        // to redraw.
        boolean changed = borderColor != outerBorderPaint.getColor() || maskColor != maskPaint.getColor();
        outerBorderPaint.setColor(borderColor);
        maskPaint.setColor(maskColor);
        return changed;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter reach only the bitmap paint, leaving mask and border as they
        // are.
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reported translucent: rounded corners and ovals leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is the bitmap's pixel size, with no density scaling.
        return bitmapWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmapHeight;
    }
}
