package com.cylazo.service.hwr.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * 필기 인식 엔진의 공통 기능을 정의한다.<br>
 * 
 * 인식기에 넣을 ink data를 관리하고, 입력된 ink를 인식한다.<br>
 * #addPoint함수로 좌표를 순차적으로 넣어주다가 획 종료시점에 #endStroke함수를 호출한다.<br>
 * #recognize함수를 호출하여 인식 결과를 얻는다.<br>
 */
public abstract class HWR extends Observable
{
	/**
	 * Raw list with no element type; only the deprecated clearCandidateList empties it here.
	 */
	protected ArrayList candidatelist_ = new ArrayList();
	
	@Deprecated
	public void clearCandidateList() {
		candidatelist_.clear();
	}
	
	/**
	 * Gesture codes are bytes 1 to 8; no gesture uses 0.
	 */
	public static final byte GESTURE_LTOR = 0x01;
	public static final byte GESTURE_RTOL = 0x02;
	public static final byte GESTURE_DELETE = 0x03;
	public static final byte GESTURE_BLACK = 0x04;
	public static final byte GESTURE_ENTER = 0x05;
	public static final byte GESTURE_MERGE = 0x06;
	public static final byte GESTURE_AWAY = 0x07;
	public static final byte GESTURE_INSERT = 0x08;

	/**
	 * Error codes run 0 to 15 without gaps; ERR_SUCCESS is the only zero, so any nonzero value is
	 * a failure.
	 */
	public static final int ERR_SUCCESS 			 = 0;
	public static final int ERR_NORESULT				 = 1;
	public static final int ERR_NULL_POINTER 			 = 2;
	public static final int ERR_OUTOFMEMORY				 = 3;
	public static final int ERR_OUTOFRANGE				 = 4;
	public static final int ERR_EMPTY_INK = 5;
	public static final int ERR_INVALID_ARGUMENTS = 6;
	public static final int ERR_INVALID_MODEL = 7;
	public static final int ERR_INVALID_INSTANCE = 8;
	public static final int ERR_EXPIRE_DEMO = 9;
	public static final int ERR_ENGINE_BUSY = 10;
	public static final int ERR_AUTHORIZATION_FAIL = 11;
	public static final int ERR_ALREADY_EXIST = 12;
	public static final int ERR_UNSUPPORTED_MODE = 13;
	public static final int ERR_SERVER_ENGINE_ERROR = 14;
	public static final int ERR_SERVER_FAIL = 15;
	
	
	/**
	 * 좌표계의 4군데를 나타내는 index
	 * 	<br>0: 왼쪽 상단, 1: 왼쪽 하단, 2: 오른쪽 상단, 3: 오른쪽 하단
	 * 
	 * @see #setWritingArea(int, int, int, int, int)
	 */
	public static final byte COORDINATE_COUNT = 4;
	/**
	 * Indices 0 to 3, below COORDINATE_COUNT. Both left corners come before the right ones, so the
	 * order is not clockwise.
	 */
	public static final byte COORDINATE_LEFT_TOP = 0;
	public static final byte COORDINATE_LEFT_BOTTOM = 1;
	public static final byte COORDINATE_RIGHT_TOP = 2;
	public static final byte COORDINATE_RIGHT_BOTTOM = 3;
	
	/**
	 * Priorities 0 to 3, below ENGINE_PRIORITY_COUNT, ordered from forced server use to forced
	 * embedded use.
	 */
	public final static byte ENGINE_PRIORITY_COUNT = 4;
	public final static byte ENGINE_PRIORITY_SERVER_FORCE = 0;
	public final static byte ENGINE_PRIORITY_SERVER = 1;
	public final static byte ENGINE_PRIORITY_EMBEDDED = 2;
	public final static byte ENGINE_PRIORITY_EMBEDDED_FORCE = 3;
	
	/**
	 * setParam에 쓰이는 파라미터 종류
	 * @see #setParam(int, byte[])
	 */
	public static final int DHWR_LOG_LEVEL = 0;
	/**
	 * Parameter ids 0 to 3 for setParam; the value always travels as a byte array.
	 */
	public static final int DHWR_LOG_CALLBACK = 1;
	public static final int DHWR_WRITE_INK = 2;
	public static final int DHWR_LANG_MODEL = 3;
	
	/**
	 * 로그 레벨
	 */
	public static final int LEVEL_NONE = 0;
	/**
	 * Levels rise with detail from 0 (none) to 4 (debug).
	 */
	public static final int LEVEL_ERROR = 1;
	public static final int LEVEL_WARN = 2;
	public static final int LEVEL_INFO = 3;
	public static final int LEVEL_DEBUG = 4;
	
	/**
	 * 엔진을 생성한다.
	 * 
	 * @param szResourcePath 리소스의 경로
	 */
	abstract public int create(char[] szResourcePath);

	abstract public int setLogEnable();

	abstract public int setLogDisable();
	
	@Deprecated
	abstract public byte getLogLevel();
	
	abstract public int setParam(int param, byte[] value);
	
	abstract public void setExternalLibraryPath(char[] szLibraryPath);
	
	abstract public void setExternalResourcePath(char[] szResourcePath);
	
	abstract public int setExtendExternalResourcePath(char[] szExternalResourcePath);

	abstract public void getRevision(char[] result);
	
	/**
	 * API의 버전
	 */
	final public static String VERSION = "5.2.3";

	/**
	 * 사용 가능한 언어 목록을 얻는다.
	 * 
	 * @see #addLanguage(long, int, int)
	 */
	abstract public String availableLanguageList();
	
	
	
	abstract public boolean connectServer();
	abstract public boolean disConnectServer();
	abstract public void setOnConnectionChangedListener(OnConnectionChangedListener listen);


	/**
	 * 일반 글자 인식시 기본모드를 사용할때 mode값을 0으로 만들어주는 flag.<br />
	 * Multi mode flag
	 * @see #setRecognitionMode(long, int)
	 */
	public static final int SINGLECHAR = 0x00;
	/**
	 * 여러글자 인식시, 예)영단어, 한글단어 인식 등, 연속된 글자를 인식하고자 할때.<br />
	 * Multi mode flag
	 * @see #setRecognitionMode(long, int)
	 */
	public static final int MULTICHAR = 0x01;
	/**
	 * 노트처럼 여러줄을 인식할때.<br />
	 * Multi mode flag
	 * @see #setRecognitionMode(long, int)
	 */
	public static final int MULTILINE = 0x02;

	
	/**
	 * Shifts 1 left by bit: toFlag(6) is 64 and toFlag(21) is 0x200000. Java uses only the low
	 * five bits of the shift count, so bit 32 would wrap to 1. DTYPE_NONE is toFlag(0), which is
	 * 1, not 0, so it is a real bit. Flags combine with OR, e.g. DTYPE_UPPERCASE | DTYPE_LOWERCASE
	 * is 2 | 4 = 6.
	 */
	final private static int toFlag(int bit)
	{
		return (1 << bit);
	}
	/**
	 * no defined 
	 */
	final public static int DTYPE_NONE = toFlag(0);
	/**
	 * alphabet uppercase 
	 */
	final public static int DTYPE_UPPERCASE = toFlag(1);
	/**
	 * alphabet lowercase
	 */
	final public static int DTYPE_LOWERCASE = toFlag(2);
	/**
	 * consonant
	 */
	final public static int DTYPE_CONSONANT= toFlag(3);
	/**
	 * vowel
	 */
	final public static int DTYPE_VOWEL = toFlag(4);
	/**
	 * tone
	 */
	final public static int DTYPE_TONE = toFlag(5);
	/**
	 * 숫자
	 */
	final public static int DTYPE_NUMERIC = toFlag(6);
	/**
	 * 특수문자
	 */
	final public static int DTYPE_SIGN = toFlag(7);
	/**
	 * Japanese hiragana
	 */
	final public static int DTYPE_HIRAGANA = toFlag(8);
	/**
	 * Japanese katakana
	 */
	final public static int DTYPE_KATAKANA = toFlag(9);
	/**
	 * kanji
	 */
	final public static int DTYPE_KANJI = toFlag(10);
	/**
	 * Chinese simplified
	 */
	final public static int DTYPE_SIMP = toFlag(11);
	/**
	 * Chinese traditional
	 */
	final public static int DTYPE_TRAD = toFlag(12);
	/**
	 * Chinese radical
	 */
	final public static int DTYPE_RADICAL = toFlag(13);
	/**
	 * latin group
	 * @see #addLanguage(long, int, int)
	 */
	final public static int DTYPE_LATIN= toFlag(14);
	/**
	 * cyrillic group
	 * @see #addLanguage(long, int, int)
	 */
	final public static int DTYPE_CYRILLIC= toFlag(15);
	/**
	 * arabic group
	 * @see #addLanguage(long, int, int)
	 */
	final public static int DTYPE_ARABIC= toFlag(16);
	/**
	 * hebrew group
	 * @see #addLanguage(long, int, int)
	 */
	final public static int DTYPE_HEBREW= toFlag(17);
	/**
	 * devanagari group
	 * @see #addLanguage(long, int, int)
	 */
	final public static int DTYPE_DEVANAGARI= toFlag(18);
	/**
	 * korean group
	 * @see #addLanguage(long, int, int)
	 */
	final public static int DTYPE_KOREAN= toFlag(19);
	/**
	 * hanja
	 * @see #addLanguage(long, int, int)
	 */
	final public static int DTYPE_HANJA= toFlag(20);
	/**
	 * Gesture
	 * @see #addLanguage(long, int, int)
	 */
	final public static int DTYPE_GESTURE= toFlag(21);
	

	/**
	 * Language definition constant<br>
	 */
	public final static int DLANG_ENGLISH = 0;	// 영어
	/**
	 * Ids 0 to 58 form one contiguous block; a new entry must not reuse a number.
	 */
	public final static int DLANG_ENGLISH_UK = 1;	// 영어(영국)
	public final static int DLANG_ENGLISH_CA = 2;
	public final static int DLANG_ALBANIAN = 3;	// 알바니아어
	/**
	 * Separate id from DLANG_GERMANY (55); the two are not aliases.
	 */
	public final static int DLANG_AUSTRIA = 4;	// 독일어
	public final static int DLANG_BASQUE = 5;	// 바스크어
	public final static int DLANG_CATALAN = 6;	// 카탈란어
	public final static int DLANG_CROATIAN = 7;	// 크로아티아어
	public final static int DLANG_CZECH = 8;	// 체코어
	public final static int DLANG_DANISH = 9;	// 덴마크어
	public final static int DLANG_DUTCH = 10;	// 네델란드어
	public final static int DLANG_ESTONIAN = 11;	// 에스토니아어
	public final static int DLANG_FINNISH = 12;	// 핀란드어
	public final static int DLANG_FRENCH = 13;
	public final static int DLANG_SPANISH = 14;
	public final static int DLANG_SPANISH_MX = 15;
	public final static int DLANG_HUNGARIAN = 16;	// 헝가리어
	public final static int DLANG_ICELANDIC = 17;	// 아이슬란드어
	public final static int DLANG_ITALIAN = 18;	// 이탈리아어
	public final static int DLANG_LATVIAN = 19;	// 라트비아어
	public final static int DLANG_LITHUANIAN = 20;	// 리투아니아어
	public final static int DLANG_BOKMAL = 21; // bokmal
	public final static int DLANG_POLISH = 22;	// 폴란드어
	public final static int DLANG_PORTUGUESE = 23;	// 포르투갈어
	/**
	 * Own id, distinct from DLANG_PORTUGUESE (23), despite the same comment.
	 */
	public final static int DLANG_PORTUGUESEB = 24;	// 포르투갈어
	public final static int DLANG_ROMANIAN = 25;	// 루마니아어
	public final static int DLANG_SLOVAK = 26;	// 슬로바키아어
	public final static int DLANG_SLOVENIAN = 27;	// 슬로베니어어
	public final static int DLANG_SWEDISH = 28;	// 스웨덴어
	public final static int DLANG_TURKISH = 29;	// 터키어
	public final static int DLANG_VIETNAMESE = 30;	// 베트남어

	public final static int DLANG_BELARUSIAN = 31;	//벨라루스어
	public final static int DLANG_BULGARIAN = 32;
	public final static int DLANG_GREEK = 33;
	public final static int DLANG_KAZAKH = 34;
	public final static int DLANG_MACEDONIAN = 35;
	public final static int DLANG_MONGOLIAN = 36;
	public final static int DLANG_RUSSIAN = 37;
	public final static int DLANG_UKRAINIAN = 38;
	public final static int DLANG_SERBIAN = 39;
	public final static int DLANG_TATAR = 40;

	public final static int DLANG_FIJIAN = 41;
	public final static int DLANG_MAORI = 42;
	public final static int DLANG_SAMOAN = 43;
	public final static int DLANG_TAITIAN = 44;
	public final static int DLANG_TONGAN = 45;
	public final static int DLANG_OROMO = 46;
	public final static int DLANG_SOTHO = 47;
	public final static int DLANG_SWAHILI = 48;
	public final static int DLANG_SWATI = 49;
	public final static int DLANG_XHOSA = 50;
	public final static int DLANG_ZULU = 51;

	public final static int DLANG_INDONESIAN = 52;
	public final static int DLANG_MALAY = 53;
	public final static int DLANG_GALICIAN = 54;
	public final static int DLANG_GERMANY = 55;
	public final static int DLANG_IRISH = 56;
	public final static int DLANG_AFRIKAANS = 57;
	public final static int DLANG_NYNORSK = 58;

	/**
	 * The second block starts at 101, so 59 to 100 are unused.
	 */
	public final static int DLANG_KOREAN = 101;	//한국어
	public final static int DLANG_CHINA = 102;		// 중국어
	public final static int DLANG_TAIWAN = 103;	// 중국어(대만)
	public final static int DLANG_HONGKONG = 104;	// 광동어
	public final static int DLANG_JAPANESE = 105;	// 일본어
	public final static int DLANG_ARABIC = 106;				//아랍어
	public final static int DLANG_FARSI = 107;				//페르시아어 (이란)
	public final static int DLANG_URDU = 108;				//우르두어 (파키스탄)
	public final static int DLANG_HINDI = 109;				//힌디어(인도)
	public final static int DLANG_BENGALI = 110;			//벵골어	(방글라데시)
	public final static int DLANG_HEBREW = 111;				//헤브루어 (이스라엘)
	public final static int DLANG_THAI = 112;				//태국어(태국)
	
	
	/**
	 * The non-deprecated form takes a single long attribute value.
	 */
	@Deprecated
	abstract public int setAttribute(int ideographic_label, int[][] stroke_indices, int groups, int[] point_count,
										 char[] pep);
	
	@Deprecated
	abstract public int setAttribute(int pattern_label, int[][] symbol_stroke_indices,
				   int symbol_stroke_indices_group_count, int[] point_count, char[] pep, int reference_stroke_previous);
	/**
	 * set an attribute
	 * 	
	 * @param attributeValue
	 * @see #recognizeWithContext(long, long)
	 */
	abstract public int setAttribute(long attributeValue);
	
	abstract public int setCoordinate(int size);
	

	/**
	 * The short-coordinate form names no ink; the overload below takes the target ink handle.
	 */
	@Deprecated
	abstract public int addPoint(short x, short y);
	
	/**
	 * InkObject에 point를 추가한다.
	 * 
	 * @param ink : 어떤 ink에 point를 추가할 것인가
	 * @param x
	 * @param y
	 * 
	 * @see #createInkObject()
	 * @see #destroyInkObject(long)
	 */
	abstract public boolean addPoint(long ink, int x, int y);
	

	@Deprecated
	abstract public int endStroke();


	@Deprecated
	abstract public int eraseAddPoint(short x,short y);
	

	@Deprecated
	abstract public int eraseEndStroke();
	
	@Deprecated
	abstract public int eraseSetThick(int thickness);

	@Deprecated
	abstract public int getInkCount(int[] array);

	/**
	 * erases all input point data & Ink Data<br>
	 * Resets all the input point data and the Ink data<br>
	 */
	@Deprecated
	abstract public int inkClear();
	
	/**
	 * Clears one ink object, unlike the deprecated no-argument inkClear.
	 */
	abstract public void inkClear(long ink);

	/**
	 * ink에 인식 언어를 추가한다.<br>
	 *
	 * @param ink 언어를 추가할 InkObject
	 * @param language 인식 언어 : DLANG_* 참고
	 * @param typeFlag : DTYPE_* 참고
	 */ 
	abstract public int addLanguage(long ink, int language, int typeFlag);
	
	abstract public int getLanguageSize(long ink);
	
	@Deprecated
	abstract public boolean getLanguageStatus(List vlang, int getType);
	
	abstract public int clearLanguage(long ink);

	abstract public int setUserCharSet(long ink, char[] symbols);

	
	@Deprecated
	abstract public int recognize(boolean ref);

	/**
	 * One form fills a Result; the other takes a second long handle for the attribute instead.
	 */
	abstract public int recognize(long ink, Result result);
	abstract public int recognizeWithContext(long ink, long attr);

	abstract public int setEnginePriority(int priority);
	
	/**
	 * Timeout in seconds as an int, while setRequestSessionTimeout takes a long.
	 */
	abstract public int setRecognizeTimeout(int sec);
	
	abstract public int setRequestSessionTimeout(long seconds);
	
	abstract public int setUseDownloadResourcePath(boolean enable);

	/**
	 * 쓰기 영역을 지정한다.<br>
	 * 
	 * @see #COORDINATE_LEFT_TOP
	 */
	@Deprecated
	abstract public int setWritingArea(int left, int top, int right, int bottom, int coordinate);

	abstract public int getHDBBaseVersion(char[] dat_set);
	
	/**
	 * Per-ink count; the deprecated getInkCount(int[]) shares the name but not the signature.
	 */
	abstract public int getInkCount(long ink);
	
	abstract public boolean getInkPoint(long ink, int order, Point point);

	/**
	 * Ink, result and setting objects are plain long handles; each one from a create call is
	 * released with the matching destroy call.
	 */
	abstract public void destroyInkObject(long ink);
	abstract public long createInkObject();
	/**
	 * Takes an existing ink handle as the source.
	 */
	abstract public long createInkObject(long source);
	
	abstract public boolean endStroke(long ink);

	/**
	 * idx selects a candidate; getCandidateSize gives the count for the same result handle.
	 */
	abstract public String getCandidate(long result, int idx);
	abstract public int getCandidateSize(long will_del_result);
	abstract public int getStrokeIndices(long will_del_result, int[] strokeIndices, int size);
	abstract public int getStrokeSize(long result);
	abstract public int setCandidateSize(long result, int size);
	abstract public void destroyResultObject(long ret);
	abstract public long createResultObject();
	
	/**
	 * lineindex selects among the getLineSize lines of a result.
	 */
	abstract public long getLine(long result, int lineindex);
	abstract public int getLineSize(long result);
	abstract public void destroySettingObject(long setting);
	abstract public long createSettingObject();
	/**
	 * multiMode takes SINGLECHAR, MULTICHAR or MULTILINE, plain values 0, 1 and 2, unlike the
	 * DTYPE_ flags built with toFlag.
	 */
	abstract public int setRecognitionMode(long setting, int multiMode);
	
	/**
	 * getBlock's index pairs with this count for the same setting handle.
	 */
	abstract public int getBlockSize(long setting);
	abstract public long getBlock(long setting, int index);
	
	
	/**
	 * 엔진에 로드된 언어 리소스를 언로드한다.
	 * 
	 * @see #addLanguage(long, int, int)
	 * @see #availableLanguageList()
	 */
	@Deprecated
	abstract public int unloadLanguageResource(int[] structs);
	
	
	abstract public int close();

	/**
	 * stroke_indices starts null and stroke_count at 0 until filled.
	 */
	public static class BlockInfo {
		public int stroke_count;
		public int[] stroke_indices;
	}

	/**
	 * Candidates and stroke info for one block; info stays null until assigned.
	 */
	public static class Block {
		public ArrayList candidates = new ArrayList();
		public BlockInfo info;
		public long mId;
	}

	@Deprecated
	public static class Candidate {

	    public ArrayList candlist_;
	    public int[] stroke_indices;
	    public int stroke_count;
   
	    final HWR engine;
			 
		/**
		 * candidates only sets initial capacity; the list starts empty, stroke_indices null.
		 */
		public Candidate(HWR handle, int candidates) {
		    engine = handle;
		    candlist_ = new ArrayList(candidates);
		    stroke_indices = null;
		    stroke_count = 0;
		}
	
	
	}

	/**
	 * 한 라인의 인식 결과 후보들을 담는다.<br>
	 */
	public static class Line extends ArrayList {
		/**
		 * A fixed serialVersionUID keeps serialized lines readable after class changes.
		 */
		private static final long serialVersionUID = -3254237493961808528L;
		public long mId;
	}

	public static class Point {
		/**
		 * Both coordinates default to 0 until set.
		 */
		public int x=0;
		public int y=0;
	
	}

	/**
	 * 인식 결과를 담는다.<br>
	 */
	public static class Result extends ArrayList {
		/**
		 * A fixed serialVersionUID keeps serialized results readable after class changes.
		 */
		private static final long serialVersionUID = -318179353348774962L;
		public long mId;
	
	}
}
