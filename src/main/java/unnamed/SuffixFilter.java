/*
 * Filename filter that accepts names ending with the given suffix, case-sensitively, and never
 * looks at the directory.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

final class SuffixFilter implements FilenameFilter
{
    private final String suffix;
    
    SuffixFilter(String suffix)
    {
        this.suffix = suffix;
    }
    
    @Override
    public final boolean accept(File dir, String filename)
    {
        return filename.endsWith(this.suffix);
    }
}
