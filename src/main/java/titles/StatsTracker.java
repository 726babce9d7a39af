package titles;

/**
 * Server addresses held by Lib (Lib.getStatsTracker()): the base urls a relative music-pack url is
 * appended to, tried in order.
 */
public abstract class StatsTracker {
    public abstract String[] getUrls();
}
