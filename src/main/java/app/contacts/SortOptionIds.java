/*
 * String resource ids for sort options in two orders: one without and one with a
 * sort-by-capital-letter option.
 */
package app.contacts;

import com.elnoren.study.contacts.R;

public class SortOptionIds {

    public static final int[] sortOptionsWithoutLetter = new int[] {
            R.string.pcenter_contents_DefaultOrder,
            R.string.pcenter_contents_SortbyAuthorStars,
            R.string.pcenter_contents_SortbyApplicationAmount,
            R.string.pcenter_contents_SortbyNotes,
            R.string.pcenter_contents_SortbyCollections,
            R.string.pcenter_contents_SortbyReadingHours
    };

    /**
     * The capital-letter entry sits at index 1, so every later option's index is one higher than
     * in sortOptionsWithoutLetter. A selected position must be read against the array it came
     * from.
     */
    public static final int[] sortOptionsWithLetter = new int[] {
            R.string.pcenter_contents_DefaultOrder,
            R.string.pcenter_contents_SortbyCapitalLetter,
            R.string.pcenter_contents_SortbyAuthorStars,
            R.string.pcenter_contents_SortbyApplicationAmount,
            R.string.pcenter_contents_SortbyNotes,
            R.string.pcenter_contents_SortbyCollections,
            R.string.pcenter_contents_SortbyReadingHours
    };
}
