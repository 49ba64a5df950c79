package unnamed;

/**
 * Where an over-long line is cut: START, END, END with the short two-dot leader, or MARQUEE (not
 * cut, scrolled).
 */
public enum EllipsizeMode {
    START,
    END,
    END_SMALL,
    MARQUEE
}
