/*
 * Receives notice of view changes and each new display matrix.
 */
package com.cylazo.diodraw;

import android.graphics.Matrix;

interface ZoomCallback {
    void onViewChanged();

    void onMatrixChanged(Matrix matrix);
}
