package com.cylazo.diodraw;

import android.content.Context;

import unnamed.PenPreferences;

/**
 * Pen values of the sketch canvas. Pen type 1 is the eraser, 2 the marker (the only pen drawn
 * with its alpha) and 3 the pencil.
 */
public class PenSettingInfo {
    private int penType;
    private int penColor = 0xff000000;
    private int penAlpha = 255;
    private int penWidth = 15;
    private int eraserWidth = 25;

    public PenSettingInfo() {
    }

    /** Starts from the stored pen settings. */
    public PenSettingInfo(Context context) {
        PenPreferences pref = new PenPreferences(context);
        penType = pref.getPenType();
        penAlpha = pref.getPenAlpha();
        eraserWidth = pref.getEraserWidth();
        if (penType == 3) {
            penWidth = pref.getPencilPenWidth();
            penColor = pref.getPencilPenColor();
        } else if (penType == 2) {
            penWidth = pref.getMarkerPenWidth();
            penColor = pref.getMarkerPenColor();
        } else {
            penWidth = pref.getSolidPenWidth();
            penColor = pref.getSolidPenColor();
        }
    }

    public int getPenType() {
        return penType;
    }

    public void setPenType(int type) {
        penType = type;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    public int getPenAlpha() {
        return penAlpha;
    }

    public void setPenAlpha(int alpha) {
        penAlpha = alpha;
    }

    /** The colour as the engine draws it: the marker's carries the pen alpha in its top byte. */
    public int getPenAlphaColor() {
        return penType == 2 ? (penAlpha << 24) | (penColor & 0xffffff) : penColor;
    }

    public int getPenWidth() {
        return penWidth;
    }

    public void setPenWidth(int width) {
        penWidth = width;
    }

    public int getEraserWidth() {
        return eraserWidth;
    }

    public void setEraserWidth(int width) {
        eraserWidth = width;
    }
}
