/*
 * Lets the application name which annotations trigger interception and what each interceptor does.
 * Each InterceptorInfo pairs one annotation type with an invoke that may call the supplier to run
 * the rest of the chain, then shape or replace its result.
 */
package shz.spring;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Supplier;

/**
 * Defined by the application: every method carrying one of the listed annotations runs through the
 * matching interceptors.
 */
public interface AspectAnnotationHandler {
    /**
     * The tests expect later entries to wrap earlier ones, and an intercepted call to fail with
     * PRException when this list is empty.
     */
    List<InterceptorInfo<?>> interceptorInfoList();

    abstract class InterceptorInfo<A extends Annotation> {
        /**
         * Annotation type this interceptor answers to.
         */
        public final Class<A> cls;

        protected InterceptorInfo(Class<A> cls) {
            this.cls = cls;
        }

        /**
         * The supplier runs the rest of the chain and returns its result.
         */
        public abstract Object invoke(Method method, Object[] args, Supplier<Object> supplier);
    }
}
