/*
 * Writes a sketch to disk and reads it back, working through the view and the Dizzy engine
 * singleton. serializeContext saves the view's two fixed layers as PNG files. It then walks the
 * engine's object list and writes each stroke or image as a tagged binary record, in list order.
 * deserializeContext clears the engine, paints the two PNGs back onto their layers, replays the
 * records through restoreObject and then calls cleanUpHistories. Both methods must keep the record
 * layout field for field in step, because the reader has no lengths or version to recover from a
 * mismatch.
 */
package com.cylazo.diodraw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Saves a sketch into the folder baseDir/prefix as fixedStroke.png (the fixed layer),
 * pictureLayer.png (the picture layer) and sprites.raw (the engine's strokes and images, in drawing order), and loads it back.
 */
class MemoDataUtils {
    /**
     * The view that supplies both layer bitmaps on save, takes them back on load and re-adds each
     * restored object.
     */
    private final DizzyView view;

    MemoDataUtils(DizzyView view) {
        this.view = view;
    }

    /**
     * Creates baseDir/prefix if it does not exist. An IOException from any write is printed and
     * ends the save, and the files already written are left as they are.
     */
    void serializeContext(String baseDir, String prefix, boolean isBluetooth) {
        File dir = new File(baseDir, prefix);
        dir.mkdirs();
        try {
            OutputStream png = new FileOutputStream(new File(dir, "fixedStroke.png"));
            // getFixedLayer2(true) feeds fixedStroke.png and false feeds pictureLayer.png, the
            // same pairing drawBitmapOnLayer uses on load. PNG is lossless, so the quality of 100
            // has no effect.
            view.getFixedLayer2(true).compress(Bitmap.CompressFormat.PNG, 100, png);
            png.close();
            png = new FileOutputStream(new File(dir, "pictureLayer.png"));
            view.getFixedLayer2(false).compress(Bitmap.CompressFormat.PNG, 100, png);
            png.close();
            // DataOutputStream writes every value big-endian, which is the order DataInputStream
            // reads back in deserializeContext.
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(dir, "sprites.raw"))));
            try {
            // Objects that are neither StrokeInfo nor ImageInfo add no bytes, so the reader never
            // sees them.
            for (Object obj : Dizzy.instance().getObjectInfos()) {
                if (obj instanceof StrokeInfo) {
                    StrokeInfo s = (StrokeInfo) obj;
                    // Tag 0 starts a stroke record. After the tag come 26 bytes of fields and then
                    // 12 bytes per point, so a 1-point stroke takes 38 bytes and a 10-point stroke
                    // 146.
                    out.writeByte(0);
                    out.writeInt(s.type);
                    out.writeInt(s.color);
                    out.writeInt(s.alpha);
                    out.writeFloat(s.width);
                    out.writeInt(s.meta_state);
                    out.writeBoolean(s.isFixed);
                    out.writeBoolean(s.isVisible);
                    out.writeInt(s.x.length);
                    // The loop length comes from x alone, so y and pressure must be at least as
                    // long as x.
                    for (int i = 0; i < s.x.length; i++) {
                        out.writeFloat(s.x[i]);
                        out.writeFloat(s.y[i]);
                        out.writeFloat(s.pressure[i]);
                    }
                } else if (obj instanceof ImageInfo) {
                    ImageInfo image = (ImageInfo) obj;
                    // Tag 1 starts an image record: the angle, visibility and four rect edges,
                    // followed by a length-prefixed pixel block.
                    out.writeByte(1);
                    out.writeFloat(image.angle);
                    out.writeBoolean(image.isVisible);
                    out.writeInt(image.rect.left);
                    out.writeInt(image.rect.top);
                    out.writeInt(image.rect.right);
                    out.writeInt(image.rect.bottom);
                    // the pixels go as ImageInfo.set reads them: width, height, byte count, bytes
                    ByteBuffer data = ByteBuffer.allocate(12 + image.img.getByteCount()).order(ByteOrder.LITTLE_ENDIAN);
                    // Only this 12-byte header is little-endian. copyPixelsToBuffer fills the
                    // rest, so a 100x100 ARGB_8888 bitmap gives 40,000 pixel bytes and a
                    // 40,012-byte block.
                    data.putInt(image.img.getWidth()).putInt(image.img.getHeight()).putInt(image.img.getByteCount());
                    image.img.copyPixelsToBuffer(data);
                    // The block length goes first, and the reader uses it to size its array and
                    // read the block fully.
                    out.writeInt(data.capacity());
                    out.write(data.array());
                }
            }
            } finally {
                // Closing also flushes the buffer, so without it the last records could stay in
                // memory and never reach sprites.raw.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Replaces the engine's content with the saved sketch; the load itself is not undoable. */
    void deserializeContext(String baseDir, String prefix, boolean isBluetooth) {
        File dir = new File(baseDir, prefix);
        // The engine is emptied first, so the restored objects are the only ones it holds.
        Dizzy.instance().clearAll(true);
        // decodeFile returns null for a missing or undecodable PNG, and that null is passed on to
        // drawBitmapOnLayer unchanged.
        view.drawBitmapOnLayer(true, BitmapFactory.decodeFile(new File(dir, "fixedStroke.png").getPath()));
        view.drawBitmapOnLayer(false, BitmapFactory.decodeFile(new File(dir, "pictureLayer.png").getPath()));
        File sprites = new File(dir, "sprites.raw");
        // Without sprites.raw, only the two layers come back, and cleanUpHistories still runs.
        if (sprites.exists()) {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(sprites)));
                try {
                int kind;
                // read() returns -1 only at end of file, which ends the loop cleanly between
                // records. An end inside a record makes readInt or readFloat throw EOFException,
                // so the objects restored before it stay in place.
                while ((kind = in.read()) != -1) {
                    if (kind == 0) {
                        StrokeInfo s = new StrokeInfo();
                        s.type = in.readInt();
                        s.color = in.readInt();
                        s.alpha = in.readInt();
                        s.width = in.readFloat();
                        s.meta_state = in.readInt();
                        s.isFixed = in.readBoolean();
                        s.isVisible = in.readBoolean();
                        int n = in.readInt();
                        s.x = new float[n];
                        s.y = new float[n];
                        s.pressure = new float[n];
                        for (int i = 0; i < n; i++) {
                            s.x[i] = in.readFloat();
                            s.y[i] = in.readFloat();
                            s.pressure[i] = in.readFloat();
                        }
                        view.restoreObject(s);
                    } else {
                        float angle = in.readFloat();
                        boolean visible = in.readBoolean();
                        Rect rect = new Rect(in.readInt(), in.readInt(), in.readInt(), in.readInt());
                        // The length prefix sizes the array, and readFully throws EOFException if
                        // the file holds fewer bytes than that.
                        byte[] data = new byte[in.readInt()];
                        in.readFully(data);
                        ImageInfo image = new ImageInfo();
                        // The block is passed on with its little-endian width, height and
                        // byte-count header still at its start, as the writer built it.
                        image.set(data, angle, visible, rect.left, rect.top, rect.right, rect.bottom);
                        view.restoreObject(image);
                    }
                }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        view.cleanUpHistories();
    }
}
