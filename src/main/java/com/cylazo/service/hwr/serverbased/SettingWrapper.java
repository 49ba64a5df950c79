/*
 * Mirrors one setting handle as a DhwrSetting that SDHWR sends to the server in
 * setAttribute(long). Candidate size, languages and the user character set are copied into it. The
 * recognition mode is not stored, and each method returns 0.
 */
package com.cylazo.service.hwr.serverbased;

import com.cylazo.service.hwr.packet.DhwrSetting;

class SettingWrapper {
    private long settingHandle;
    private DhwrSetting setting;
    final SDHWR owner;

    public SettingWrapper(SDHWR mhwr, long settingHandle) {
        this.owner = mhwr;
        this.settingHandle = settingHandle;
        setting = new DhwrSetting();
    }

    protected void finalize() throws Throwable {
        // Releases the handle through the owner, which also drops its map entry.
        owner.destroySettingObject(settingHandle);
        super.finalize();
    }

    public int setRecognitionMode(int mode) {
        return 0;
    }

    public int setCandidateSize(int size) {
        setting.setMaxCandidate(size);
        return 0;
    }

    public int addLanguage(int langId, int inputOption) {
        setting.addLanguage(langId, inputOption);
        return 0;
    }

    public int clearLanguage() {
        setting.clearLanguage();
        return 0;
    }

    public int setUserCharSet(char[] charSet) {
        // A null array clears the server character set; any other array, even an empty one, is
        // stored as a string.
        if (charSet == null || charSet.length < 0) {
            setting.setUserCharSet(null);
        } else {
            setting.setUserCharSet(String.copyValueOf(charSet));
        }
        return 0;
    }

    public long getHandle() {
        return settingHandle;
    }

    public DhwrSetting getSetting() {
        return setting;
    }
}
