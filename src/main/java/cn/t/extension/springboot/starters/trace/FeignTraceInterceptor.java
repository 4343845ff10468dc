/*
 * Feign request interceptor that copies the trace id and client id from the SLF4J MDC, the keys
 * WebTraceFilter sets, into outgoing request headers. A header that the template already carries
 * with a value is left untouched.
 */
package cn.t.extension.springboot.starters.trace;

import cn.t.common.trace.generic.TraceIdGenerator;
import cn.t.util.common.StringUtil;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.Collection;
import java.util.Map;

import org.slf4j.MDC;
import org.springframework.util.CollectionUtils;

public class FeignTraceInterceptor implements RequestInterceptor {

    private final String applicationName;

    @Override
    public void apply(RequestTemplate template) {
        Map<String, Collection<String>> headers = template.headers();
        // Only filled when the header is absent or has no values, so an id set explicitly on the
        // request wins over the MDC.
        if (CollectionUtils.isEmpty(headers.get("X-Request-Id"))) {
            String traceId = MDC.get("traceId");
            if (StringUtil.isEmpty(traceId)) {
                // 漏传的情况需要生成 traceId
                traceId = TraceIdGenerator.generateTraceId(applicationName);
            }

            template.header("X-Request-Id", traceId);
        }

        if (CollectionUtils.isEmpty(headers.get("X-Request-Client-Id"))) {
            // Unlike traceId, no fallback exists here: the value is sent exactly as the MDC holds
            // it.
            template.header("X-Request-Client-Id", MDC.get("clientId"));
        }
    }

    public FeignTraceInterceptor(String applicationName) {
        this.applicationName = applicationName;
    }

}
