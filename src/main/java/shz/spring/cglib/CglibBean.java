/*
 * Copies property values into target objects, either bean-to-bean through cached cglib BeanCopier
 * instances or from a String-keyed map by setting matching fields. Overloads can create the target
 * from a class or map a whole collection into a list. An optional Converter transforms each value
 * on both paths.
 */
package shz.spring.cglib;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.springframework.cglib.beans.BeanCopier;
import org.springframework.cglib.core.Converter;

import shz.AccessibleHelp;
import shz.ToList;
import shz.ToObject;

public final class CglibBean {
    private CglibBean() {
        throw new IllegalStateException();
    }

    /**
     * A null target yields null and a null source returns the target untouched. Any Map source is
     * read as field names to values.
     */
    public static <T> T copy(Object source, T target, Converter converter) {
        if (target == null) return null;
        else if (source == null) return target;
        else if (source instanceof Map)
            return copy0((Map<String, ?>) source, target, converter);
        // The cache key includes whether a converter is given, because a copier built without
        // converter support ignores one.
        BeanCopier beanCopier = getBeanCopier(source.getClass(), target.getClass(), converter != null);
        beanCopier.copy(source, target, converter);
        return target;
    }

    private static <T> T copy0(Map<String, ?> source, T target, Converter converter) {
        if (source.isEmpty()) return target;
        // Only target fields whose names are keys in the map are set; other keys are ignored.
        Map<String, Field> fieldMap = ToObject.fieldMap(target.getClass(), source::containsKey);
        if (fieldMap.isEmpty()) return target;

        if (converter == null)
            fieldMap.forEach((k, v) -> ToObject.setField(v, target, source.get(k), null, Function.identity(), null));
        else
            fieldMap.forEach((k, v) -> ToObject.setField(v, target, converter.convert(source.get(k), v.getType(), setterName(v)), null, Function.identity(), null));
        return target;
    }

    private static final Map<Field, String> FIELD_SETTER_NAME_CACHE = new ConcurrentHashMap<>(128);

    /**
     * Example: field "name" gives "setName". Only an ASCII a to z first letter is uppercased, so
     * "_id" gives "set_id". Results are cached per Field.
     */
    private static String setterName(Field field) {
        return FIELD_SETTER_NAME_CACHE.computeIfAbsent(field, k -> {
            char[] chars = field.getName().toCharArray();
            char[] result = new char[chars.length + 3];
            result[0] = 's';
            result[1] = 'e';
            result[2] = 't';
            System.arraycopy(chars, 0, result, 3, chars.length);
            int delta = result[3] - 'a';
            if (delta >= 0 && delta <= 'z' - 'a')
                result[3] -= 'a' - 'A';
            return new String(result);
        });
    }

    private static final Map<String, BeanCopier> BEAN_COPIER_MAP = new ConcurrentHashMap<>(128);

    private static BeanCopier getBeanCopier(Class<?> source, Class<?> target, boolean useConverter) {
        // Key example: "a.A:b.B:true" for A to B with a converter.
        return BEAN_COPIER_MAP.computeIfAbsent(source.getTypeName() + ":" + target.getTypeName() + ":" + useConverter, k -> BeanCopier.create(source, target, useConverter));
    }

    public static <T> T copy(Object source, T target) {
        return copy(source, target, null);
    }

    public static <T> T copy(Object source, Class<T> cls, Converter converter) {
        return copy(source, AccessibleHelp.newObject(cls), converter);
    }

    public static <T> T copy(Object source, Class<T> cls) {
        return copy(source, AccessibleHelp.newObject(cls), null);
    }

    public static <T> List<T> copies(Collection<?> sources, Class<T> cls, Converter converter) {
        // Each element is copied into a fresh instance of cls.
        return ToList.explicitCollect(sources.stream().map(source -> copy(source, cls, converter)), sources.size());
    }

    public static <T> List<T> copies(Collection<?> sources, Class<T> cls) {
        return copies(sources, cls, null);
    }
}
