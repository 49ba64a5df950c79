/*
 * Loads images packaged as classpath resources under a fixed prefix and wraps them as Android
 * drawables or bitmaps. loadDrawable decodes a stream and picks a nine-patch or a plain bitmap
 * drawable. createStateDrawable builds a selector for the normal, pressed, selected and focused
 * states by calling loadDrawable once for each state. Each failure on the way gives null instead
 * of an exception.
 */
package com.cylazo.diodraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class DrawableLoader {
    private float density = 1.0f;
    protected int dpi = 160;
    protected float scaleFactor = 1.0f;

    /**
     * Put in front of every requested name, so callers pass a path that starts with a slash: a
     * name such as "/icon.png" resolves to "/resource/icon.png".
     */
    static String resourcePrefix = "/resource";

    private int targetDensity;

    protected Context context;

    /**
     * Reads density and densityDpi from the context's display metrics. The no-argument constructor
     * leaves context null and keeps these fields at 1.0 and 160.
     */
    public DrawableLoader(Context context) {
        this.context = context;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        dpi = metrics.densityDpi;
        if (dpi == DisplayMetrics.DENSITY_DEFAULT)
            targetDensity = DisplayMetrics.DENSITY_MEDIUM;
        else
            targetDensity = (int) (320.0f / dpi * DisplayMetrics.DENSITY_MEDIUM);
    }

    public DrawableLoader() {
    }

    protected Drawable loadDrawable(String name) {
        Drawable drawable = null;

        Rect rect = new Rect();

        // Resolved through this class; a missing resource leaves inputStream null, so the method
        // skips decoding and returns null.
        URL url = this.getClass().getResource(resourcePrefix + name);

        InputStream inputStream = null;
        if (url != null) {
            try {
                inputStream = url.openStream();
            } catch (IOException e) {
                return drawable;
            }
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDensity = targetDensity;

        if (inputStream != null) {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

            try {
                inputStream.close();
            } catch (IOException e) {
                return drawable;
            }

            // A stream that is not a decodable image gives a null bitmap, and null is returned.
            if (bitmap == null) return null;

            // Only images that carry nine-patch chunk data become a NinePatchDrawable, with an
            // all-zero Rect as padding; every other image becomes a plain BitmapDrawable.
            byte[] chunk = bitmap.getNinePatchChunk();
            if (NinePatch.isNinePatchChunk(chunk)) {
                drawable = new NinePatchDrawable(context.getResources(), bitmap, chunk, rect, null);
            } else {
                drawable = new BitmapDrawable(context.getResources(), bitmap);
            }
        }

        return drawable;
    }

    protected Bitmap loadBitmap(String name) {
        Bitmap bitmap = null;

        URL url = this.getClass().getResource(resourcePrefix + name);

        InputStream inputStream = null;
        if (url != null) {
            try {
                inputStream = url.openStream();
            } catch (IOException e) {
                return bitmap;
            }
        }

        if (inputStream != null) {
            Bitmap src = BitmapFactory.decodeStream(inputStream);

            // bitmap is assigned only after close succeeds, so a failed close returns null even
            // when decoding worked.
            try {
                inputStream.close();
                bitmap = src;
            } catch (IOException e) {
            }
        }

        return bitmap;
    }

    /**
     * StateListDrawable uses the first entry whose states match. The normal entry requires not
     * pressed, not focused and not selected, so it cannot shadow the later entries. A null path
     * skips its state.
     */
    protected StateListDrawable createStateDrawable(String drawableNormalPath, String drawablePressedPath, String drawableFocusPath) {
        StateListDrawable sld = new StateListDrawable();

        if (drawableNormalPath != null) {
            sld.addState(new int[]{-android.R.attr.state_pressed, -android.R.attr.state_focused, -android.R.attr.state_selected}, loadDrawable(drawableNormalPath));
        }

        if (drawablePressedPath != null) {
            // The pressed image is loaded twice, giving separate drawables for the pressed and
            // selected states.
            sld.addState(new int[]{android.R.attr.state_pressed}, loadDrawable(drawablePressedPath));
            sld.addState(new int[]{android.R.attr.state_selected}, loadDrawable(drawablePressedPath));
        }

        if (drawableFocusPath != null) {
            sld.addState(new int[]{android.R.attr.state_focused}, loadDrawable(drawableFocusPath));
        }
        return sld;
    }
}
