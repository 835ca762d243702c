// Stand-in for the maker's core library, which can't be had.
package shz;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ToList {
    private ToList() {
    }

    public static <T> List<T> explicitCollect(Stream<T> stream, int size) {
        return stream.collect(Collectors.toCollection(() -> new ArrayList<>(size)));
    }
}
