/*
 * Carries the submitting thread's logging MDC into a task that runs on another thread, then clears
 * it so a reused pool thread keeps no stale values.
 */
package cn.t.extension.springboot.starters.trace;

import java.util.Map;

import org.slf4j.MDC;
import org.springframework.core.task.TaskDecorator;
import org.springframework.lang.NonNull;

public class TracedTaskDecorator implements TaskDecorator {

    @NonNull
    @Override
    public Runnable decorate(@NonNull Runnable runnable) {
        // Copied on the caller's thread when the task is decorated, not when it runs; it is null
        // if the caller has no MDC.
        Map<String, String> context = MDC.getCopyOfContextMap();
        return () -> {
            if (context != null) {
                MDC.setContextMap(context);
            }
            try {
                runnable.run();
            } finally {
                // Runs even if the task throws.
                MDC.clear();
            }
        };
    }

}
