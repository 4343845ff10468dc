/*
 * Builds trace IDs from a prefix, a hyphen and a random UUID with its hyphens removed, which
 * leaves 32 hex characters.
 */
package cn.t.common.trace.generic;

import java.util.UUID;

public class TraceIdGenerator {

    public static String generateTraceId(String applicationName, String ip) {
        return generateTraceId(applicationName + "-" + ip);
    }

    public static String generateTraceId(String applicationName) {
        return applicationName + "-" + UUID.randomUUID().toString().replace("-", "");
    }

}
