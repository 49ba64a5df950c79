/*
 * Stores pen settings as ints in the private SharedPreferences file "Sketch_PenSetting": a pen
 * type, an alpha and an alpha color, widths and colors for the solid, pencil and marker pens, and
 * an eraser width. Each getter returns a built-in default when the key is unset or prefs is null.
 * Each setter reopens the file if prefs is null and writes its one key with commit.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public final class PenPreferences
{
    /**
     * The context is used only by the setters, to reopen the file when prefs is null.
     */
    private Context context;
    private SharedPreferences prefs;

    private static final int DEFAULT_PEN_ALPHA = 153;
    /**
     * The alpha color uses the same RGB as the marker default with DEFAULT_PEN_ALPHA as its alpha,
     * while the marker default is that RGB fully opaque.
     */
    private static final int DEFAULT_PEN_ALPHA_COLOR;
    private static final int DEFAULT_MARKER_PEN_COLOR;

    static 
    {
    	DEFAULT_PEN_ALPHA_COLOR = Color.argb(DEFAULT_PEN_ALPHA, 115, 200, 5);
    	DEFAULT_MARKER_PEN_COLOR = Color.rgb(115, 200, 5);
    }

    public PenPreferences(Context cont)
    {
        prefs = null;
        context = cont;
        prefs = cont.getSharedPreferences("Sketch_PenSetting", 0);
    }

    public final int getPenType()
    {
        int value = 0;
        if(prefs != null)
            value = prefs.getInt("PenType", 0);
        return value;
    }

    public final void setPenType(int i)
    {
        if(prefs == null)
            prefs = context.getSharedPreferences("Sketch_PenSetting", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PenType", i);
        // commit writes synchronously on the calling thread; its boolean result is ignored here
        // and in every other setter.
        editor.commit();
    }

    public final int getPenAlpha()
    {
        // The default is the literal 153, not DEFAULT_PEN_ALPHA, so changing the constant alone
        // leaves this getter's default unchanged.
        int value = 153;
        if(prefs != null)
            value = prefs.getInt("PenAlpha", 153);
        return value;
    }

    public final void setPenAlpha(int i)
    {
        if(prefs == null)
            prefs = context.getSharedPreferences("Sketch_PenSetting", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PenAlpha", i);
        editor.commit();
    }

    /**
     * PenAlpha and PenAlphaColor are separate keys, and nothing here keeps the stored alpha in
     * step with the alpha byte of this color.
     */
    public final int getPenAlphaColor()
    {
        int i = DEFAULT_PEN_ALPHA_COLOR;
        if(prefs != null)
            i = prefs.getInt("PenAlphaColor", DEFAULT_PEN_ALPHA_COLOR);
        return i;
    }

    public final void setPenAlphaColor(int i)
    {
        if(prefs == null)
            prefs = context.getSharedPreferences("Sketch_PenSetting", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PenAlphaColor", i);
        editor.commit();
    }

    /**
     * Solid and pencil pens share a default width of 15, while the marker and the eraser default
     * to 25.
     */
    public final int getSolidPenWidth()
    {
        int value = 15;
        if(prefs != null)
            value = prefs.getInt("SolidPenWidth", 15);
        return value;
    }

    public final void setSolidPenWidth(int i)
    {
        if(prefs == null)
            prefs = context.getSharedPreferences("Sketch_PenSetting", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("SolidPenWidth", i);
        editor.commit();
    }

    public final int getPencilPenWidth()
    {
        int value = 15;
        if(prefs != null)
            value = prefs.getInt("PencilPenWidth", 15);
        return value;
    }

    public final void setPencilPenWidth(int i)
    {
        if(prefs == null)
            prefs = context.getSharedPreferences("Sketch_PenSetting", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PencilPenWidth", i);
        editor.commit();
    }

    public final int getMarkerPenWidth()
    {
        int value = 25;
        if(prefs != null)
            value = prefs.getInt("MarkerPenWidth", 25);
        return value;
    }

    public final void setMarkerPenWidth(int i)
    {
        if(prefs == null)
            prefs = context.getSharedPreferences("Sketch_PenSetting", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("MarkerPenWidth", i);
        editor.commit();
    }

    /**
     * Solid and pencil colors default to 0xff000000, opaque black in ARGB.
     */
    public final int getSolidPenColor()
    {
        int i = 0xff000000;
        if(prefs != null)
            i = prefs.getInt("SolidPenColor", 0xff000000);
        return i;
    }

    public final void setSolidPenColor(int i)
    {
        if(prefs == null)
            prefs = context.getSharedPreferences("Sketch_PenSetting", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("SolidPenColor", i);
        editor.commit();
    }

    public final int getPencilPenColor()
    {
        int i = 0xff000000;
        if(prefs != null)
            i = prefs.getInt("PencilPenColor", 0xff000000);
        return i;
    }

    public final void setPencilPenColor(int i)
    {
        if(prefs == null)
            prefs = context.getSharedPreferences("Sketch_PenSetting", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PencilPenColor", i);
        editor.commit();
    }

    /**
     * The marker color falls back to DEFAULT_MARKER_PEN_COLOR, the opaque form of the default
     * alpha color.
     */
    public final int getMarkerPenColor()
    {
        int i = DEFAULT_MARKER_PEN_COLOR;
        if(prefs != null)
            i = prefs.getInt("MarkerPenColor", DEFAULT_MARKER_PEN_COLOR);
        return i;
    }

    public final void setMarkerPenColor(int i)
    {
        if(prefs == null)
            prefs = context.getSharedPreferences("Sketch_PenSetting", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("MarkerPenColor", i);
        editor.commit();
    }

    public final int getEraserWidth()
    {
        int value = 25;
        if(prefs != null)
            value = prefs.getInt("EraserWidth", 25);
        return value;
    }

    /**
     * Widths are stored as given; no setter checks ranges, so zero or negative values come back
     * unchanged from the getters.
     */
    public final void setEraserWidth(int i)
    {
        if(prefs == null)
            prefs = context.getSharedPreferences("Sketch_PenSetting", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("EraserWidth", i);
        editor.commit();
    }
}
