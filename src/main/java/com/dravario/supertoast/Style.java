/*
 * Holds an immutable set of appearance settings for a toast: background, text colour and size,
 * dimensions, padding, gravity, image, text shadow and font. Values go into the nested Builder,
 * which starts from defaults, and build() copies every builder field into the final fields of a
 * new Style. Only the background colour value has a setter here. The fields are package-private,
 * so code in the same package reads them directly.
 */
package com.dravario.supertoast;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;

public class Style {

    /**
     * Built once when the class loads; each holds every Builder default except
     * backgroundColorValue.
     */
    public static final Style RED = new Builder().backgroundColor(0xFFFF4444).build();
    public static final Style TRANSLUCENT_BLACK = new Builder().backgroundColor(0x88000000).build();
    public static final Style GREEN = new Builder().backgroundColor(0xFF99CC00).build();

    /**
     * Private, so a Style comes only from Builder.build(); each field is copied once, so later
     * builder changes leave an already built Style as it was. imageDrawable is shared by
     * reference.
     */
    private Style(Builder builder){
        this.isTileEnabled = builder.isTileEnabled;
        this.backgroundColorResourceId = builder.backgroundColorResourceId;
        this.backgroundDrawableResourceId = builder.backgroundDrawableResourceId;
        this.backgroundColorValue = builder.backgroundColorValue;
        this.configuration = builder.configuration;
        this.paddingInPixels = builder.paddingInPixels;
        this.paddingDimensionResId = builder.paddingDimensionResId;
        this.textColorValue = builder.textColorValue;
        this.textColorResourceId = builder.textColorResourceId;
        this.heightInPixels = builder.heightInPixels;
        this.heightDimensionResId = builder.heightDimensionResId;
        this.widthInPixels = builder.widthInPixels;
        this.widthDimensionResId = builder.widthDimensionResId;
        this.gravity = builder.gravity;
        this.imageDrawable = builder.imageDrawable;
        this.imageResId = builder.imageResId;
        this.imageScaleType = builder.imageScaleType;
        this.textSize = builder.textSize;
        this.textShadowColorResId = builder.textShadowColorResId;
        this.textShadowRadius = builder.textShadowRadius;
        this.textShadowDy = builder.textShadowDy;
        this.textShadowDx = builder.textShadowDx;
        this.textAppearanceResId = builder.textAppearanceResId;
        this.fontName = builder.fontName;
        this.fontNameResId = builder.fontNameResId;
    }

    /**
     * Mutable holder of pending values; each initializer is the value a Style gets when nothing
     * changes that field.
     */
    public static class Builder {

        private ToastConfiguration configuration = ToastConfiguration.DEFAULT;

        private int paddingInPixels = 10;
        private int paddingDimensionResId;

        /**
         * Background colour exists both as a resource id, defaulting to a platform colour, and as
         * a raw value starting at -1; the drawable id starts at 0.
         */
        private int backgroundColorResourceId = android.R.color.holo_blue_light;
        private int backgroundDrawableResourceId = 0;
        private int backgroundColorValue = -1;

        private boolean isTileEnabled = false;

        /**
         * Text colour follows the same pattern: a platform resource id plus a raw value starting
         * at -1.
         */
        private int textColorResourceId = android.R.color.white;
        private int textColorValue = -1;

        private int heightInPixels = -2;
        private int heightDimensionResId;

        private int widthInPixels = -1;
        private int widthDimensionResId;

        private int gravity = Gravity.CENTER;

        private Drawable imageDrawable = null;
        private int imageResId = 0;

        private ImageView.ScaleType imageScaleType = ImageView.ScaleType.FIT_XY;

        /**
         * textSize, the shadow fields, textAppearanceResId and the dimension resource ids have no
         * initializer and start at 0 or 0f.
         */
        private int textSize;

        private int textShadowColorResId;
        private float textShadowRadius;
        private float textShadowDy;
        private float textShadowDx;
        private int textAppearanceResId;

        /**
         * Both font fields start empty: a null name and a resource id of 0.
         */
        private String fontName = null;
        private int fontNameResId = 0;

        /**
         * Stores the ARGB int as given and returns this builder so calls can chain; the background
         * resource id is left unchanged.
         */
        public Builder backgroundColor(int color) {
            backgroundColorValue = color;
            return this;
        }

        /**
         * Each call makes a new Style from the builder's current values, so one builder can
         * produce several styles.
         */
        public Style build() {
            return new Style(this);
        }
    }

    final ToastConfiguration configuration;

    final int paddingInPixels;
    final int paddingDimensionResId;

    final int backgroundColorResourceId;
    final int backgroundDrawableResourceId;
    final int backgroundColorValue;

    final boolean isTileEnabled;

    final int textColorResourceId;
    final int textColorValue;

    final int heightInPixels;
    final int heightDimensionResId;

    final int widthInPixels;
    final int widthDimensionResId;

    final int gravity;

    final Drawable imageDrawable;
    final int imageResId;

    final ImageView.ScaleType imageScaleType;

    final int textSize;
    final int textShadowColorResId;
    final float textShadowRadius;
    final float textShadowDy;
    final float textShadowDx;
    final int textAppearanceResId;

    final String fontName;
    final int fontNameResId;

    /**
     * Prints all 25 fields; configuration and imageDrawable appear through their own toString.
     */
    @Override
    public String toString() {
        return "Style{" +
                "configuration=" + configuration +
                ", backgroundColorResourceId=" + backgroundColorResourceId +
                ", backgroundDrawableResourceId=" + backgroundDrawableResourceId +
                ", backgroundColorValue=" + backgroundColorValue +
                ", isTileEnabled=" + isTileEnabled +
                ", textColorResourceId=" + textColorResourceId +
                ", textColorValue=" + textColorValue +
                ", heightInPixels=" + heightInPixels +
                ", heightDimensionResId=" + heightDimensionResId +
                ", widthInPixels=" + widthInPixels +
                ", widthDimensionResId=" + widthDimensionResId +
                ", gravity=" + gravity +
                ", imageDrawable=" + imageDrawable +
                ", imageResId=" + imageResId +
                ", imageScaleType=" + imageScaleType +
                ", textSize=" + textSize +
                ", textShadowColorResId=" + textShadowColorResId +
                ", textShadowRadius=" + textShadowRadius +
                ", textShadowDy=" + textShadowDy +
                ", textShadowDx=" + textShadowDx +
                ", textAppearanceResId=" + textAppearanceResId +
                ", paddingInPixels=" + paddingInPixels +
                ", paddingDimensionResId=" + paddingDimensionResId +
                ", fontName=" + fontName +
                ", fontNameResId=" + fontNameResId +
                '}';
    }
}
