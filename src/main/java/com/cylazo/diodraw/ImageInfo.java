/*
 * Holds one placed image, with its bitmap, rectangle, rotation and visibility, as an ObjectInfo.
 * It can also rebuild the bitmap from a byte array that starts with a three-int header followed by
 * raw pixel bytes.
 */
package com.cylazo.diodraw;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;

public class ImageInfo extends ObjectInfo {
    public float angle;
    public Bitmap img;
    public Rect rect;
    public boolean isVisible;

    public ImageInfo() {
    }

    public ImageInfo(Bitmap img, Rect rect) {
        this.img = img;
        this.rect = rect;
        this.angle = 0.0f;
    }

    public ImageInfo(Bitmap img, Rect rect, float degree, boolean isVisible) {
        this.img = img;
        this.rect = rect;
        this.angle = degree;
        this.isVisible = isVisible;
    }

    /**
     * Reads width, height and pixel byte count as ints at offsets 0, 4 and 8 through
     * DizzyView.readInt, then copies that many bytes starting at offset 12 into the bitmap.
     */
    public void set(byte[] data, float angle, boolean isVisible, float width, float height, float offsetX, float offsetY) {
        int tmp_index = 0;
        int img_wid = DizzyView.readInt(data, tmp_index);
        tmp_index += 4;
        int img_height = DizzyView.readInt(data, tmp_index);
        tmp_index += 4;
        int img_len = DizzyView.readInt(data, tmp_index);
        tmp_index += 4;
        // Bytes per pixel is found by integer division. A 10x10 image with 400 bytes gives 4 and
        // uses ARGB_8888; with 200 bytes it gives 2 and uses RGB_565. A zero width or height
        // throws ArithmeticException here.
        Bitmap.Config config = img_len / (img_wid * img_height) == 4 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        this.img = Bitmap.createBitmap(img_wid, img_height, config);
        byte[] pass_data = new byte[img_len];
        for (int j = 0; j < img_len; j++) {
            pass_data[j] = data[tmp_index];
            tmp_index += 1;
        }
        ByteBuffer buffer = ByteBuffer.wrap(pass_data, 0, img_len);
        this.img.copyPixelsFromBuffer(buffer);
        // Rect takes left, top, right and bottom, so the four arguments land in those fields in
        // this order, each truncated to int.
        this.rect = new Rect((int) width, (int) height, (int) offsetX, (int) offsetY);
        this.angle = angle;
        this.isVisible = isVisible;
    }

    public Bitmap getImage() {
        return this.img;
    }

    public Rect getRect() {
        return this.rect;
    }

    public float getAngle() {
        return this.angle;
    }
}
