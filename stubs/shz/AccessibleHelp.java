// Stand-in for the maker's core library, which can't be had.
package shz;

import java.lang.reflect.Constructor;

public final class AccessibleHelp {
    private AccessibleHelp() {
    }

    public static <T> T newObject(Class<T> cls) {
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw PRException.of(e);
        }
    }
}
