/*
 * Registers Spring beans that build request-date parsing, JSON date handling, an optional request
 * filter, method validation and two AOP interceptor chains. Most beans are switched by a property
 * and step aside when the application already defines an equivalent bean. The four string-to-date
 * converter beans are shared with a Jackson builder customizer, so JSON bodies parse dates with
 * the same converters, while output uses fixed patterns. One advisor post-processes results of
 * methods marked Translate through a TranslateMapper. The other wraps methods bearing any
 * annotation registered in AspectAnnotationHandler with that annotation's handler.
 */
package shz.spring;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ser.std.DateSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalTimeSerializer;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.servlet.DispatcherType;

import org.aopalliance.aop.Advice;
import org.aopalliance.intercept.MethodInterceptor;
import org.springframework.aop.Advisor;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.validation.beanvalidation.MethodValidationPostProcessor;

import shz.Help;
import shz.PRException;
import shz.Response;
import shz.TimeHelp;
import shz.Validator;
import shz.msg.ServerFailureMsg;
import shz.spring.converter.LogConverter;
import shz.spring.converter.StringToDateConverter;
import shz.spring.converter.StringToLocalDateConverter;
import shz.spring.converter.StringToLocalDateTimeConverter;
import shz.spring.converter.StringToLocalTimeConverter;
import shz.spring.filter.ReusableRequestFilter;
import shz.spring.translate.TranslateMapper;

/**
 * Bean methods are not proxied, so calling one directly builds a new instance; dependencies arrive
 * as method parameters instead. Loaded before Jackson's auto-configuration, whose own customizer
 * bean would otherwise keep ours out through @ConditionalOnMissingBean.
 */
@Configuration(proxyBeanMethods = false)
@AutoConfigureBefore(JacksonAutoConfiguration.class)
class SpringAutoConfiguration {
    /**
     * Optional injection: when no context is available the field stays null, and init passes that
     * null on unchanged.
     */
    @Autowired(required = false)
    ApplicationContext context;

    @PostConstruct
    void init() {
        // Runs once field injection has finished, so BeanContainer receives whatever context was
        // injected.
        BeanContainer.setContext(context);
    }

    /**
     * Each converter bean is on unless its property is set to something other than "true"; a
     * user-defined bean of the same type replaces it.
     */
    @Bean
    @ConditionalOnProperty(name = "spring.auto.converter.log", havingValue = "true", matchIfMissing = true)
    @ConditionalOnMissingBean(LogConverter.class)
    LogConverter logConverter() {
        return new LogConverter();
    }

    /**
     * This instance is also the one the Jackson customizer below receives for Date fields, so both
     * parsing paths share one converter.
     */
    @Bean
    @ConditionalOnProperty(name = "spring.auto.converter.string-date", havingValue = "true", matchIfMissing = true)
    @ConditionalOnMissingBean(StringToDateConverter.class)
    public StringToDateConverter stringToDateConverter() {
        return new StringToDateConverter();
    }

    @Bean
    @ConditionalOnProperty(name = "spring.auto.converter.string-local-date", havingValue = "true", matchIfMissing = true)
    @ConditionalOnMissingBean(StringToLocalDateConverter.class)
    public StringToLocalDateConverter stringToLocalDateConverter() {
        return new StringToLocalDateConverter();
    }

    @Bean
    @ConditionalOnProperty(name = "spring.auto.converter.string-local-date-time", havingValue = "true", matchIfMissing = true)
    @ConditionalOnMissingBean(StringToLocalDateTimeConverter.class)
    public StringToLocalDateTimeConverter stringToLocalDateTimeConverter() {
        return new StringToLocalDateTimeConverter();
    }

    @Bean
    @ConditionalOnProperty(name = "spring.auto.converter.string-local-time", havingValue = "true", matchIfMissing = true)
    @ConditionalOnMissingBean(StringToLocalTimeConverter.class)
    public StringToLocalTimeConverter stringToLocalTimeConverter() {
        return new StringToLocalTimeConverter();
    }

    /**
     * Created only when all four converter beans exist and no other customizer is defined, so
     * turning off any single converter property also drops this customizer.
     */
    @Bean
    @ConditionalOnProperty(name = "spring.auto.converter.json-mapper", havingValue = "true", matchIfMissing = true)
    @ConditionalOnBean({StringToDateConverter.class, StringToLocalDateConverter.class, StringToLocalDateTimeConverter.class, StringToLocalTimeConverter.class})
    @ConditionalOnMissingBean(Jackson2ObjectMapperBuilderCustomizer.class)
    Jackson2ObjectMapperBuilderCustomizer jackson2ObjectMapperBuilderCustomizer(StringToDateConverter stringToDateConverter,
                                                                                StringToLocalDateConverter stringToLocalDateConverter,
                                                                                StringToLocalDateTimeConverter stringToLocalDateTimeConverter,
                                                                                StringToLocalTimeConverter stringToLocalTimeConverter) {
        // Each deserializer hands the raw token text to the matching converter, so JSON fields
        // accept the same formats as converted request strings. Serialization is fixed instead:
        // Date is written as text with the pattern given, since Boolean.FALSE turns off numeric
        // timestamps, and the java.time types use the TimeHelp patterns.
        return builder -> builder
                .deserializerByType(Date.class, new JsonDeserializer<Date>() {
                    @Override
                    public Date deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
                        return stringToDateConverter.convert(p.getText());
                    }
                })
                .deserializerByType(LocalDate.class, new JsonDeserializer<LocalDate>() {
                    @Override
                    public LocalDate deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
                        return stringToLocalDateConverter.convert(p.getText());
                    }
                })
                .deserializerByType(LocalDateTime.class, new JsonDeserializer<LocalDateTime>() {
                    @Override
                    public LocalDateTime deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
                        return stringToLocalDateTimeConverter.convert(p.getText());
                    }
                })
                .deserializerByType(LocalTime.class, new JsonDeserializer<LocalTime>() {
                    @Override
                    public LocalTime deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
                        return stringToLocalTimeConverter.convert(p.getText());
                    }
                })
                //日期格式化器
                .serializerByType(Date.class, new DateSerializer(Boolean.FALSE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")))
                .serializerByType(LocalDate.class, new LocalDateSerializer(TimeHelp.DATE_PATTERN))
                .serializerByType(LocalDateTime.class, new LocalDateTimeSerializer(TimeHelp.DATE_TIME_PATTERN))
                .serializerByType(LocalTime.class, new LocalTimeSerializer(TimeHelp.TIME_PATTERN));
    }

    /**
     * Unlike most beans here, this filter is off unless "spring.auto.filter.reusable" is exactly
     * "true".
     */
    @Bean("reusableRequestFilter")
    @ConditionalOnProperty(name = "spring.auto.filter.reusable", havingValue = "true")
    @ConditionalOnMissingBean(name = "reusableRequestFilter")
    FilterRegistrationBean<ReusableRequestFilter> reusableRequestFilter() {
        FilterRegistrationBean<ReusableRequestFilter> frb = new FilterRegistrationBean<>();
        frb.setAsyncSupported(true);
        // Only plain request dispatches pass through it; forwards, includes, error and async
        // re-dispatches skip the filter.
        frb.setDispatcherTypes(DispatcherType.REQUEST);
        frb.setEnabled(true);
        frb.setFilter(new ReusableRequestFilter());
        frb.setName("reusableRequestFilter");
        frb.setOrder(1);
        frb.addUrlPatterns("/*");
        return frb;
    }

    /**
     * Enables checking of method parameters and return values for beans marked Validated, using
     * bean validation.
     */
    @Bean
    @ConditionalOnProperty(name = "spring.auto.validated", havingValue = "true", matchIfMissing = true)
    @ConditionalOnMissingBean(MethodValidationPostProcessor.class)
    MethodValidationPostProcessor methodValidationPostProcessor() {
        return new MethodValidationPostProcessor();
    }

    @Bean
    @ConditionalOnProperty(name = "spring.auto.uncaught-exception-handler", havingValue = "true", matchIfMissing = true)
    @ConditionalOnMissingBean(DefaultUncaughtExceptionHandler.class)
    DefaultUncaughtExceptionHandler defaultUncaughtExceptionHandler() {
        return new DefaultUncaughtExceptionHandler();
    }

    //翻译AOP
    @Bean
    @ConditionalOnMissingBean(TranslateMapper.class)
    TranslateMapper translateMapper() {
        // Default mapper unwraps a Response to its payload so translation acts on the carried
        // data; any other value passes through as is.
        return t -> t instanceof Response ? ((Response) t).getPayload() : t;
    }

    @Bean("translateAdvice")
    @ConditionalOnBean(TranslateMapper.class)
    Advice translateAdvice(TranslateMapper translateMapper) {
        // Runs the target first, then hands the result to Help.translate; it returns the same
        // reference proceed gave, so the caller sees whatever translate did to that object.
        return (MethodInterceptor) invocation -> {
            Object proceed = invocation.proceed();
            Help.translate(proceed, translateMapper::apply);
            return proceed;
        };
    }

    @Bean("translateAdvisor")
    @ConditionalOnBean(name = "translateAdvice")
    Advisor translateAdvisor(@Qualifier("translateAdvice") Advice translateAdvice) {
        AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
        // Matches only methods that carry the Translate annotation themselves.
        pointcut.setExpression("@annotation(shz.spring.translate.Translate)");
        return new DefaultPointcutAdvisor(pointcut, translateAdvice);
    }

    @Bean("aspectAnnotationAdvice")
    @ConditionalOnProperty(name = "aspect.handler.enabled", havingValue = "true", matchIfMissing = true)
    @ConditionalOnBean(AspectAnnotationHandler.class)
    Advice aspectAnnotationAdvice(AspectAnnotationHandler aspectAnnotationHandler) {
        // Requires an AspectAnnotationHandler bean and the property not set to something other
        // than "true".
        return (MethodInterceptor) invocation -> {
            // The handler list is read again on each call; an empty list is rejected through
            // ServerFailureMsg before the target runs.
            List<AspectAnnotationHandler.InterceptorInfo<?>> interceptorInfoList = aspectAnnotationHandler.interceptorInfoList();
            ServerFailureMsg.requireNon(Validator.isEmpty(interceptorInfoList), "注解切面列表为空");
            Method method = invocation.getMethod();
            Object[] args = invocation.getArguments();
            // Innermost step runs the real target; any Throwable is wrapped by PRException.of so
            // it fits a Supplier.
            AtomicReference<Supplier<Object>> supplier = new AtomicReference<>(() -> {
                try {
                    return invocation.proceed();
                } catch (Throwable t) {
                    throw PRException.of(t);
                }
            });
            // Example: with handlers A then B registered and both annotations present, the chain
            // ends as B(A(target)), so later entries run outermost. Entries whose annotation is
            // absent are skipped; if none match, the target runs alone.
            for (AspectAnnotationHandler.InterceptorInfo<?> interceptorInfo : interceptorInfoList) {
                Annotation annotation = method.getAnnotation(interceptorInfo.cls);
                if (annotation == null) continue;
                // wrap the chain built so far, not the supplier being set
                Supplier<Object> previous = supplier.get();
                supplier.set(() -> interceptorInfo.invoke(method, args, previous));
            }
            // Nothing runs before this call, which starts the outermost handler.
            return supplier.get().get();
        };
    }

    @Bean("aspectAnnotationAdvisor")
    @ConditionalOnBean(name = "aspectAnnotationAdvice")
    Advisor aspectAnnotationAdvisor(AspectAnnotationHandler aspectAnnotationHandler, @Qualifier("aspectAnnotationAdvice") Advice aspectAnnotationAdvice) {
        AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
        // Joins one term per registered annotation type, e.g. types X and Y give "@annotation(X)
        // || @annotation(Y)", so the advisor applies to methods carrying any of them.
        String expression = aspectAnnotationHandler.interceptorInfoList().stream()
                .map(interceptorInfo -> "@annotation(" + interceptorInfo.cls.getTypeName() + ")")
                .collect(Collectors.joining(" || "));
        pointcut.setExpression(expression);
        return new DefaultPointcutAdvisor(pointcut, aspectAnnotationAdvice);
    }
}
