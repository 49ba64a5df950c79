// Stand-in for the native on-device recogniser (libraries dhwr, dhwr-core, dhwr-base) behind
// MDHWR's native methods; Robolectric binds it in their place (robolectric.properties). There is
// no licence here: Create refuses it and recognition answers ERR_AUTHORIZATION_FAIL, leaving the
// result empty. Ink, setting and result objects still live under long handles.
package standin;

import com.cylazo.service.hwr.common.HWR;
import com.cylazo.service.hwr.mobile.MDHWR;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Hands out handles from one static counter shared by all shadows, but keeps the objects behind
 * them in a per-shadow map. Setting calls ignore their values and answer ERR_SUCCESS only for a
 * live Setting handle, else ERR_INVALID_ARGUMENTS; ink calls on an unknown handle return false or
 * do nothing.
 */
@Implements(MDHWR.class)
public class ShadowMDHWR {
    private static final AtomicLong handles = new AtomicLong();
    private final Map<Long, Object> objects = new ConcurrentHashMap<Long, Object>();

    static class Setting {
    }

    private long put(Object object) {
        long handle = handles.incrementAndGet();
        objects.put(handle, object);
        return handle;
    }

    private InkShapes.Ink ink(long handle) {
        Object object = objects.get(handle);
        return object instanceof InkShapes.Ink ? (InkShapes.Ink) object : null;
    }

    private int known(long setting) {
        return objects.get(setting) instanceof Setting ? HWR.ERR_SUCCESS : HWR.ERR_INVALID_ARGUMENTS;
    }

    @Implementation
    protected int Create(String path) {
        return HWR.ERR_AUTHORIZATION_FAIL;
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
        return known(setting);
    }

    @Implementation
    protected int SetCandidateSize(long setting, int size) {
        return known(setting);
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

    @Implementation
    protected int SetAttribute(long setting) {
        return known(setting);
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
        InkShapes.Ink i = ink(ink);
        return i != null && i.add(x, y);
    }

    @Implementation
    protected boolean EndStroke(long ink) {
        InkShapes.Ink i = ink(ink);
        return i != null && i.end();
    }

    @Implementation
    protected void InkClear(long ink) {
        InkShapes.Ink i = ink(ink);
        if (i != null) i.clear();
    }

    @Implementation
    protected long CreateResultObject() {
        return put(new Object());
    }

    @Implementation
    protected void DestroyResultObject(long result) {
        objects.remove(result);
    }

    @Implementation
    protected int RecognizeWithContext(long ink, long result) {
        return HWR.ERR_AUTHORIZATION_FAIL;
    }
}
