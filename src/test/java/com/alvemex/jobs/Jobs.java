package com.alvemex.jobs;

import standin.Launch;

/** Plays host actions through the stand-in game (booted on first use) and joins what they printed. */
final class Jobs {
    private Jobs() {}

    /**
     * Runs the actions in order and joins every printed line with a newline, so one run can be
     * searched as a whole.
     */
    static String run(String... actions) throws Exception {
        StringBuilder out = new StringBuilder();
        for (String a : actions) for (String l : Launch.run(a)) out.append(l).append('\n');
        return out.toString();
    }
}
