package com.cm.base.infoc.util;

import java.util.UUID;

/**
 * 会话ID
 */
public final class SessionIdUtil {
    private SessionIdUtil() {
    }

    /**
     * A random id, new for each session.
     */
    public static String newSessionId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
