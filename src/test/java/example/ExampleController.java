/*
 * Exposes the endpoints the tests use to exercise each feature: date binding from parameters and
 * JSON, reading a body twice, translating a Response payload, and a validated, intercepted
 * greeting. @Validated on the class is what lets @NotBlank on a method parameter be checked.
 */
package example;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.constraints.NotBlank;

import org.springframework.util.StreamUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import shz.Response;
import shz.spring.cglib.CglibBean;
import shz.spring.translate.Translate;

@Validated
@RestController
public class ExampleController {
    /**
     * With no annotation on the parameter, Spring binds request parameters onto the record's
     * components by name.
     */
    @GetMapping("/dates")
    public Dates dates(Dates dates) {
        return dates;
    }

    @PostMapping("/dates")
    public Dates datesBody(@RequestBody Dates dates) {
        return dates;
    }

    @PostMapping("/echo")
    public String echo(@RequestBody String body, HttpServletRequest request) throws IOException {
        // The body parameter already consumed the body, so reading the stream again gives it a
        // second time only when the request is reusable.
        return body + "|" + StreamUtils.copyToString(request.getInputStream(), StandardCharsets.UTF_8);
    }

    @Translate
    @PostMapping("/items")
    public Response<List<Item>> items(@RequestBody List<Map<String, Object>> rows) {
        // CglibBean.copies turns each map into an Item; @Translate then expects the Items' labels
        // filled after return.
        return Response.ok(CglibBean.copies(rows, Item.class));
    }

    @Wrap("x")
    @GetMapping("/greet")
    public String greet(@RequestParam @NotBlank String name) {
        return "hello " + name;
    }
}
