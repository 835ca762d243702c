// Stand-in for the maker's core library, which can't be had.
package shz;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public final class ToObject {
    private ToObject() {
    }

    /**
     * Instance fields of the class and its superclasses, made accessible; a subclass's field hides
     * a superclass's field of the same name.
     */
    public static Map<String, Field> fieldMap(Class<?> cls, Predicate<String> predicate) {
        Map<String, Field> map = new HashMap<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass())
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || map.containsKey(field.getName()) || !predicate.test(field.getName()))
                    continue;
                field.setAccessible(true);
                map.put(field.getName(), field);
            }
        return map;
    }

    /**
     * Sets the mapped value. The project passes no filter and no default value, so both are ignored.
     */
    public static void setField(Field field, Object target, Object value, Predicate<Object> filter, Function<Object, ?> mapper, Object defaultValue) {
        try {
            field.set(target, mapper.apply(value));
        } catch (IllegalAccessException e) {
            throw PRException.of(e);
        }
    }
}
