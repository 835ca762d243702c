/*
 * Needs runtime retention, so the interceptor can read it through reflection on the invoked
 * method.
 */
package example;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Wraps the method's result as value(result).
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Wrap {
    /**
     * Required, as it has no default.
     */
    String value();
}
