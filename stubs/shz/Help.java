// Stand-in for the maker's core library, which can't be had.
package shz;

import java.util.Collection;
import java.util.function.Function;

public final class Help {
    private Help() {
    }

    /**
     * Maps the result, then translates each element of a collection or an array, or else the
     * mapped object itself.
     */
    public static void translate(Object result, Function<Object, ?> mapper) {
        Object mapped = mapper.apply(result);
        if (mapped instanceof Collection) ((Collection<?>) mapped).forEach(Help::translate0);
        else if (mapped instanceof Object[]) for (Object o : (Object[]) mapped) translate0(o);
        else translate0(mapped);
    }

    private static void translate0(Object o) {
        if (o instanceof Translatable) ((Translatable) o).translate();
    }
}
