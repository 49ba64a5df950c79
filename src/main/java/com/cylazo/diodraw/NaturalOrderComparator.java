/*
 * Orders strings so that numbers inside them compare by value, so "item9" sorts before "item10".
 * compare walks the toString() forms of both objects in step and skips spaces and zeros at the
 * current position. It passes each pair of digit runs to compareNumericRuns and otherwise compares
 * single characters.
 */
package com.cylazo.diodraw;

import java.io.Serializable;
import java.util.Comparator;

class NaturalOrderComparator implements Serializable, Comparator {
    // Compares the leading digit runs of both strings: the longer run sorts
    // after the shorter one; for runs of equal length the first differing
    // digit decides. Returns 0 if both runs are equal.
    int compareNumericRuns(String a, String b) {
        int log = 0;                       // remembered sign (0 = undecided)
        int ai = 0;
        int bi = 0;
        while (true) {
            char aRaw = charOrNul(a, ai);
            char bRaw = charOrNul(b, bi);
            // The NUL returned past the end is not a digit, so the end of a string also ends a
            // run.
            boolean inGood = Character.isDigit(aRaw);
            boolean inGood1 = Character.isDigit(bRaw);
            if (!inGood && !inGood1) {
                return log;                // both runs ended; use captured sign
            }
            if (!inGood) {
                return -1;                 // a's run is shorter -> a sorts first
            }
            if (!inGood1) {
                return 1;
            }
            // Trace "10" against "9": 1 < 9 records -1, then b's run ends first, so the result is
            // 1 and the recorded sign is never used.
            if (aRaw < bRaw) {
                if (log == 0) {
                    log = -1;
                }
            } else if (aRaw > bRaw) {
                if (log == 0) {
                    log = 1;
                }
            } else if (aRaw == 0 && bRaw == 0) {
                return log;
            }
            ai++;
            bi++;
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        String s1 = o1.toString();
        String s2 = o2.toString();

        int ai = 0;
        int bi = 0;
        while (true) {
            char aRaw = charOrNul(s1, ai);
            char bRaw = charOrNul(s2, bi);

            // Zeros and spaces at the current position are skipped, and aLead counts zeros since
            // the last space. So "007" against "7" compares '7' with '7' and gives 0.
            int aLead = 0;
            while (Character.isSpaceChar(aRaw) || aRaw == '0') {
                if (aRaw == '0')
                    aLead++;
                else
                    aLead = 0;
                aRaw = charOrNul(s1, ++ai);
            }

            int bLead = 0;
            while (Character.isSpaceChar(bRaw) || bRaw == '0') {
                if (bRaw == '0')
                    bLead++;
                else
                    bLead = 0;
                bRaw = charOrNul(s2, ++bi);
            }

            if (Character.isDigit(aRaw) && Character.isDigit(bRaw)) {
                // When the runs are equal, the result is 0 and the code falls through to compare
                // the current characters. These are equal digits, so both positions advance by
                // one.
                int d = compareNumericRuns(s1.substring(ai), s2.substring(bi));
                if (d != 0) {
                    return d;
                }
            }

            // The leading-zero counts only break a tie when zeros are skipped just before both
            // strings end: "a0" sorts after "a", by 1.
            if (aRaw == 0 && bRaw == 0) {
                return aLead - bLead;
            }

            if (aRaw < bRaw) {
                return -1;
            }
            if (aRaw > bRaw) {
                return 1;
            }

            ai++;
            bi++;
        }
    }

    /**
     * Returning NUL past the end makes a string's end the lowest character, so "ab" sorts before
     * "abc".
     */
    static char charOrNul(String s, int i) {
        return i >= s.length() ? 0 : s.charAt(i);
    }
}
