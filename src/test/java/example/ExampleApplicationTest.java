/*
 * Drives the example application through MockMvc to check each auto-configured piece. It covers
 * date converters on parameters and JSON, logging of bound values, the reusable body filter,
 * result translation, the @Wrap interceptor, method validation and the uncaught exception handler.
 * OutputCaptureExtension supplies CapturedOutput so log lines can be asserted.
 */
package example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import javax.validation.ConstraintViolationException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

import shz.spring.BeanContainer;
import shz.spring.converter.LogConverter;

@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class ExampleApplicationTest {
    /**
     * Every date field set to 2024-01-02 03:04:05 or its parts. The same text serves as a request
     * body and as the strictly compared response.
     */
    private static final String DATES = "{\"date\":\"2024-01-02 03:04:05\",\"localDate\":\"2024-01-02\",\"localDateTime\":\"2024-01-02 03:04:05\",\"localTime\":\"03:04:05\"}";

    @Autowired
    MockMvc mvc;

    @Autowired
    LogConverter logConverter;

    @Test
    void autoConfigurationLoadsAndBeanContainerReachesItsBeans() {
        // Getting the very same instance shows BeanContainer holds this test's application
        // context.
        assertThat(BeanContainer.getBean(LogConverter.class)).isSameAs(logConverter);
    }

    @Test
    void datesBindFromRequestParameters() throws Exception {
        // Parameters bind by name onto the Dates record's components through the string
        // converters.
        mvc.perform(get("/dates").param("date", "2024-01-02 03:04:05").param("localDate", "2024-01-02")
                        .param("localDateTime", "2024-01-02 03:04:05").param("localTime", "03:04:05"))
                .andExpect(content().json(DATES, true));
        // Empty parameters must give null in every field rather than a parse error.
        mvc.perform(get("/dates").param("date", "").param("localDate", "").param("localDateTime", "").param("localTime", ""))
                .andExpect(content().json("{\"date\":null,\"localDate\":null,\"localDateTime\":null,\"localTime\":null}", true));
        // 02/01/2024 does not match yyyy-MM-dd, so parsing fails and the request is answered 400.
        mvc.perform(get("/dates").param("localDate", "02/01/2024")).andExpect(status().isBadRequest());
    }

    @Test
    void datesReadFromJsonBody() throws Exception {
        // Posting the JSON back must return every field unchanged, so reading and writing use the
        // same patterns.
        mvc.perform(post("/dates").contentType(MediaType.APPLICATION_JSON).content(DATES)).andExpect(content().json(DATES, true));
    }

    @Test
    void logConverterLogsBoundValues(CapturedOutput output) throws Exception {
        // Binding the name parameter passes through LogConverter, whose debug line must appear in
        // the captured output.
        mvc.perform(get("/greet").param("name", "bob"));
        assertThat(output).contains("Request value: bob");
    }

    @Test
    void reusableFilterLetsBodyBeReadTwice() throws Exception {
        // The body parameter reads the body once and the handler reads the stream again. Both must
        // see héllo, and the declared UTF-8 charset keeps é whole.
        mvc.perform(post("/echo").contentType("text/plain;charset=UTF-8").content("héllo")).andExpect(content().string("héllo|héllo"));
    }

    @Test
    void translatedItemsGetLabels() throws Exception {
        // X is missing from Item's table, so its label falls back to its code. The list comes back
        // inside Response's payload field.
        mvc.perform(post("/items").contentType(MediaType.APPLICATION_JSON).content("[{\"code\":\"M\"},{\"code\":\"F\"},{\"code\":\"X\"}]"))
                .andExpect(content().json("{\"payload\":[{\"code\":\"M\",\"label\":\"Male\"},{\"code\":\"F\",\"label\":\"Female\"},{\"code\":\"X\",\"label\":\"X\"}]}", true));
    }

    @Test
    void annotationInterceptorWrapsResult() throws Exception {
        // The response body is the interceptor's string, so its result replaces the handler's
        // return value.
        mvc.perform(get("/greet").param("name", "bob")).andExpect(content().string("x(hello bob)"));
    }

    @Test
    void blankNameIsRefusedByMethodValidation() {
        // @NotBlank rejects a single space. MockMvc rethrows the unhandled exception, so only its
        // root cause is checked.
        assertThatThrownBy(() -> mvc.perform(get("/greet").param("name", " "))).hasRootCauseInstanceOf(ConstraintViolationException.class);
    }

    @Test
    void uncaughtExceptionIsLogged(CapturedOutput output) throws Exception {
        Thread thread = new Thread(() -> {
            // Nothing in the thread catches this, so the JVM hands it to the default handler.
            throw new IllegalStateException("boom");
        }, "failing-worker");
        thread.start();
        // The handler runs in the dying thread before it ends, so after join the log line is
        // already written.
        thread.join();
        assertThat(output).contains("Uncaught exception in thread failing-worker").contains("IllegalStateException: boom");
    }
}
