package app.files;

import com.elnoren.files.MediaColumns;

/** A filter of medias that accepts only what all its filters accept. */
public class CompositeMediaFilter implements MediaColumnFilter {
    public MediaColumnFilter[] filters;

    public CompositeMediaFilter(MediaColumnFilter... filters) {
        this.filters = filters;
    }

    @Override
    public boolean accept(MediaColumns media) {
        // An empty or null filter array accepts everything; the && short-circuits, so later
        // filters are not called once one rejects.
        boolean result = true;
        if (filters != null && filters.length != 0)
            for (MediaColumnFilter filter : filters)
                result = result && filter.accept(media);
        return result;
    }
}
