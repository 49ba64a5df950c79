package unnamed;

/**
 * Each mode maps to a searcher Option in setMode.
 */
public enum SearchMode
{
    /** <p>Searcher option (0.5, 80).</p> */
    FASTEST,

    /** <p>Searcher option (0.4, 80).</p> */
    NORMAL,

    /** <p>Searcher option (0.2, 80).</p> */
    EXACTLY,

}
