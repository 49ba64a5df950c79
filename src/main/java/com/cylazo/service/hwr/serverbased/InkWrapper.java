/*
 * Keeps a client-side copy of one ink object's strokes for the server engine. Points build up in
 * the current stroke, endStroke moves a clone of that stroke into the ink and empties it, and
 * SDHWR reads the ink through getInk before a server recognition.
 */
package com.cylazo.service.hwr.serverbased;

import com.cylazo.service.hwr.packet.DhwrPoint;
import com.cylazo.service.hwr.packet.DhwrRecognizeInformation.DhwrInk;
import com.cylazo.service.hwr.packet.DhwrRecognizeInformation.DhwrStroke;

class InkWrapper {
    private long inkHandle;
    private DhwrInk ink;
    private DhwrStroke stroke;
    final SDHWR owner;

    public InkWrapper(SDHWR owner, long inkHandle) {
        this.owner = owner;
        this.inkHandle = inkHandle;
        this.ink = new DhwrInk();
        this.stroke = new DhwrStroke();
    }

    protected void finalize() throws Throwable {
        owner.destroyInkObject(inkHandle);
        super.finalize();
    }

    public boolean addPoint(int x, int y) {
        return stroke.add(new DhwrPoint(x, y));
    }

    public boolean endStroke() {
        // The clone is needed because the stroke is cleared and reused right after; adding the
        // object itself would empty the stroke just stored.
        boolean result = ink.add((DhwrStroke)stroke.clone());
        stroke.clear();
        return result;
    }

    public void clearInk() {
        ink.clear();
    }

    public long getHandle() {
        return inkHandle;
    }

    public DhwrInk getInk() {
        return ink;
    }
}
