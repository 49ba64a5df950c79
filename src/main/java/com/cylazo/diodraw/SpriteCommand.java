/*
 * Records one sprite edit in package-private fields: set stores its type, target sprite index and
 * fixed flag, and the other setters add rotate, move or resize data. Each of those setters fills
 * only its own fields and leaves the rest at their defaults.
 */
package com.cylazo.diodraw;

import android.graphics.PointF;

public class SpriteCommand {
    int commandType;
    int spriteIndex;
    boolean isFixed;
    PointF[] resizeFrom;
    PointF[] resizeTo;
    PointF moveFrom;
    PointF moveTo;
    float angle;
    float zoom;

    public void set(int commandType, int spriteIndex, boolean isFixed) {
        this.commandType = commandType;
        this.spriteIndex = spriteIndex;
        this.isFixed = isFixed;
    }

    public void setRotate(float angle, float zoom) {
        this.angle = angle;
        this.zoom = zoom;
    }

    public void setMove(float fromX, float fromY, float toX, float toY) {
        this.moveFrom = new PointF(fromX, fromY);
        this.moveTo = new PointF(toX, toY);
    }

    /**
     * Four points are always allocated per side, but the loop follows fromXarray.length. More than
     * four entries throws ArrayIndexOutOfBoundsException, fewer leave trailing nulls, and the
     * other three arrays must be at least as long.
     */
    public void setResize(float[] fromXarray, float[] fromYarray, float[] toXarray, float[] toYarray) {
        resizeFrom = new PointF[4];
        resizeTo = new PointF[4];
        for (int i = 0; i < fromXarray.length; i++) {
            resizeFrom[i] = new PointF(fromXarray[i], fromYarray[i]);
            resizeTo[i] = new PointF(toXarray[i], toYarray[i]);
        }
    }
}
