/*
 * Combines filters with logical AND, stopping at the first filter that rejects.
 */
package media.filter;

import com.elnoren.files.MediaColumns;

public class AllMediaFilter implements MediaFilter {
    public MediaFilter[] filters;

    public AllMediaFilter(MediaFilter... filters) {
        this.filters = filters;
    }

    @Override
    public boolean matches(MediaColumns mediaColumns) {
        // With no filters, every item matches.
        if (filters == null || filters.length == 0) return true;

        for (MediaFilter filter : filters) {
            if (!filter.matches(mediaColumns))
                return false;
        }

        return true;
    }
}
