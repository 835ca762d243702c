/*
 * Boots a Spring Boot application for the tests. It registers one AspectAnnotationHandler, so the
 * result of any method marked @Wrap is rewritten as a string.
 */
package example;

import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Supplier;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

import shz.spring.AspectAnnotationHandler;

/**
 * An application that uses the library; it is loaded by auto-configuration.
 */
@SpringBootApplication
public class ExampleApplication {
    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Bean
    AspectAnnotationHandler aspectAnnotationHandler() {
        // A single-entry list, so @Wrap is the only annotation this application intercepts.
        return () -> List.of(new AspectAnnotationHandler.InterceptorInfo<>(Wrap.class) {
            @Override
            public Object invoke(Method method, Object[] args, Supplier<Object> supplier) {
                // supplier.get() runs the target method, so hello bob under @Wrap("x") becomes
                // x(hello bob). The annotation is read from the method passed in, so that method
                // must carry @Wrap.
                return method.getAnnotation(Wrap.class).value() + "(" + supplier.get() + ")";
            }
        });
    }
}
