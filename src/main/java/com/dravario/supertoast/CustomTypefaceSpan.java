/*
 * Applies a typeface loaded from the app's assets to a span of text, setting it on the paint both
 * when text is measured and when it is drawn, so layout and rendering use the same font. Loaded
 * typefaces live in a shared cache keyed by asset name, so spans built for the same name reuse one
 * Typeface.
 */
package com.dravario.supertoast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

public class CustomTypefaceSpan extends MetricAffectingSpan{

    /**
     * Static, so the five-entry cache is shared by every span in the process and the least
     * recently used names are evicted first.
     */
    @SuppressLint("NewApi")
	private static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(5);
    
    private Typeface typeface;

    @SuppressLint("NewApi")
	public CustomTypefaceSpan(Context context, String typefaceName) {
        // A miss returns null and triggers a load through the application context's assets.
        typeface = typefaceCache.get(typefaceName);

        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format("%s", typefaceName));

            typefaceCache.put(typefaceName, typeface);
        }
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint p) {
        p.setTypeface(typeface);
    }
}
