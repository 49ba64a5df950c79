package unnamed;

/**
 * The direction rules: A left to right, B right to left, C and D by the first strong character
 * (left to right, or right to left, when there is none), E right to left if any character is.
 * DEFAULT is C.
 */
public final class LayoutStyles {
    public static final LayoutStyle STYLE_A = (elements, count) -> false;
    public static final LayoutStyle STYLE_B = (elements, count) -> true;
    public static final LayoutStyle STYLE_C = (elements, count) -> firstStrong(elements, count, false);
    public static final LayoutStyle STYLE_D = (elements, count) -> firstStrong(elements, count, true);
    public static final LayoutStyle STYLE_E = (elements, count) -> {
        for (int i = 0; i < count; i++) {
            if (direction(elements[i]) == 1) {
                return true;
            }
        }
        return false;
    };
    public static final LayoutStyle DEFAULT = STYLE_C;

    /** 1 right to left, 0 left to right, -1 neutral. */
    static int direction(TextElement element) {
        switch (Character.getDirectionality(element.getChar())) {
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                return 0;
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                return 1;
            default:
                return -1;
        }
    }

    private static boolean firstStrong(TextElement[] elements, int count, boolean otherwise) {
        for (int i = 0; i < count; i++) {
            int d = direction(elements[i]);
            if (d >= 0) {
                return d == 1;
            }
        }
        return otherwise;
    }
}
