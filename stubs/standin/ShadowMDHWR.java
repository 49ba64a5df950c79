package standin;

import com.cylazo.service.hwr.common.HWR;
import com.cylazo.service.hwr.mobile.MDHWR;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native on-device recogniser (libraries dhwr, dhwr-core, dhwr-base) behind
 * MDHWR's native methods; Robolectric binds it in their place (robolectric.properties). Ink,
 * setting and result objects live under long handles; recognition uses InkShapes with the
 * setting last given to SetAttribute.
 */
@Implements(MDHWR.class)
public class ShadowMDHWR {
    private static final AtomicLong handles = new AtomicLong();
    private final Map<Long, Object> objects = new ConcurrentHashMap<Long, Object>();
    private Setting attribute = new Setting();

    static class Setting {
        int candidates = 10;
        int mode = HWR.MULTILINE;
    }

    private long put(Object object) {
        long handle = handles.incrementAndGet();
        objects.put(handle, object);
        return handle;
    }

    private <T> T get(long handle, Class<T> type) {
        Object object = objects.get(handle);
        return type.isInstance(object) ? type.cast(object) : null;
    }

    @Implementation
    protected int Create(String path) {
        return HWR.ERR_SUCCESS;
    }

    @Implementation
    protected int Close() {
        return HWR.ERR_SUCCESS;
    }

    @Implementation
    protected String AvailableLanguageList() {
        return "";
    }

    @Implementation
    protected long CreateSettingObject() {
        return put(new Setting());
    }

    @Implementation
    protected void DestroySettingObject(long setting) {
        objects.remove(setting);
    }

    @Implementation
    protected int SetRecognitionMode(long setting, int mode) {
        Setting s = get(setting, Setting.class);
        if (s == null) return HWR.ERR_INVALID_ARGUMENTS;
        s.mode = mode;
        return HWR.ERR_SUCCESS;
    }

    @Implementation
    protected int SetCandidateSize(long setting, int size) {
        Setting s = get(setting, Setting.class);
        if (s == null) return HWR.ERR_INVALID_ARGUMENTS;
        s.candidates = size;
        return HWR.ERR_SUCCESS;
    }

    @Implementation
    protected int AddLanguage(long setting, int language, int types) {
        return known(setting);
    }

    @Implementation
    protected int ClearLanguage(long setting) {
        return known(setting);
    }

    @Implementation
    protected int SetUserCharSet(long setting, char[] chars) {
        return known(setting);
    }

    private int known(long setting) {
        return get(setting, Setting.class) == null ? HWR.ERR_INVALID_ARGUMENTS : HWR.ERR_SUCCESS;
    }

    @Implementation
    protected int SetAttribute(long setting) {
        Setting s = get(setting, Setting.class);
        if (s == null) return HWR.ERR_INVALID_ARGUMENTS;
        attribute = s;
        return HWR.ERR_SUCCESS;
    }

    @Implementation
    protected long CreateInkObject() {
        return put(new InkShapes.Ink());
    }

    @Implementation
    protected void DestroyInkObject(long ink) {
        objects.remove(ink);
    }

    @Implementation
    protected boolean AddPoint(long ink, int x, int y) {
        InkShapes.Ink i = get(ink, InkShapes.Ink.class);
        return i != null && i.add(x, y);
    }

    @Implementation
    protected boolean EndStroke(long ink) {
        InkShapes.Ink i = get(ink, InkShapes.Ink.class);
        return i != null && i.end();
    }

    @Implementation
    protected void InkClear(long ink) {
        InkShapes.Ink i = get(ink, InkShapes.Ink.class);
        if (i != null) i.clear();
    }

    /** A result is a list of line handles, a line a list of block handles. */
    @Implementation
    protected long CreateResultObject() {
        return put(new ArrayList<Long>());
    }

    @Implementation
    protected void DestroyResultObject(long result) {
        clearResult(get(result, List.class));
        objects.remove(result);
    }

    private void clearResult(List<Long> lines) {
        if (lines == null) return;
        for (long line : lines) {
            List<Long> blocks = get(line, List.class);
            if (blocks != null) for (long block : blocks) objects.remove(block);
            objects.remove(line);
        }
        lines.clear();
    }

    @Implementation
    protected int RecognizeWithContext(long ink, long result) {
        InkShapes.Ink i = get(ink, InkShapes.Ink.class);
        List<Long> lines = get(result, List.class);
        if (i == null || lines == null) return HWR.ERR_INVALID_ARGUMENTS;
        clearResult(lines);
        if (i.strokes.isEmpty()) return HWR.ERR_EMPTY_INK;
        for (List<InkShapes.Block> blocks : InkShapes.recognize(i.strokes, attribute.mode, attribute.candidates)) {
            List<Long> line = new ArrayList<Long>();
            for (InkShapes.Block block : blocks) line.add(put(block));
            lines.add(put(line));
        }
        return HWR.ERR_SUCCESS;
    }

    @Implementation
    protected int GetLineSize(long result) {
        List<?> lines = get(result, List.class);
        return lines == null ? 0 : lines.size();
    }

    @Implementation
    protected long GetLine(long result, int index) {
        return item(result, index);
    }

    @Implementation
    protected int GetBlockSize(long line) {
        return GetLineSize(line);
    }

    @Implementation
    protected long GetBlock(long line, int index) {
        return item(line, index);
    }

    private long item(long list, int index) {
        List<Long> items = get(list, List.class);
        return items != null && index >= 0 && index < items.size() ? items.get(index) : 0L;
    }

    @Implementation
    protected int GetStrokeSize(long block) {
        InkShapes.Block b = get(block, InkShapes.Block.class);
        return b == null ? 0 : b.strokes.length;
    }

    @Implementation
    protected int GetStrokeIndices(long block, int[] indices, int size) {
        InkShapes.Block b = get(block, InkShapes.Block.class);
        if (b == null) return HWR.ERR_INVALID_ARGUMENTS;
        System.arraycopy(b.strokes, 0, indices, 0, Math.min(size, b.strokes.length));
        return HWR.ERR_SUCCESS;
    }

    @Implementation
    protected int GetCandidateSize(long block) {
        InkShapes.Block b = get(block, InkShapes.Block.class);
        return b == null ? 0 : b.candidates.size();
    }

    @Implementation
    protected String GetCandidate(long block, int index) {
        InkShapes.Block b = get(block, InkShapes.Block.class);
        return b == null || index >= b.candidates.size() ? null : b.candidates.get(index);
    }
}
