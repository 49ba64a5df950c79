/*
 * Logs each received string at info level under tag "lkh", after a fixed prefix, and does nothing
 * else with it.
 */
package unnamed;

import android.util.Log;

import com.cylazo.ink.InkTextPanelActivity;

/**
 * 전달받은 언어 값을 로그로 남기는 리스너 클래스
 */
public final class LanguageLogger implements StringListener {

	final InkTextPanelActivity activity;

	public LanguageLogger(InkTextPanelActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onString(String recVal) {
		Log.i("lkh", "haas mLanguage : " + recVal);
	}
}
