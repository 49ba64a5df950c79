/*
 * Builds the fixed table of 41 languages once per process, each a LanguageInfo with a language id,
 * a native display name, a language code, a DHWR type flag mask and a dictionary file name.
 * LanguageManager reads these fields to build and order its choices: it keys them by dictionary
 * prefix and by code and sorts them by id. The ids run from 1 to 41 with no gaps, and every code
 * and prefix is distinct, which is what lets a sorted position stand for one language.
 */
package unnamed;

import android.content.Context;

import com.cylazo.service.hwr.common.DHWR;

/**
 * Holds one public final LanguageInfo field per language, each read directly by LanguageManager.
 */
public final class LanguageRegistry {

	/**
	 * Created by the first getInstance call; later calls return it and ignore their context.
	 */
	private static LanguageRegistry instance = null;

	/** 불가리아어 - Language ID: 36 */
	public final LanguageInfo bulgarian;

	/** 카탈루냐어 - Language ID: 3 */
	public final LanguageInfo catalan;

	/** 체코어 - Language ID: 4 */
	public final LanguageInfo czech;

	/** 덴마크어 - Language ID: 5 */
	public final LanguageInfo danish;

	/** 독일어(오스트리아) - Language ID: 7 */
	public final LanguageInfo austrianGerman;

	/** 독일어(독일) - Language ID: 6 */
	public final LanguageInfo german;

	/** 그리스어 - Language ID: 35 */
	public final LanguageInfo greek;

	/** 영어(영국) - Language ID: 10 */
	public final LanguageInfo englishUk;

	/** 영어(미국) - Language ID: 9 */
	public final LanguageInfo englishUs;

	/** 영어(캐나다) - Language ID: 11 */
	public final LanguageInfo englishCanada;

	/** 스페인어(스페인) - Language ID: 12 */
	public final LanguageInfo spanishSpain;

	/** 스페인어(멕시코) - Language ID: 13 */
	public final LanguageInfo spanishMexico;

	/** 에스토니아어 - Language ID: 8 */
	public final LanguageInfo estonian;

	/** 바스크어 - Language ID: 14 */
	public final LanguageInfo basque;

	/** 핀란드어 - Language ID: 31 */
	public final LanguageInfo finnish;

	/** 프랑스어(프랑스) - Language ID: 15 */
	public final LanguageInfo frenchFrance;

	/** 갈리시아어 - Language ID: 16 */
	public final LanguageInfo galician;

	/** 크로아티아어 - Language ID: 17 */
	public final LanguageInfo croatian;

	/** 헝가리어 - Language ID: 21 */
	public final LanguageInfo hungarian;

	/** 인도네시아어 - Language ID: 1 */
	public final LanguageInfo indonesian;

	/** 이탈리아어 - Language ID: 18 */
	public final LanguageInfo italian;

	/** 일본어 - Language ID: 40 */
	public final LanguageInfo japanese;

	/** 카자크어 - Language ID: 37 */
	public final LanguageInfo kazakh;

	/** 한국어 - Language ID: 41 */
	public final LanguageInfo korean;

	/** 리투아니아어 - Language ID: 20 */
	public final LanguageInfo lithuanian;

	/** 라트비아어 - Language ID: 19 */
	public final LanguageInfo latvian;

	/** 말레이어 - Language ID: 2 */
	public final LanguageInfo malay;

	/** 노르웨이어(보크몰) - Language ID: 23 */
	public final LanguageInfo norwegianBokmal;

	/** 네덜란드어 - Language ID: 22 */
	public final LanguageInfo dutch;

	/** (노르웨이어)닌노르스크 - Language ID: 24 */
	public final LanguageInfo norwegianNynorsk;

	/** 폴란드어 - Language ID: 25 */
	public final LanguageInfo polish;

	/** 포루투갈어(브라질) - Language ID: 26 */
	public final LanguageInfo portugueseBrazil;

	/** 포루투갈어(포루투갈) - Language ID: 27 */
	public final LanguageInfo portuguesePortugal;

	/** 루마니아어 - Language ID: 28 */
	public final LanguageInfo romanian;

	/** 러시아어 - Language ID: 38 */
	public final LanguageInfo russian;

	/** 슬로바키아어 - Language ID: 29 */
	public final LanguageInfo slovak;

	/** 세르비아어 - Language ID: 30 */
	public final LanguageInfo serbian;

	/** 스웨덴어 - Language ID: 32 */
	public final LanguageInfo swedish;

	/** 터키어 - Language ID: 34 */
	public final LanguageInfo turkish;

	/** 우크라이나어 - Language ID: 39 */
	public final LanguageInfo ukrainian;

	/** 베트남어 - Language ID: 33 */
	public final LanguageInfo vietnamese;

	/**
	 * Context passed to the first getInstance call.
	 */
	private Context appContext = null;

	public static LanguageRegistry getInstance(Context context) {
		if (instance == null) {
			instance = new LanguageRegistry(context);
		}
		return instance;
	}

	/**
	 * Runs once per process; every LanguageInfo field is final, so all 41 must be assigned here,
	 * and each LanguageInfo gets this registry as its owner.
	 */
	private LanguageRegistry(Context appContext) {
		this.appContext = appContext;

		// Upper-case, lower-case and numeric DHWR flags OR-ed into one mask; all entries but
		// Japanese and Korean add DTYPE_SIGN to it.
		int common = DHWR.DTYPE_UPPERCASE | DHWR.DTYPE_LOWERCASE | DHWR.DTYPE_NUMERIC;

		// Arguments are owner, language id, display name, language code, flag mask and dictionary
		// file; the prefix before the dot, here "bg_BG", becomes the name key in LanguageManager.
		bulgarian = new LanguageInfo(this, 36, "Български", 32, common | DHWR.DTYPE_SIGN, "bg_BG.hdb");
		catalan = new LanguageInfo(this, 3, "Català", 6, common | DHWR.DTYPE_SIGN, "ca_ES.hdb");
		czech = new LanguageInfo(this, 4, "Čeština", 8, common | DHWR.DTYPE_SIGN, "cs_CZ.hdb");
		danish = new LanguageInfo(this, 5, "Dansk", 9, common | DHWR.DTYPE_SIGN, "da_DK.hdb");
		// Id and code orders differ: Austrian German has id 7 but code 4, German id 6 but code 55,
		// so sorting by id places Austrian German after German.
		austrianGerman = new LanguageInfo(this, 7, "Deutsch (Österreich)", 4, common | DHWR.DTYPE_SIGN, "de_AT.hdb");
		german = new LanguageInfo(this, 6, "Deutsch (Deutschland)", 55, common | DHWR.DTYPE_SIGN, "de_DE.hdb");
		greek = new LanguageInfo(this, 35, "Ελληνικά", 33, common | DHWR.DTYPE_SIGN, "el_GR.hdb");
		// English (U.K.) has code 1, so a saved "selectedLanguages" of "1" marks it selected.
		englishUk = new LanguageInfo(this, 10, "English (U.K.)", 1, common | DHWR.DTYPE_SIGN, "en_UK.hdb");
		// Code 0 makes English (U.S.) the fallback LanguageManager selects when no language is in
		// both saved lists; its id 9 puts it at sorted position 8, the default index.
		englishUs = new LanguageInfo(this, 9, "English (U.S.)", 0, common | DHWR.DTYPE_SIGN, "en_US.hdb");
		englishCanada = new LanguageInfo(this, 11, "English (Canada)", 2, common | DHWR.DTYPE_SIGN, "en_CA.hdb");
		spanishSpain = new LanguageInfo(this, 12, "Español (España)", 14, common | DHWR.DTYPE_SIGN, "es_ES.hdb");
		spanishMexico = new LanguageInfo(this, 13, "Español (México)", 15, common | DHWR.DTYPE_SIGN, "es_MX.hdb");
		// Estonian takes id 8, so it sits at sorted position 7, just before English (U.S.).
		estonian = new LanguageInfo(this, 8, "Eesti", 11, common | DHWR.DTYPE_SIGN, "et_EE.hdb");
		basque = new LanguageInfo(this, 14, "Euskara", 5, common | DHWR.DTYPE_SIGN, "eu_ES.hdb");
		finnish = new LanguageInfo(this, 31, "Suomi", 12, common | DHWR.DTYPE_SIGN, "fi_FI.hdb");
		frenchFrance = new LanguageInfo(this, 15, "Français (France)", 13, common | DHWR.DTYPE_SIGN, "fr_FR.hdb");
		galician = new LanguageInfo(this, 16, "Galego", 54, common | DHWR.DTYPE_SIGN, "gl_ES.hdb");
		croatian = new LanguageInfo(this, 17, "Hrvatski", 7, common | DHWR.DTYPE_SIGN, "hr_HR.hdb");
		hungarian = new LanguageInfo(this, 21, "Magyar", 16, common | DHWR.DTYPE_SIGN, "hu_HU.hdb");
		// Id 1 puts Indonesian first in the sorted list, position 0.
		indonesian = new LanguageInfo(this, 1, "Bahasa Indonesia", 52, common | DHWR.DTYPE_SIGN, "id_ID.hdb");
		italian = new LanguageInfo(this, 18, "Italiano", 18, common | DHWR.DTYPE_SIGN, "it_IT.hdb");
		// Japanese swaps the Latin mask for hiragana and katakana flags, keeping numeric and sign.
		japanese = new LanguageInfo(this, 40, "日本語", 105, DHWR.DTYPE_HIRAGANA | DHWR.DTYPE_KATAKANA | DHWR.DTYPE_NUMERIC | DHWR.DTYPE_SIGN, "ja_JP.hdb");
		kazakh = new LanguageInfo(this, 37, "Қазақ", 34, common | DHWR.DTYPE_SIGN, "kk_KZ.hdb");
		// Korean uses the Korean flag with numeric and sign instead of the Latin mask; its id 41
		// makes it the last sorted entry, position 40.
		korean = new LanguageInfo(this, 41, "한국어", 101, DHWR.DTYPE_KOREAN | DHWR.DTYPE_NUMERIC | DHWR.DTYPE_SIGN, "ko_KR.hdb");
		lithuanian = new LanguageInfo(this, 20, "Lietuvių", 20, common | DHWR.DTYPE_SIGN, "lt_LT.hdb");
		latvian = new LanguageInfo(this, 19, "Latviešu", 19, common | DHWR.DTYPE_SIGN, "lv_LV.hdb");
		malay = new LanguageInfo(this, 2, "Bahasa Malaysia", 53, common | DHWR.DTYPE_SIGN, "ms_MY.hdb");
		norwegianBokmal = new LanguageInfo(this, 23, "Norsk bokmål", 21, common | DHWR.DTYPE_SIGN, "nb_NO.hdb");
		dutch = new LanguageInfo(this, 22, "Nederlands (Nederland)", 10, common | DHWR.DTYPE_SIGN, "nl_NL.hdb");
		norwegianNynorsk = new LanguageInfo(this, 24, "Nynorsk", 58, common | DHWR.DTYPE_SIGN, "nn_NO.hdb");
		polish = new LanguageInfo(this, 25, "Polski", 22, common | DHWR.DTYPE_SIGN, "pl_PL.hdb");
		portugueseBrazil = new LanguageInfo(this, 26, "Português (Brasil)", 24, common | DHWR.DTYPE_SIGN, "pt_BR.hdb");
		portuguesePortugal = new LanguageInfo(this, 27, "Português (Portugal)", 23, common | DHWR.DTYPE_SIGN, "pt_PT.hdb");
		romanian = new LanguageInfo(this, 28, "Română", 25, common | DHWR.DTYPE_SIGN, "ro_RO.hdb");
		russian = new LanguageInfo(this, 38, "Русский", 37, common | DHWR.DTYPE_SIGN, "ru_RU.hdb");
		slovak = new LanguageInfo(this, 29, "Slovenčina", 26, common | DHWR.DTYPE_SIGN, "sk_SK.hdb");
		serbian = new LanguageInfo(this, 30, "Srpski", 39, common | DHWR.DTYPE_SIGN, "sr_RS.hdb");
		swedish = new LanguageInfo(this, 32, "Svenska", 28, common | DHWR.DTYPE_SIGN, "sv_SE.hdb");
		turkish = new LanguageInfo(this, 34, "Türkçe", 29, common | DHWR.DTYPE_SIGN, "tr_TR.hdb");
		ukrainian = new LanguageInfo(this, 39, "Українська", 38, common | DHWR.DTYPE_SIGN, "uk_UA.hdb");
		vietnamese = new LanguageInfo(this, 33, "Tiếng Việt", 30, common | DHWR.DTYPE_SIGN, "vi_VN.hdb");
	}
}
