/*
 * Annotation carrying one Bitmap, which stays null when the no-argument constructor is used.
 */
package unnamed;

import android.graphics.Bitmap;

public final class BitmapAnnotation extends Annotation2 {
    public Bitmap bitmap;

    public BitmapAnnotation() {
    }

    public BitmapAnnotation(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
