package app.search.handler;

import android.content.Context;
import android.text.TextUtils;

/**
 * Keeps one per-day counter under key, stored as "yyyyMMdd|count". A new date restarts the count.
 */
public final class DailyCounter extends RateLimiter {

    /**
     * the context
     */
    private Context context;

    /**
     * if checking is enabled
     */
    private boolean enabled;

    /**
     * the limit
     */
    private int limit;

    /**
     * the maxCount
     */
    private int maxCount;

    /**
     * the key
     */
    private String key = "iKey";

    /**
     * the defaultLimit
     */
    private int defaultLimit = 0;

    /**
     * Ctor
     *
     * @param context      the context
     * @param enabled      if checking is enabled
     * @param limit        the limit, or <= 0 to use the default limit
     * @param maxCount     the maximum count per day
     * @param key          the key for storing the counter
     * @param defaultLimit the default limit if limit is NOT set
     */
    public DailyCounter(Context context, boolean enabled, int limit,
                        int maxCount, String key, int defaultLimit) {
        this.context = context;
        this.enabled = enabled;
        this.limit = limit;
        this.maxCount = maxCount;
        this.key = key;
        this.defaultLimit = defaultLimit;
    }

    /**
     * Adds the count to today's stored counter, stored as "yyyyMMdd|count".
     */
    @Override
    public void recordCount(int count) {
        // nothing is recorded in this state
        if (AppState.getState(context) == 1) {
            return;
        }
        String currentDate = DateFormatter.format(System.currentTimeMillis(), "yyyyMMdd");
        String set = PrefsStore.get(context, key);
        if (!TextUtils.isEmpty(set)) {
            // The pipe is escaped because split takes a regex.
            String[] vals = set.split("\\|");
            if (vals != null && vals.length >= 2) {
                String setDate = vals[0];
                String setCount = vals[1];
                // A count stored for an earlier day is dropped, so only the new count is written.
                if (currentDate.equals(setDate)) {
                    // A stored count that is not an integer makes parseInt throw
                    // NumberFormatException.
                    count += Integer.parseInt(setCount);
                }
            } else {
                // A malformed entry is removed, and the put below replaces it anyway.
                PrefsStore.remove(context, key);
            }
        }
        PrefsStore.put(context, key, currentDate + "|" + count);
    }

    @Override
    protected boolean isLimitReached() {
        // State 1 always reports the limit as reached. This matches recordCount, which records
        // nothing in that state.
        if (AppState.getState(context) == 1) {
            return true;
        }
        // false when checking is disabled
        if (!enabled) {
            return false;
        }
        boolean allow = false;
        String set = PrefsStore.get(context, key);
        String currentDate = DateFormatter.format(System.currentTimeMillis(), "yyyyMMdd");
        if (TextUtils.isEmpty(set)) {
            allow = true;
        } else {
            String[] vals = set.split("\\|");
            if (vals != null && vals.length >= 2) {
                String setDate = vals[0];
                String setCount = vals[1];
                // different dates
                if (!currentDate.equals(setDate)) {
                    allow = true;
                } else {
                    // same day, is less than limit?
                    int count = Integer.parseInt(setCount);
                    // With maxCount 3 and a stored count of 3, the limit is reached.
                    allow = count < maxCount;
                }
            } else {
                PrefsStore.remove(context, key);
                allow = true;
            }
        }
        return !allow;
    }

    @Override
    public int getLimit() {
        int localLimit = Integer.MAX_VALUE;
        int state = AppState.getState(context);
        // In state 1 the configured limit is ignored and only defaultLimit can apply. With neither
        // set, Integer.MAX_VALUE is returned.
        if (state != 1 && limit > 0) {
            localLimit = limit;
        } else if (defaultLimit > 0 && defaultLimit < Integer.MAX_VALUE) {
            localLimit = defaultLimit;
        }
        // combine with the next limiter, taking the higher limit
        if (next != null) {
            // The higher value wins. For example, 50 here and 100 from next gives 100.
            localLimit = Math.max(localLimit, next.getLimit());
        }
        return localLimit;
    }
}
