/*
 * Picks a separator character set from a private mode number: getSeparators maps modes 1 to 8 to
 * the named strings, and isSeparatorMode reports whether the mode is one of those eight.
 */
package unnamed;

public final class SeparatorSets {

	public static String noSeparators = "";
	public static String signs = "+-";
	public static String dot = ".";
	public static String signsAndDot = "+-.";
	public static String symbols = "#*+-(),/.; ";
	public static String slashDash = "/-.";
	public static String colon = ":";
	public static String colonSlashDash = ":/-.";

	public final static String getSeparators() {
		String separators;

		// Any other mode, including the starting value 0, yields an empty string, the same as mode
		// 1.
		switch (mode) {
		case 1:
			separators = noSeparators;
			break;
		case 2:
			separators = signs;
			break;
		case 3:
			separators = dot;
			break;
		case 4:
			separators = signsAndDot;
			break;
		case 5:
			separators = symbols;
			break;
		case 6:
			separators = slashDash;
			break;
		case 7:
			separators = colon;
			break;
		case 8:
			separators = colonSlashDash;
			break;
		default:
			separators = "";
			break;
		}

		return separators;
	}

	public final static boolean isSeparatorMode() {
		return (mode == 8
			|| mode == 6
			|| mode == 3
			|| mode == 1
			|| mode == 5
			|| mode == 4
			|| mode == 2
			|| mode == 7);
	}

	private static int mode = 0;
	private static int maxLength = 256;
}
