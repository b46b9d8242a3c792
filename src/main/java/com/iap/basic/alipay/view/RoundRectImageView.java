/*
 * An image view that wraps its image, and optionally its background, in a RoundRectDrawable and
 * copies its own corner radius, border width and color, mask color, oval flag, scale type and
 * alpha into that drawable. The view's fields hold the style; the setters for these styles store
 * the field, call applyDrawable and updateBackgroundDrawable so the wrapped drawables mirror it,
 * then redraw. For every scale type except MATRIX the superclass is told FIT_XY, and the drawable
 * receives the requested type and lays the image out itself. XML attributes are read only in the
 * three-argument constructor.
 */
package com.iap.basic.alipay.view;

import sdk.core.base.common.drawable.RoundRectDrawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.iap.alipayplusclient.R;

/**
 * A RoundRectImageView is a instance of {@link ImageView}, which supports to round the image and draw a border for it.
 * You can specify the round corners radius or border width and round corners or border color.
 */
public class RoundRectImageView extends AppCompatImageView {


    /**
     * Ordered like the integer values of the android:scaleType attribute, because the constructor
     * indexes this array with that value; for example an attribute value of 3 selects FIT_CENTER.
     */
    public static final ScaleType[] scaleTypes = {
            ScaleType.MATRIX,
            ScaleType.FIT_XY,
            ScaleType.FIT_START,
            ScaleType.FIT_CENTER,
            ScaleType.FIT_END,
            ScaleType.CENTER,
            ScaleType.CENTER_CROP,
            ScaleType.CENTER_INSIDE
    };

    /**
     * The type callers asked for, which getScaleType returns; it can differ from what the
     * superclass holds. The one-argument constructor never sets it, so applyRoundRectStyle treats
     * null as FIT_CENTER.
     */
    public ScaleType scaleType;

    public float cornerRadius = 0;
    public float borderWidth = 0;

    public ColorStateList borderColors = ColorStateList.valueOf(0xFF000000);
    public ColorStateList maskOverColors = ColorStateList.valueOf(0x00000000);
    public boolean oval = false;
    public boolean mutateBackground = false;

    /**
     * Id of the current image resource, or 0 once an image came from a drawable, bitmap or failed
     * load; setImageResource compares against it to skip reloading the same id.
     */
    public int resourceId;
    /**
     * The wrapped image exactly as handed to the superclass; applyDrawable styles this object.
     */
    public Drawable drawable;
    /**
     * Wrapped and styled only while mutateBackground is true; otherwise the background passes
     * through unchanged.
     */
    public Drawable backgroundDrawable;

    public float letterBorderWidth = 0;
    public ColorStateList letterBorderColors = ColorStateList.valueOf(0x00000000);

    /**
     * Range 0 to 255, applied to the drawable only during applyRoundRectStyle, so setDrawableAlpha
     * alone does not change what is drawn.
     */
    public int drawableAlpha = 255;

    public RoundRectImageView(Context context) {
        super(context);
    }

    public RoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundRectImageView, defStyle, 0);

        // -1 means the attribute is absent; any other value is an index into scaleTypes.
        int index = array.getInt(R.styleable.RoundRectImageView_android_scaleType, -1);
        if (index >= 0) {
            setScaleType(scaleTypes[index]);
        } else {
            // default scaletype to FIT_CENTER
            setScaleType(ScaleType.FIT_CENTER);
        }

        // Absent dimensions come back as -1 and are clamped to 0 below, so a view without these
        // attributes draws no rounding and no border.
        cornerRadius = array.getDimensionPixelSize(R.styleable.RoundRectImageView_radius, -1);
        borderWidth = array.getDimensionPixelSize(R.styleable.RoundRectImageView_RoundRectWidth, -1);
        letterBorderWidth = array.getDimensionPixelSize(R.styleable.RoundRectImageView_letter_bord_width, -1);

        // validate the corner radius & border widths
        if (cornerRadius < 0) {
            cornerRadius = 0;
        }
        if (borderWidth < 0) {
            borderWidth = 0;
        }
        if (letterBorderWidth < 0) {
            letterBorderWidth = 0;
        }

        // getColorStateList returns null for an absent attribute, so the default that this
        // assignment overwrote is restored.
        borderColors = array.getColorStateList(R.styleable.RoundRectImageView_RoundRectColor);
        if (null == borderColors) {
            borderColors = ColorStateList.valueOf(0xFF000000);
        }

        maskOverColors = array.getColorStateList(R.styleable.RoundRectImageView_mask_over_color);
        if (null == maskOverColors) {
            maskOverColors = ColorStateList.valueOf(0x00000000);
        }

        letterBorderColors = array.getColorStateList(R.styleable.RoundRectImageView_letter_bord_color);
        if (null == letterBorderColors) {
            letterBorderColors = ColorStateList.valueOf(0x00000000);
        }

        mutateBackground = array.getBoolean(R.styleable.RoundRectImageView_riv_mutate_background, false);

        oval = array.getBoolean(R.styleable.RoundRectImageView_riv_oval, false);

        // Styles whatever image drawable already holds with the attribute values just read; does
        // nothing when it is null.
        applyDrawable();

        // Passing the background through the override again wraps and styles it with the final
        // attribute values when riv_mutate_background is true.
        setBackgroundDrawable(backgroundDrawable);

        array.recycle();
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The assert only runs when assertions are enabled; otherwise a null argument reaches the
        // switch below, which throws NullPointerException unless the field is also null.
        assert (scaleType != null);

        // Setting the same type again returns without touching the drawables or redrawing.
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;

            // All listed types make the superclass stretch the drawable to the whole view, leaving
            // the RoundRectDrawable, which gets the real type in applyRoundRectStyle, to place the
            // bitmap; MATRIX falls to default and is passed through unchanged.
            switch (scaleType) {
                case CENTER:
                case CENTER_CROP:
                case CENTER_INSIDE:
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                case FIT_XY:
                    super.setScaleType(ScaleType.FIT_XY);
                    break;
                default:
                    super.setScaleType(scaleType);
                    break;
            }

            applyDrawable();

            updateBackgroundDrawable(false);

            invalidate();
        }
    }

    /**
     * Wraps the given drawable so that the round rect style can be applied to it.
     */
    @Override
    public void setImageDrawable(Drawable resDrawable) {
        try {

            // Cleared so that a later setImageResource with the previous id is not skipped as
            // unchanged.
            resourceId = 0;

            this.drawable = RoundRectDrawable.wrap(resDrawable);

            applyDrawable();

            super.setImageDrawable(drawable);
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError while wrapping or setting is only printed, so the view keeps
            // whatever state it had reached.
            e.printStackTrace();
        }
    }

    /**
     * Sets a Bitmap as the content of this ImageView.
     *
     * @param bm The bitmap to set
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        resourceId = 0;
        // Same flow as setImageDrawable, but wrapping runs outside the try, so only failures from
        // the superclass call are caught.
        this.drawable = RoundRectDrawable.wrap(bm);
        applyDrawable();
        try {
            super.setImageDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the image resource of this ImageView.
     *
     * @param resId the ID of the image resource
     */
    @Override
    public void setImageResource(int resId) {
        // An id equal to the current one is ignored; for example after setImageBitmap resourceId
        // is 0, so setImageResource(0) does nothing.
        if (this.resourceId != resId) {
            try {
                resourceId = resId;

                Resources resources = getResources();
                Drawable tDrawable = null;

                if (null != resources) {
                    if (0 != resourceId) {
                        try {
                            tDrawable = resources.getDrawable(resourceId);
                        } catch (Exception e) {
                            // A failed load resets the id to 0 so the same id can be tried again,
                            // and a null drawable is wrapped below.
                            resourceId = 0;
                        } catch (OutOfMemoryError e) {
                            resourceId = 0;
                        }
                    }

                    this.drawable = RoundRectDrawable.wrap(tDrawable);
                } else {
                    // Without Resources the image is cleared rather than loaded.
                    this.drawable = null;
                }
                applyDrawable();
                super.setImageDrawable(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the content of this ImageView to the specified Uri.
     *
     * @param uri The Uri to set
     */
    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);

        // The superclass decodes the Uri; passing its result back through setImageDrawable wraps
        // and styles it and resets resourceId.
        setImageDrawable(getDrawable());

    }

    /**
     * Supported on Android API 16 and above
     */
    public void setBackground(Drawable background) {
        // Routed through setBackgroundDrawable so the background is wrapped when mutateBackground
        // is set.
        setBackgroundDrawable(background);
    }

    /**
     * Older form of {@link #setBackground(Drawable)}
     */
    @Deprecated
    @Override
    public void setBackgroundDrawable(Drawable background) {
        this.backgroundDrawable = background;

        // With reset true the new background is wrapped before styling, so the superclass receives
        // the wrapped drawable.
        updateBackgroundDrawable(true);

        super.setBackgroundDrawable(backgroundDrawable);
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int resId) {
        // getDimension converts the dimension resource to pixels as a float.
        setCornerRadius(getResources().getDimension(resId));
    }

    public void setCornerRadius(float radius) {
        // Unlike setBorderWidth there is no early return for an equal value, so each call restyles
        // and redraws.
        cornerRadius = radius;

        applyDrawable();

        updateBackgroundDrawable(false);

        invalidate();
    }


    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int resId) {
        setBorderWidth(getResources().getDimension(resId));
    }

    public void setBorderWidth(float width) {
        if (this.borderWidth == width) {
            return;
        }

        this.borderWidth = width;

        applyDrawable();

        updateBackgroundDrawable(false);

        invalidate();
    }

    public int getBorderColor() {
        return this.borderColors.getDefaultColor();
    }

    public void setBorderColor(int color) {
        setBorderColor(ColorStateList.valueOf(color));
    }

    public ColorStateList getBorderColors() {
        return borderColors;
    }

    public void setBorderColor(ColorStateList colors) {
        if (this.borderColors.equals(colors)) {
            return;
        }

        // Null restores the default border color instead of clearing the field.
        borderColors = (null != colors ? colors : ColorStateList.valueOf(0xFF000000));

        applyDrawable();

        updateBackgroundDrawable(false);

        // A color change cannot be seen with a zero-width border, so the redraw is skipped then.
        if (borderWidth > 0) {
            invalidate();
        }
    }

    public void setOval(boolean oval) {
        this.oval = oval;

        applyDrawable();

        updateBackgroundDrawable(false);

        invalidate();
    }

    public void setDrawableAlpha(float alpha) {
        // Scales 0 to 1 into 0 to 255 with truncation, for example 0.5f becomes 127; the value is
        // not clamped and takes effect on the next styling pass.
        drawableAlpha = (int) (alpha * 255);
    }

    public final void applyDrawable() {
        applyRoundRectStyle(drawable);
    }

    /**
     * With reset true the background is re-wrapped first; with false only the existing drawable is
     * restyled. Nothing happens while mutateBackground is false.
     */
    public final void updateBackgroundDrawable(boolean reset) {
        try {
            if (mutateBackground) {
                if (reset) {
                    backgroundDrawable = RoundRectDrawable.wrap(backgroundDrawable);
                }

                applyRoundRectStyle(backgroundDrawable);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Styles RoundRectDrawables directly and each layer of a LayerDrawable recursively; any other
     * drawable type is left untouched.
     */
    public final void applyRoundRectStyle(Drawable tdrawable) {
        if (tdrawable == null) {
            return;
        }

        if (tdrawable instanceof RoundRectDrawable) {
            RoundRectDrawable rd = ((RoundRectDrawable) tdrawable);
            ScaleType targetScaleType = (null == scaleType) ? ScaleType.FIT_CENTER : scaleType;
            // Bounds are recomputed only when the scale type actually changes.
            if (rd.scaleType != targetScaleType) {
                rd.scaleType = targetScaleType;
                rd.updateBounds();
            }
            rd.cornerRadius = cornerRadius;
            rd.outerBorderWidth = borderWidth;
            // The stroke width and color go onto the paints as well as the fields.
            rd.outerBorderPaint.setStrokeWidth(rd.outerBorderWidth);
            rd.outerBorderColors = (null != borderColors) ? borderColors : ColorStateList.valueOf(0x00);
            // The color is resolved for the drawable's current state, falling back to the given
            // default when no state matches.
            rd.outerBorderPaint.setColor(rd.outerBorderColors.getColorForState(rd.getState(), 0xFF000000));

            rd.maskOverColors = (null != maskOverColors) ? maskOverColors : ColorStateList.valueOf(0x00);
            rd.maskPaint.setColor(rd.maskOverColors.getColorForState(rd.getState(), 0));

            rd.oval = oval;

            if (rd.oval) {
                // Oval mode squares the draw area to the shorter side anchored at the origin: 200
                // by 120 becomes 120 by 120.
                rd.realDrawWidth = rd.realDrawHeight = Math.min(rd.realDrawWidth, rd.realDrawHeight);
                rd.drawableRect.set(0, 0, rd.realDrawWidth, rd.realDrawHeight);
            }

            rd.setAlpha(drawableAlpha);
        } else if (tdrawable instanceof LayerDrawable) {
            LayerDrawable ld = ((LayerDrawable) tdrawable);
            // Nested LayerDrawables are handled by the same recursion.
            for (int i = 0, len = ld.getNumberOfLayers(); i < len; i++) {
                applyRoundRectStyle(ld.getDrawable(i));
            }
        }
    }

}
