/*
 * Returning result unchanged hands the whole return value on for translation.
 */
package shz.spring.translate;

/**
 * Picks from a translated method's result what is to be translated.
 */
@FunctionalInterface
public interface TranslateMapper {
    Object apply(Object result);
}
