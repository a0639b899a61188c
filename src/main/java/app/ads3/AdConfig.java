package app.ads3;

import q1.g_2;

public final class AdConfig {
    /**
     * Fixed at class load, so every reader sees this one shared value.
     */
    public static final g_2 status = g_2.i;
}
