/*
 * Registers a TracedTaskDecorator bean, conditioned on an AsyncAnnotationBeanPostProcessor bean
 * being present, meaning @Async processing is set up.
 */
package cn.t.extension.springboot.starters.trace;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.AsyncAnnotationBeanPostProcessor;

public class AsyncTraceConfig {
    @ConditionalOnBean(AsyncAnnotationBeanPostProcessor.class)
    @Bean
    TracedTaskDecorator tracedTaskDecorator() {
        return new TracedTaskDecorator();
    }
}
