/*
 * Starts the application with a real server on a random port. It checks that inbound request
 * headers reach the MDC and that a trace ID is generated when the header is missing or blank. It
 * also checks that Feign requests carry the trace ID, and that async tasks inherit the caller's
 * MDC and then drop it. The application name orders and a one-thread task pool make generated IDs
 * and the worker thread name predictable.
 */
package cn.t.extension.springboot.starters.trace.app;

import static org.assertj.core.api.Assertions.assertThat;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.RequestEntity;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"spring.application.name=orders", "spring.task.execution.pool.core-size=1"})
class TraceStarterTest {

    @Autowired
    TestRestTemplate rest;
    @Autowired
    RequestInterceptor interceptor;
    @Autowired
    App app;

    // Sends both tracing headers, so the endpoint's traceId/clientId echo shows what reached the
    // MDC.
    String get(String traceId) {
        return rest.exchange(RequestEntity.get("/trace").header("X-Request-Id", traceId)
                .header("X-Request-Client-Id", "web").build(), String.class).getBody();
    }

    @Test
    void inboundHeadersReachMdc() {
        assertThat(get("abc")).isEqualTo("abc/web");
    }

    @Test
    void missingOrBlankRequestIdIsGenerated() {
        assertThat(rest.getForObject("/trace", String.class)).startsWith("orders-127.0.0.1-");
        // A single space is treated like a missing header, so the generated ID starts with the
        // application name and the client's loopback address.
        assertThat(get(" ")).startsWith("orders-127.0.0.1-");
    }

    @Test
    void feignCallCarriesTraceId() {
        // Sets the MDC on the test thread, which is where the interceptor runs.
        MDC.put("traceId", "abc");
        RequestTemplate template = new RequestTemplate();
        interceptor.apply(template);
        assertThat(template.headers().get("X-Request-Id")).containsExactly("abc");

        // A header already on the template takes precedence over the MDC value abc.
        template = new RequestTemplate().header("X-Request-Id", "kept");
        interceptor.apply(template);
        assertThat(template.headers().get("X-Request-Id")).containsExactly("kept");

        MDC.clear();
        template = new RequestTemplate();
        interceptor.apply(template);
        // With the MDC empty, the interceptor has to make a fresh ID prefixed with the application
        // name.
        assertThat(template.headers().get("X-Request-Id").iterator().next()).startsWith("orders-");
    }

    @Test
    void asyncTaskSeesCallersTraceIdAndLeavesNone() throws Exception {
        MDC.put("traceId", "abc");
        assertThat(app.async().get()).isEqualTo("abc task-1");
        MDC.clear();
        // The second call also runs on task-1. Seeing null there shows that the first task's MDC
        // was cleared, not merely that the caller had none.
        assertThat(app.async().get()).isEqualTo("null task-1");
    }

    @SpringBootApplication
    @EnableAsync
    @RestController
    static class App {

        @GetMapping("/trace")
        String trace() {
            // String concatenation renders a missing MDC key as the text null.
            return MDC.get("traceId") + "/" + MDC.get("clientId");
        }

        @Async
        public CompletableFuture<String> async() {
            return CompletableFuture.completedFuture(MDC.get("traceId") + " " + Thread.currentThread().getName());
        }
    }

}
