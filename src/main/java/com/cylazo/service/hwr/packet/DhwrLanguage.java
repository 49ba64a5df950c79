/*
 * Maps integer language codes to default character-type bit masks. The language constants form two
 * numbered blocks, 0–56 and 101–112. The type constants are single-bit flags built by typeFlag, so
 * several can be ORed into one int. defaultSettings is a lookup table indexed directly by language
 * code, and getDefaultSetting reads it, returning DTYPE_NONE for codes past the table's end.
 * Adding a language therefore means adding both a constant and a table row at the matching index.
 */
package com.cylazo.service.hwr.packet;

public class DhwrLanguage {
	// int number to language type
	public final static int DLANG_ENGLISH			= 0;	// English
	/**
	 * Codes 0–56 run without gaps, and each code doubles as its row index in defaultSettings, so
	 * renumbering a constant moves it onto another row's mask.
	 */
	public final static int DLANG_ENGLISH_UK		= 1;	// English (UK)
	public final static int DLANG_ALBANIAN			= 2;	// Albanian
	public final static int DLANG_AUSTRIA			= 3;	// Austria
	public final static int DLANG_BASQUE			= 4;	// Basque
	public final static int DLANG_CATALAN			= 5;	// Catalan
	public final static int DLANG_CROATIAN			= 6;	// Croatian
	public final static int DLANG_CZECH				= 7;	// Czech
	public final static int DLANG_DANISH			= 8;	// Danish
	public final static int DLANG_DUTCH				= 9;	// Dutch
	public final static int DLANG_ESTONIAN			= 10;	// Estonian
	public final static int DLANG_FINNISH			= 11;	// Finnish
	public final static int DLANG_FRENCH			= 12;	// French
	public final static int DLANG_SPANISH			= 13;	// Spanish
	public final static int DLANG_HUNGARIAN			= 14;	// Hungarian
	public final static int DLANG_ICELANDIC			= 15;	// Icelandic
	public final static int DLANG_ITALIAN			= 16;	// Italian
	public final static int DLANG_LATVIAN			= 17;	// Latvian
	public final static int DLANG_LITHUANIAN		= 18;	// Lithuanian
	public final static int DLANG_BOKMAL			= 19;	// Bokmal
	public final static int DLANG_POLISH			= 20;	// Polish
	public final static int DLANG_PORTUGUESE		= 21; 	// Portuguese
	public final static int DLANG_PORTUGUESEB		= 22; 	// Portuguese (Brazil)
	public final static int DLANG_ROMANIAN			= 23; 	// Romanian
	public final static int DLANG_SLOVAK				= 24; 	// Slovak
	public final static int DLANG_SLOVENIAN			= 25; 	// Slovenian
	public final static int DLANG_SWEDISH			= 26; 	// Swedish
	public final static int DLANG_TURKISH			= 27; 	// Turkish
	public final static int DLANG_VIETNAMESE			= 28; 	// Vietnamese
	public final static int DLANG_BELARUSIAN			= 29; 	// Belarusian
	public final static int DLANG_BULGARIAN			= 30; 	// Bulgarian
	public final static int DLANG_GREEK				= 31; 	// Greek
	public final static int DLANG_KAZAKH				= 32; 	// Kazakh
	public final static int DLANG_MACEDONIAN			= 33; 	// Macedonian
	public final static int DLANG_MONGOLIAN			= 34; 	// Mongolian
	public final static int DLANG_RUSSIAN			= 35; 	// Russian
	public final static int DLANG_UKRAINIAN			= 36; 	// Ukrainian
	public final static int DLANG_SERBIAN			= 37; 	// Serbian
	public final static int DLANG_TATAR				= 38; 	// Tatar
	public final static int DLANG_FIJIAN				= 39; 	// Fijian
	public final static int DLANG_MAORI				= 40; 	// Maori
	public final static int DLANG_SAMOAN				= 41; 	// Samoan
	public final static int DLANG_TAITIAN			= 42; 	// Taitian
	public final static int DLANG_TONGAN				= 43; 	// Tongan
	public final static int DLANG_OROMO				= 44; 	// Oromo
	public final static int DLANG_SOTHO				= 45; 	// Sotho
	public final static int DLANG_SWAHILI			= 46; 	// Swahili
	public final static int DLANG_SWATI				= 47; 	// Swati
	public final static int DLANG_XHOSA				= 48; 	// Xhosa
	public final static int DLANG_ZULU				= 49; 	// Zulu
	public final static int DLANG_INDONESIAN			= 50; 	// Indonesian
	public final static int DLANG_MALAY				= 51; 	// Malay
	public final static int DLANG_GALICIAN			= 52; 	// Galician
	public final static int DLANG_GERMANY			= 53; 	// Germany
	public final static int DLANG_IRISH				= 54; 	// Irish
	public final static int DLANG_AFRIKAANS			= 55; 	// Afrikaans
	/**
	 * 56 is the last code of the first block; rows 57–100 of the table are DTYPE_NONE fillers that
	 * no constant here names.
	 */
	public final static int DLANG_NYNORSK			= 56; 	// NyNorsk

	/**
	 * The second block starts at 101 rather than 57, so the lookup table must keep its 44 filler
	 * rows for these codes to land on their own rows.
	 */
	public final static int DLANG_KOREAN				= 101; 	// Korean
	/**
	 * The China, Taiwan and Hong Kong codes map to DTYPE_SIMP, DTYPE_TRAD and DTYPE_TRAD, so 103
	 * and 104 share one default.
	 */
	public final static int DLANG_CHINA				= 102; 	// China
	public final static int DLANG_TAIWAN				= 103; 	// Taiwan
	public final static int DLANG_HONGKONG			= 104; 	// Hongkong
	public final static int DLANG_JAPANESE			= 105; 	// Japanese
	/**
	 * Arabic, Farsi and Urdu (106–108) all default to DTYPE_ARABIC, and Hindi and Bengali
	 * (109–110) both default to DTYPE_DEVANAGARI.
	 */
	public final static int DLANG_ARABIC				= 106; 	// Arabic
	public final static int DLANG_FARSI				= 107; 	// Farsi
	public final static int DLANG_URDU				= 108; 	// Urdu
	public final static int DLANG_HINDI				= 109; 	// Hindi
	public final static int DLANG_BENGALI			= 110; 	// Bengali
	public final static int DLANG_HEBREW				= 111; 	// Hebrew
	/**
	 * 112 is the highest code and the last table index; any code above it gets DTYPE_NONE from
	 * getDefaultSetting.
	 */
	public final static int DLANG_THAI				= 112; 	// Thai
	
	////////////////////////////////////
	//	LanguageType
	private static final int typeFlag(int pos) {
		// Shifts 1 left by pos: pos 0 gives 1 and pos 21 gives 2097152. Java uses only the low
		// five bits of an int shift count, so pos 31 gives a negative int and pos 32 wraps back to
		// 1; positions 0–30 give distinct positive flags.
		return 1 << pos;
	}

	/**
	 * Bit 0 makes DTYPE_NONE equal 1, not zero, so a mask holding only DTYPE_NONE is nonzero and
	 * behaves as a flag of its own.
	 */
	public static final int DTYPE_NONE 			= typeFlag(0);
	/**
	 * Each flag owns one bit, so masks combine with | and are tested with &; for example
	 * DTYPE_UPPERCASE | DTYPE_LOWERCASE is 2 | 4 = 6.
	 */
	public static final int DTYPE_UPPERCASE		= typeFlag(1);
	public static final int DTYPE_LOWERCASE		= typeFlag(2);
	public static final int DTYPE_CONSONANT		= typeFlag(3);
	public static final int DTYPE_VOWEL			= typeFlag(4);
	/**
	 * DTYPE_CONSONANT, DTYPE_VOWEL and DTYPE_TONE are bits 3–5 (8, 16, 32), and the Thai row ORs
	 * all three into 56.
	 */
	public static final int DTYPE_TONE			= typeFlag(5);
	public static final int DTYPE_NUMERIC		= typeFlag(6);
	public static final int DTYPE_SIGN			= typeFlag(7);
	/**
	 * Bits 8 and 9 give 256 and 512; the Japanese row combines them into 768.
	 */
	public static final int DTYPE_HIRAGANA		= typeFlag(8);
	public static final int DTYPE_KATAGANA		= typeFlag(9);
	public static final int DTYPE_KANJI			= typeFlag(10);
	public static final int DTYPE_SIMP			= typeFlag(11);
	public static final int DTYPE_TRAD			= typeFlag(12);
	public static final int DTYPE_RADICAL		= typeFlag(13);
	/**
	 * DTYPE_LATIN is 16384; only the Serbian and Tatar rows add it to the case flags, giving
	 * 16390.
	 */
	public static final int DTYPE_LATIN			= typeFlag(14);
	public static final int DTYPE_CYRILLIC		= typeFlag(15);
	public static final int DTYPE_ARABIC			= typeFlag(16);
	public static final int DTYPE_HEBREW			= typeFlag(17);
	public static final int DTYPE_DEVANAGARI		= typeFlag(18);
	public static final int DTYPE_KOREAN			= typeFlag(19);
	public static final int DTYPE_HANJA			= typeFlag(20);
	/**
	 * DTYPE_GESTURE is bit 21, the highest in use, and no row of defaultSettings sets it; a new
	 * flag would take a bit from 22 to 30 to stay positive and distinct.
	 */
	public static final int DTYPE_GESTURE		= typeFlag(21);
	/**
	 * Row i holds the default type mask for language code i, with 113 rows covering codes 0–112.
	 * Every row from 0 to 56 except Serbian and Tatar is 6, and rows 57–100 hold only DTYPE_NONE.
	 */
	private static int[] defaultSettings = {
	/*	0	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_ENGLISH,			*/
	/*	1	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_ENGLISH_UK,		*/
	/*	2	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_ALBANIAN,			*/
	/*	3	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_AUSTRIA,			*/
	/*	4	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_BASQUE,			*/
	/*	5	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_CATALAN,			*/
	/*	6	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_CROATIAN,			*/
	/*	7	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_CZECH,			*/
	/*	8	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_DANISH,			*/
	/*	9	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_DUTCH,			*/
	/*	10	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_ESTONIAN,			*/
	/*	11	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_FINNISH,			*/
	/*	12	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_FRENCH,			*/
	/*	13	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_SPANISH,			*/
	/*	14	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_HUNGARIAN,		*/
	/*	15	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_ICELANDIC,		*/
	/*	16	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_ITALIAN,			*/
	/*	17	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_LATVIAN,			*/
	/*	18	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_LITHUANIAN,		*/
	/*	19	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_BOKMAL,			*/
	/*	20	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_POLISH,			*/
	/*	21	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_PORTUGUESE,		*/
	/*	22	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_PORTUGUESEB,		*/
	/*	23	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_ROMANIAN,			*/
	/*	24	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_SLOVAK,			*/
	/*	25	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_SLOVENIAN,		*/	
	/*	26	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_SWEDISH,			*/
	/*	27	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_TURKISH,			*/
	/*	28	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_VIETNAMESE,		*/   
	/*	29	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_BELARUSIAN,		*/   
	/*	30	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_BULGARIAN,		*/   
	/*	31	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_GREEK,			*/
	/*	32	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_KAZAKH,			*/   
	/*	33	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_MACEDONIAN,		*/   
	/*	34	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_MONGOLIAN,		*/   
	/*	35	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_RUSSIAN,			*/
	/*	36	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_UKRAINIAN,		*/
	/*	37	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE | DTYPE_LATIN,						/*	DLANG_SERBIAN,			*/	
	/*	38	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE | DTYPE_LATIN,						/*	DLANG_TATAR,			*/	
	/*	39	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_FIJIAN,			*/
	/*	40	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_MAORI,			*/	
	/*	41	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_SAMOAN,			*/	
	/*	42	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_TAITIAN,			*/
	/*	43	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_TONGAN,			*/	
	/*	44	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_OROMO,			*/	
	/*	45	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_SOTHO,			*/	
	/*	46	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_SWAHILI,			*/
	/*	47	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_SWATI,			*/	
	/*	48	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_XHOSA,			*/	
	/*	49	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_ZULU,				*/
	/*	50	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_INDONESIAN,		*/	
	/*	51	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_MALAY,			*/	
	/*	52	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_GALICIAN,			*/
	/*	53	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_GERMANY,			*/
	/*	54	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_IRISH,			*/
	/*	55	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_AFRIKAANS,		*/
	/*	56	*/		DTYPE_UPPERCASE | DTYPE_LOWERCASE,										/*	DLANG_NYNORSK,			*/
	/*	57	*/		DTYPE_NONE,	
	/*	58	*/		DTYPE_NONE,	
	/*	59	*/		DTYPE_NONE,	
	/*	60	*/		DTYPE_NONE,	
	/*	61	*/		DTYPE_NONE,	
	/*	62	*/		DTYPE_NONE,	
	/*	63	*/		DTYPE_NONE,	
	/*	64	*/		DTYPE_NONE,	
	/*	65	*/		DTYPE_NONE,	
	/*	66	*/		DTYPE_NONE,	
	/*	67	*/		DTYPE_NONE,	
	/*	68	*/		DTYPE_NONE,	
	/*	69	*/		DTYPE_NONE,	
	/*	70	*/		DTYPE_NONE,	
	/*	71	*/		DTYPE_NONE,	
	/*	72	*/		DTYPE_NONE,	
	/*	73	*/		DTYPE_NONE,	
	/*	74	*/		DTYPE_NONE,	
	/*	75	*/		DTYPE_NONE,	
	/*	76	*/		DTYPE_NONE,	
	/*	77	*/		DTYPE_NONE,	
	/*	78	*/		DTYPE_NONE,	
	/*	79	*/		DTYPE_NONE,	
	/*	80	*/		DTYPE_NONE,	
	/*	81	*/		DTYPE_NONE,	
	/*	82	*/		DTYPE_NONE,	
	/*	83	*/		DTYPE_NONE,	
	/*	84	*/		DTYPE_NONE,	
	/*	85	*/		DTYPE_NONE,	
	/*	86	*/		DTYPE_NONE,	
	/*	87	*/		DTYPE_NONE,	
	/*	88	*/		DTYPE_NONE,	
	/*	89	*/		DTYPE_NONE,	
	/*	90	*/		DTYPE_NONE,	
	/*	91	*/		DTYPE_NONE,	
	/*	92	*/		DTYPE_NONE,	
	/*	93	*/		DTYPE_NONE,	
	/*	94	*/		DTYPE_NONE,	
	/*	95	*/		DTYPE_NONE,	
	/*	96	*/		DTYPE_NONE,	
	/*	97	*/		DTYPE_NONE,	
	/*	98	*/		DTYPE_NONE,	
	/*	99	*/		DTYPE_NONE,	
	/*	100	*/		DTYPE_NONE,	
	/*	101	*/		DTYPE_KOREAN,				/*	DLANG_KOREAN,			*/	
	/*	102	*/		DTYPE_SIMP,					/*	DLANG_CHINA,			*/
	/*	103	*/		DTYPE_TRAD,					/*	DLANG_TAIWAN,			*/
	/*	104	*/		DTYPE_TRAD,					/*	DLANG_HONGKONG,			*/		
	/*	105	*/		DTYPE_HIRAGANA | DTYPE_KATAGANA,	/*	DLANG_JAPANESE,			*/
	/*	106	*/		DTYPE_ARABIC,				/*	DLANG_ARABIC			*/
	/*	107	*/		DTYPE_ARABIC,				/*	DLANG_FARSI				*/
	/*	108	*/		DTYPE_ARABIC,				/*	DLANG_URDU				*/
	/*	109	*/		DTYPE_DEVANAGARI,			/*	DLANG_HINDI				*/
	/*	110	*/		DTYPE_DEVANAGARI,			/*	DLANG_BENGALI			*/
	/*	111	*/		DTYPE_HEBREW,				/*	DLANG_HEBREW			*/
	/*	112	*/		DTYPE_CONSONANT | DTYPE_VOWEL | DTYPE_TONE,	/*	DLANG_THAI				*/
	};
	
	/**
	 * Returns the default type mask for a language code by direct array lookup, with no search
	 * over the constants.
	 */
	public static int getDefaultSetting(int nIndex) {
		// Codes up to 112 read their row directly, so 105 gives 768 and 0 gives 6. A code above
		// 112, such as 200, passes the length check into the DTYPE_NONE branch and returns 1
		// instead of throwing.
		return nIndex > defaultSettings.length - 1 ? DTYPE_NONE : defaultSettings[nIndex];
	}
}
