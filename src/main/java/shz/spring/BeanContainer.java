/*
 * Keeps the application context in a static field so code outside injection can look up beans.
 * setContext must run before getBean, or getBean throws NullPointerException on the null field.
 */
package shz.spring;

import org.springframework.context.ApplicationContext;

/**
 * Reaches the beans of the running application from code outside Spring.
 */
public final class BeanContainer {
    private static ApplicationContext context;

    private BeanContainer() {
        throw new IllegalStateException();
    }

    static void setContext(ApplicationContext context) {
        BeanContainer.context = context;
    }

    public static <T> T getBean(Class<T> cls) {
        return context.getBean(cls);
    }
}
