/*
 * Spring configuration that registers the web filter and Feign interceptor beans, hands each the
 * application name, and imports the async trace configuration.
 */
package cn.t.extension.springboot.starters.trace;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration(proxyBeanMethods = false)
@Import(AsyncTraceConfig.class)
public class TraceAutoConfiguration {

    @Bean
    WebTraceFilter webTraceFilter(@Value("${spring.application.name:}") String applicationName) {
        return new WebTraceFilter(applicationName);
    }

    @Bean
    FeignTraceInterceptor feignTraceInterceptor(@Value("${spring.application.name:}") String applicationName) {
        return new FeignTraceInterceptor(applicationName);
    }

}
