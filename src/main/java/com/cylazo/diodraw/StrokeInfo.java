/*
 * Holds one recorded stroke as an ObjectInfo: pen type, color, alpha, width, pressure and
 * coordinate arrays, meta state, and fixed and visible flags. The full constructor and the
 * ten-argument set assign the same fields, storing the arrays by reference.
 */
package com.cylazo.diodraw;

public class StrokeInfo extends ObjectInfo {
    public int type;
    public int color;
    public int alpha;
    public float width;
    public float[] pressure;
    public float[] x;
    public float[] y;
    public int meta_state;
    public boolean isFixed;
    public boolean isVisible;

    public StrokeInfo() {
    }

    public StrokeInfo(int penType, int penColor, int alpha, float penSize, float[] pressureArray, float[] xArray, float[] yArray, int meta_state, boolean isFixed, boolean isVisible) {
        this.type = penType;
        this.color = penColor;
        this.alpha = alpha;
        this.width = penSize;
        this.pressure = pressureArray;
        this.x = xArray;
        this.y = yArray;
        this.meta_state = meta_state;
        this.isFixed = isFixed;
        this.isVisible = isVisible;
    }

    public void set(int penType, int penColor, int alpha, float penSize, float[] pressureArray, float[] xArray, float[] yArray, int meta_state, boolean isFixed, boolean isVisible) {
        this.type = penType;
        this.color = penColor;
        this.alpha = alpha;
        this.width = penSize;
        this.pressure = pressureArray;
        this.x = xArray;
        this.y = yArray;
        this.meta_state = meta_state;
        this.isFixed = isFixed;
        this.isVisible = isVisible;
    }

    /**
     * Overwrites only type; every other field keeps its previous value.
     */
    public void set(int index) {
        this.type = index;
    }
}
