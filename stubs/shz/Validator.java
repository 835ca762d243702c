// Stand-in for the maker's core library, which can't be had.
package shz;

import java.util.Collection;

public final class Validator {
    private Validator() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
