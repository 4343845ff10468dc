/*
 * Servlet filter, run once per request, that takes the trace id from X-Request-Id or generates one
 * from the application name and remote address. It stores that id and the client id in the MDC for
 * the whole downstream chain.
 */
package cn.t.extension.springboot.starters.trace;

import cn.t.common.trace.generic.TraceIdGenerator;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.MDC;
import org.springframework.lang.NonNull;
import org.springframework.util.StringUtils;
import org.springframework.web.filter.OncePerRequestFilter;

public class WebTraceFilter extends OncePerRequestFilter {

    private final String applicationName;

    @Override
    protected void doFilterInternal(HttpServletRequest request, @NonNull HttpServletResponse response, @NonNull FilterChain chain) throws IOException, ServletException {
        String traceId = request.getHeader("X-Request-Id");
        // hasText also rejects whitespace, so a header of " " gets a generated id.
        if (!StringUtils.hasText(traceId)) {
            // 漏传的情况需要生成 traceId
            traceId = TraceIdGenerator.generateTraceId(applicationName, request.getRemoteAddr());
        }
        // MDC is thread-bound, so logging and FeignTraceInterceptor on this thread see these
        // values during the chain.
        MDC.put("traceId", traceId);
        MDC.put("clientId", request.getHeader("X-Request-Client-Id"));
        try {
            chain.doFilter(request, response);
        } finally {
            MDC.remove("traceId");
            MDC.remove("clientId");
        }
    }

    public WebTraceFilter(String applicationName) {
        this.applicationName = applicationName;
    }

}
