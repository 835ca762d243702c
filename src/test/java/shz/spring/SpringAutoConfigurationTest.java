/*
 * Starts a bare context with AOP auto-configuration and the library's SpringAutoConfiguration. It
 * checks which beans each spring.auto property switches on or off, how annotation interceptors
 * nest and fail, and which calls reach the TranslateMapper. The Beans configuration supplies two
 * wrapping interceptors, a recording mapper and a Target bean whose annotated methods are proxied.
 */
package shz.spring;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.aop.AopAutoConfiguration;
import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.validation.beanvalidation.MethodValidationPostProcessor;

import shz.PRException;
import shz.spring.converter.LogConverter;
import shz.spring.converter.StringToDateConverter;
import shz.spring.converter.StringToLocalDateConverter;
import shz.spring.converter.StringToLocalDateTimeConverter;
import shz.spring.converter.StringToLocalTimeConverter;
import shz.spring.translate.Translate;
import shz.spring.translate.TranslateMapper;

class SpringAutoConfigurationTest {
    /**
     * Each run builds a fresh context, and withPropertyValues returns a new runner. Properties set
     * for one run therefore never reach another.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(AopAutoConfiguration.class, SpringAutoConfiguration.class));

    @Test
    void propertiesSwitchBeans() {
        // Maps each property suffix under spring.auto to the bean type it controls.
        Map<String, Class<?>> beans = Map.of("converter.log", LogConverter.class,
                "converter.string-date", StringToDateConverter.class,
                "converter.string-local-date", StringToLocalDateConverter.class,
                "converter.string-local-date-time", StringToLocalDateTimeConverter.class,
                "converter.string-local-time", StringToLocalTimeConverter.class,
                "converter.json-mapper", Jackson2ObjectMapperBuilderCustomizer.class,
                "validated", MethodValidationPostProcessor.class,
                "uncaught-exception-handler", DefaultUncaughtExceptionHandler.class);
        runner.run(context -> {
            // By default there is one bean of each listed type, and no reusable request filter.
            beans.values().forEach(type -> assertThat(context).hasSingleBean(type));
            assertThat(context).doesNotHaveBean("reusableRequestFilter");
        });
        // Setting any one property to false must remove its bean. The test also expects the
        // Jackson customizer gone when any string date converter is off.
        beans.forEach((property, type) -> runner.withPropertyValues("spring.auto." + property + "=false").run(context -> {
            assertThat(context).doesNotHaveBean(type);
            if (property.startsWith("converter.string-"))
                assertThat(context).doesNotHaveBean(Jackson2ObjectMapperBuilderCustomizer.class);
        }));
        // The filter is opt-in, and is registered under the bean name reusableRequestFilter.
        runner.withPropertyValues("spring.auto.filter.reusable=true").run(context -> assertThat(context).hasBean("reusableRequestFilter"));
    }

    /**
     * Without runtime retention, reflection cannot see the annotation on the method at all.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface A {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @interface B {
    }

    /**
     * The bean whose calls go through the proxy. Only methods marked A, B or Translate are
     * expected to be intercepted.
     */
    static class Target {
        @A
        @B
        public String both() {
            return "t";
        }

        @A
        public String fail() {
            throw new IllegalStateException("boom");
        }

        @Translate
        public String translated() {
            return "t";
        }

        public String plain() {
            return "p";
        }

        @Translate
        public String failing() {
            throw new IllegalStateException("boom");
        }
    }

    static final List<Object> TRANSLATED = new ArrayList<>();

    @Configuration(proxyBeanMethods = false)
    static class Beans {
        @Bean
        AspectAnnotationHandler aspectAnnotationHandler() {
            // A mutable copy, so the test can clear it; A is listed before B.
            List<AspectAnnotationHandler.InterceptorInfo<?>> list = new ArrayList<>(List.of(wrap(A.class, "a"), wrap(B.class, "b")));
            // The lambda hands out this same list on every call, so the test's clear() empties it
            // for the aspect too.
            return () -> list;
        }

        @Bean
        TranslateMapper translateMapper() {
            // Records the result and returns it unchanged, so the whole value goes on to
            // translation.
            return result -> {
                TRANSLATED.add(result);
                return result;
            };
        }

        @Bean
        Target target() {
            return new Target();
        }

        /**
         * Builds an interceptor that returns name(inner) around whatever the rest of the chain
         * gives.
         */
        static <T extends Annotation> AspectAnnotationHandler.InterceptorInfo<T> wrap(Class<T> cls, String name) {
            return new AspectAnnotationHandler.InterceptorInfo<>(cls) {
                @Override
                public Object invoke(Method method, Object[] args, Supplier<Object> supplier) {
                    return name + "(" + supplier.get() + ")";
                }
            };
        }
    }

    @Test
    void annotationInterceptorsRunLaterListedOutsideAndWrapFailures() {
        runner.withUserConfiguration(Beans.class).run(context -> {
            Target target = context.getBean(Target.class);
            // A is listed first yet ends up innermost. b(a(t)) shows that later entries wrap
            // earlier ones.
            assertThat(target.both()).isEqualTo("b(a(t))");
            // The target's IllegalStateException comes back as the cause of a PRException, so
            // callers never see the original type directly.
            assertThatThrownBy(target::fail).isInstanceOf(PRException.class).hasCauseInstanceOf(IllegalStateException.class).hasRootCauseMessage("boom");
            // After clearing, the next intercepted call fails with the fixed message instead of
            // running the method.
            context.getBean(AspectAnnotationHandler.class).interceptorInfoList().clear();
            assertThatThrownBy(target::both).isInstanceOf(PRException.class).hasMessage("注解切面列表为空");
        });
    }

    @Test
    void onlyAnnotatedMethodsThatReturnAreTranslated() {
        runner.withUserConfiguration(Beans.class).run(context -> {
            Target target = context.getBean(Target.class);
            // Not annotated, so its result never reaches the mapper.
            target.plain();
            // When a translated method throws, translation is skipped and the exception reaches
            // the caller unwrapped.
            assertThatThrownBy(target::failing).isInstanceOf(IllegalStateException.class);
            target.translated();
            // Only translated's t was recorded: not plain's p, and nothing from failing.
            assertThat(TRANSLATED).containsExactly("t");
        });
    }
}
