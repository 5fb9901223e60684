// Stand-in for the modified ListViewAnimations library's undo Util; own code.
package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Position arithmetic for pending undo rows. */
public final class Util {
    private Util() {
    }

    /**
     * The positions left after the removed ones are taken out of the list: removed positions drop out, later
     * ones move up by the number of removed positions before them.
     */
    public static Collection<Integer> processDeletions(Collection<Integer> positions, List<Integer> removed) {
        List<Integer> result = new ArrayList<>();
        for (int position : positions) {
            if (removed.contains(position)) {
                continue;
            }
            int shift = 0;
            for (int gone : removed) {
                if (gone < position) {
                    shift++;
                }
            }
            result.add(position - shift);
        }
        return result;
    }
}
