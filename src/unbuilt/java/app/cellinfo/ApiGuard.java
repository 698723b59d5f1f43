/*
 * Gates outgoing HTTP requests per named caller using JSON rules, and serves short-lived cached
 * responses flagged by a response header. updateConfig stores each caller's JSON in preferences
 * and parses it into an ApiConfig of timed block rules and host replacements. rewriteUrl loads
 * that stored JSON once per name, then either throws a RateLimitException when an active window
 * blocks the request or returns the URL with its host swapped. storeCachedResponse and
 * getCachedResponse share the redirects map, keyed app-wide or by URL path. Block reports are
 * queued in a shared list and sent in batches, while host-swap reports are sent at once.
 */
package app.cellinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ApiGuard
{
    /**
     * Parsed rules keyed by caller name; filled by applyConfig and read by rewriteUrl.
     */
    public static volatile ConcurrentHashMap<String, ApiConfig> configs = new ConcurrentHashMap(8);
    /**
     * Caller names whose stored config rewriteUrl has already tried to load, so preferences are
     * read at most once per name.
     */
    public static volatile List<String> requestedNames = Collections.synchronizedList(new ArrayList(8));
    /**
     * Cached responses keyed either by "app" (covers every request) or by a URL path, each with
     * its own expiry.
     */
    private static volatile ConcurrentHashMap<String, CachedResponse> redirects = new ConcurrentHashMap(8);
    /**
     * Shared generator for block draws; it is reseeded before every draw in isPeriodActive.
     */
    private static Random random = new Random();
    /**
     * Original host to replacement host for swaps already reported, so reportDomainMap sends one
     * event per host.
     */
    private static ConcurrentHashMap<String, String> domainReplacements = new ConcurrentHashMap(8);
    /**
     * Block report events waiting to be sent in a batch by flushEvents.
     */
    private static List<ReportEvent> pendingEvents = Collections.synchronizedList(new ArrayList(16));

    /**
     * Drops a caller's config both from memory and from the preferences file, so rewriteUrl cannot
     * reload it later.
     */
    private static synchronized void clearConfig(String paramString) {
        try {
            if (configs.containsKey(paramString))
                configs.remove(paramString);

            SharedPreferences.Editor localEditor = PrefsUtil.getEditor(AppInfo.context, "Yb3Blbl9odHRwX2NvbnRyb2w");
            PrefsUtil.remove(localEditor, paramString);
            PrefsUtil.save(localEditor);
        } catch (Throwable localThrowable) {
            CrcUtils.logError(localThrowable, "hlUtil", "rc");
        }
    }

    private static void putConfig(String paramString, ApiConfig paramApiConfig) {
        try {
            if (configs == null)
                configs = new ConcurrentHashMap(8);

            configs.put(paramString, paramApiConfig);
        } catch (Throwable localThrowable) {
            CrcUtils.logError(localThrowable, "hlUtil", "ucr");
        }
    }

    /**
     * Returns true when an active period forbids the request, reporting the block first. A rule
     * under "*" takes precedence and, when present, path rules are not consulted at all (block
     * level 1). Otherwise the request's URI path must equal a stored key exactly (block level 2).
     */
    private static boolean checkBlocked(String paramString1, ApiConfig paramApiConfig, String paramString2) {
        boolean bool = false;
        try {
            Map<String, List<PeriodRule>> localMap = paramApiConfig.blockRules;
            if ((localMap != null) && (localMap.size() > 0)) {
                if (localMap.containsKey("*")) {
                    if (matchesAnyPeriod(localMap.get("*"))) {
                        reportBlock(false, paramString2, paramString1, 1);
                        bool = true;
                    }
                } else {
                    String str = Uri.parse(paramString1).getPath();
                    if ((localMap.containsKey((str))) &&
                            (matchesAnyPeriod(localMap.get(str))))
                    {
                        reportBlock(false, paramString2, paramString1, 2);
                        bool = true;
                    }
                }
            }
        }
        catch (Throwable localThrowable) {
            CrcUtils.logError(localThrowable, "hlUtil", "inb");
        }
        return bool;
    }

    /**
     * Returns true as soon as one period is active; an empty or null list never blocks.
     */
    private static boolean matchesAnyPeriod(List<PeriodRule> paramList) {
        boolean bool = false;
        if ((paramList != null) && (paramList.size() > 0)) {
            for (PeriodRule localPeriodRule : paramList) {
                if (isPeriodActive(localPeriodRule)) {
                    bool = true;
                    break;
                }
            }
        }

        return bool;
    }

    private static String replaceDomain(String paramString1, ApiConfig paramApiConfig, String paramString2) {
        try {
            Map<String, String> localMap = paramApiConfig.domainMap;
            if ((localMap != null) && (localMap.size() > 0)) {
                Uri localUri = Uri.parse(paramString1);
                String str = localUri.getAuthority();
                if (localMap.containsKey(str)) {
                    String replacement = localMap.get(str);
                    paramString1 = localUri.buildUpon().authority(replacement).toString();
                    reportDomainMap(paramString2, str, replacement);
                }
            }
        } catch (Throwable localThrowable) {
            CrcUtils.logError(localThrowable, "hlUtil", "pdr");
        }
        return paramString1;
    }

    /**
     * Builds path-to-periods rules from the "block" array. The map is assigned only after the
     * whole array is parsed, so a failure part way leaves the earlier blockRules in place.
     */
    private static void parseBlockRules(ApiConfig paramApiConfig, JSONObject paramJSONObject) {
        try {
            JSONArray localJSONArray = paramJSONObject.optJSONArray("block");
            if (localJSONArray == null)
                return;

            HashMap<String, List<PeriodRule>> localHashMap = new HashMap<>(8); int i = 0; while (i < localJSONArray.length()) {
            JSONObject localObject = localJSONArray.optJSONObject(i);
            if (localObject != null) {
                String str1 = localObject.optString("api");
                if (!TextUtils.isEmpty(str1)) {
                    // Keys are normalised to one leading slash and no trailing slash, so "api/v1/"
                    // and "/api/v1" both become "/api/v1", matching Uri.getPath of a request.
                    if (!str1.startsWith("/"))
                        str1 = "/" + str1;

                    String str2 = str1;
                    if (str1.endsWith("/"))
                        str2 = str1.substring(0, str1.length() - 1);

                    JSONArray localPeriods = localObject.optJSONArray("periods");
                    ArrayList<PeriodRule> localArrayList = new ArrayList<>();
                    for (int j = 0; j < localPeriods.length(); j++) {
                        JSONObject localPeriod = localPeriods.optJSONObject(j);
                        if (localPeriod != null) {
                            PeriodRule localPeriodRule = new PeriodRule();
                            localPeriodRule.begin = localPeriod.optString("begin");
                            localPeriodRule.duration = localPeriod.optInt("duration");
                            // percent is a 0 to 1 pass fraction that isPeriodActive reads;
                            // optDouble yields NaN when the key is absent.
                            localPeriodRule.percent = localPeriod.optDouble("percent");
                            localArrayList.add(localPeriodRule);
                        }
                    }
                    // A later entry with the same normalised path replaces an earlier one.
                    localHashMap.put(str2, localArrayList);
                }
            }
                ++i;
        }
            paramApiConfig.blockRules = localHashMap;
        } catch (Throwable localThrowable) {
            CrcUtils.logError(localThrowable, "hlUtil", "pbr");
        }
    }

    /**
     * Copies every key of the "domainMap" object as a host and its string value as the replacement
     * host.
     */
    private static void parseDomainMap(ApiConfig paramApiConfig, JSONObject paramJSONObject) {
        try {
            JSONObject localJSONObject = paramJSONObject.optJSONObject("domainMap");
            if (localJSONObject == null)
                return;

            JSONArray localNames = localJSONObject.names();
            if (localNames == null)
                return;

            HashMap<String, String> localHashMap = new HashMap<>(8);
            for (int i = 0; i < localNames.length(); i++) {
                String str = localNames.optString(i);
                localHashMap.put(str, localJSONObject.optString(str));
            }
            paramApiConfig.domainMap = localHashMap;
        } catch (Throwable localThrowable) {
            CrcUtils.logError(localThrowable, "hlUtil", "pdr");
        }
    }

    /**
     * A period blocks only inside its window: from begin (a "HH:mm:ss" time resolved by
     * ResourceLoader) for duration seconds. percent 1.0 means never block and 0.0 means always
     * block within the window. Otherwise a fresh draw blocks when it exceeds percent, so percent
     * 0.3 blocks about 70% of requests in the window.
     */
    private static boolean isPeriodActive(PeriodRule paramPeriodRule) {
        boolean bool = false;
        if (paramPeriodRule != null) {
            if (paramPeriodRule.percent == 1.0D) {
                bool = false;
            } else {
                long l = System.currentTimeMillis();
                if ((!TextUtils.isEmpty(paramPeriodRule.begin)) && (paramPeriodRule.duration > 0)) {
                    // Elapsed milliseconds since the begin time; it must be strictly positive and
                    // below duration times 1000, so a 60-second window covers 1 to 59999 ms.
                    long elapsed = l - ResourceLoader.parseTime(paramPeriodRule.begin, "HH:mm:ss").getTimeInMillis();
                    if ((elapsed > 0L) && (elapsed < paramPeriodRule.duration * 1000)) {
                        if (paramPeriodRule.percent == 0.0D) {
                            bool = true;
                        } else {
                            if (random == null) {
                                random = new Random();
                            }
                            // Reseeding from a random UUID plus the current time makes each draw
                            // independent of earlier ones.
                            random.setSeed(UUID.randomUUID().hashCode() + l);
                            bool = random.nextDouble() > paramPeriodRule.percent;
                        }
                    }
                }
            }
        }
        return bool;
    }

    /**
     * Queues a block event; the flag picks the cached-response block type (true) or the local rule
     * block type (false), and level is 1 for app-wide or 2 for path blocks. Nothing is queued
     * without a context, caller name or URL.
     */
    private static void reportBlock(boolean paramBoolean, String paramString1, String paramString2, int paramInt) {
        try {
            Context localContext = AppInfo.context;
            if ((localContext != null) && (!TextUtils.isEmpty(paramString1)) && (!TextUtils.isEmpty(paramString2))) {
                JSONObject localJSONObject = new JSONObject();
                localJSONObject.put("timestamp", System.currentTimeMillis());
                String str = Measurement.getCached(paramString1);
                Object localObject = Measurement.TYPE_CACHED_BLOCK;
                if (!paramBoolean) {
                    localObject = Measurement.TYPE_LOCAL_BLOCK;
                }

                localJSONObject.put("type", localObject);
                localJSONObject.put("name", paramString1);
                localJSONObject.put("version", str);
                // Only the URI path is reported, not the host or query.
                localJSONObject.put("uri", Uri.parse(paramString2).getPath());
                localJSONObject.put("blockLevel", paramInt);
                String body = localJSONObject.toString();

                if (TextUtils.isEmpty(body))
                    return;

                // The same event header is used by every report method here; only the body JSON
                // differs.
                ReportEvent localReportEvent = new ReportEvent(localContext, "core", "2.0", "O005");
                localReportEvent.setBody(body);
                if (pendingEvents == null)
                    pendingEvents = Collections.synchronizedList(new ArrayList(16));

                // Adding and the size check share the lock so a batch is flushed exactly when the
                // fifteenth event lands; flushEvents re-enters this same lock through drainEvents.
                synchronized (pendingEvents) {
                    pendingEvents.add(localReportEvent);
                    // send in batches once enough events have queued up
                    if (pendingEvents.size() >= 15) {
                        flushEvents();
                    }
                }
            }
        } catch (Throwable localThrowable) {
        }
    }

    /**
     * Sends a host-swap event immediately rather than queueing it, but only the first time a given
     * original host is swapped.
     */
    private static void reportDomainMap(String paramString1, String paramString2, String paramString3) {
        try {
            Context localContext = AppInfo.context;
            if ((localContext != null) && (!TextUtils.isEmpty(paramString1))) {
                if (domainReplacements == null)
                    domainReplacements = new ConcurrentHashMap(8);

                // each replaced host is reported only once
                synchronized (domainReplacements) {
                    if (domainReplacements.containsKey(paramString2))
                        return;
                    domainReplacements.put(paramString2, paramString3);
                }
                JSONObject localJSONObject = new JSONObject();
                localJSONObject.put("timestamp", System.currentTimeMillis());
                localJSONObject.put("type", Measurement.TYPE_5);
                localJSONObject.put("name", paramString1);
                localJSONObject.put("version", Measurement.getCached(paramString1));
                // Original and replacement host are joined by "#", e.g. "a.com#b.com".
                localJSONObject.put("hostname", paramString2 + "#" + paramString3);
                String body = localJSONObject.toString();

                if (TextUtils.isEmpty(body))
                    return;

                ReportEvent localReportEvent = new ReportEvent(localContext, "core", "2.0", "O005");
                localReportEvent.setBody(body);
                ReportSender.send(localReportEvent, localContext);
                return;
            }
        } catch (Throwable localThrowable) {
        }
    }

    /**
     * Moves every queued event into a new list and empties the queue under one lock, so no event
     * is sent twice; returns null when nothing is queued.
     */
    public static List<ReportEvent> drainEvents() {
        ArrayList<ReportEvent> localArrayList = null;
        try {
            synchronized (pendingEvents) {
                if ((pendingEvents != null) && (pendingEvents.size() > 0)) {
                    localArrayList = new ArrayList<>();
                    localArrayList.addAll(pendingEvents);
                    pendingEvents.clear();
                }
            }
        } catch (Throwable localThrowable) {
        }
        return localArrayList;
    }

    /**
     * Sends a single event at once, typed by the flag, for the given caller name; empty names or a
     * missing context send nothing.
     */
    public static void reportEvent(boolean paramBoolean, String paramString) {
        try {
            Context localContext = AppInfo.context;
            if ((localContext != null) && (!TextUtils.isEmpty(paramString))) {
                JSONObject localJSONObject = new JSONObject();
                localJSONObject.put("timestamp", System.currentTimeMillis());
                localJSONObject.put("type", paramBoolean ? Measurement.TYPE_2 : Measurement.TYPE_1);
                localJSONObject.put("name", paramString);
                localJSONObject.put("version", Measurement.getCached(paramString));
                paramString = localJSONObject.toString();
                ReportEvent localReportEvent = new ReportEvent(localContext, "core", "2.0", "O005");
                localReportEvent.setBody(paramString);
                ReportSender.send(localReportEvent, localContext);
            }
        } catch (Throwable localThrowable) {
        }
    }

    /**
     * Sends whatever drainEvents returns, which may be null when the queue is empty.
     */
    public static void flushEvents() {
        try {
            Context localContext = AppInfo.context;
            if (localContext == null) {
                return;
            }
            ReportSender.sendAll(drainEvents(), localContext);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Applies a caller's new JSON. A null object or an "able" value that does not parse as true
     * removes the caller's rules from memory and preferences. Otherwise the raw JSON is stored
     * first and then parsed, so rewriteUrl can rebuild the rules after a restart.
     */
    public static synchronized void updateConfig(ConfigSource src, JSONObject json) {
        if (src == null)
            return;

        try {
            String httpKey = src.getName();
            if (TextUtils.isEmpty(httpKey))
                return;

            if (json == null) {
                clearConfig(httpKey);
                return;
            }

            if (!AppInfo.parseBoolean(json.optString("able", null), false)) {
                clearConfig(httpKey);
                return;
            }

            PrefsUtil.putString(AppInfo.context, "Yb3Blbl9odHRwX2NvbnRyb2w", httpKey, json.toString());
            applyConfig(httpKey, json);
        } catch (Throwable localThrowable) {
            CrcUtils.logError(localThrowable, "hlUtil", "par");
        }
    }

    /**
     * Parses both rule kinds into a new ApiConfig and replaces the caller's entry with it.
     */
    private static void applyConfig(String paramString, JSONObject json) {
        try {
            ApiConfig localApiConfig = new ApiConfig();
            parseBlockRules(localApiConfig, json);
            parseDomainMap(localApiConfig, json);
            if ((localApiConfig.domainMap == null) && (localApiConfig.blockRules == null)) {
                clearConfig(paramString);
                return;
            }
            putConfig(paramString, localApiConfig);
        } catch (Throwable localThrowable) {
        }
    }

    /**
     * Takes the request URL and the caller name and returns the URL to use. When the name's config
     * blocks the request, a RateLimitException escapes unchecked. Any other failure returns the
     * original URL, so a rule error never stops a request.
     */
    public static synchronized String rewriteUrl(String paramString1, String paramString2) {
        try {
            System.currentTimeMillis();
            if ((TextUtils.isEmpty(paramString2)) || (TextUtils.isEmpty(paramString1)))
                return paramString1;

            Context localContext = AppInfo.context;
            // the stored config of each name is loaded from preferences only once
            try {
                if (requestedNames == null) {
                    requestedNames = Collections.synchronizedList(new ArrayList(8));
                }
                if ((localContext != null) && (!requestedNames.contains(paramString2))) {
                    // The name is recorded before loading, so a corrupt stored JSON is not parsed
                    // again on every call.
                    requestedNames.add(paramString2);
                    String json = PrefsUtil.getString(localContext, "Yb3Blbl9odHRwX2NvbnRyb2w", paramString2);
                    if (!TextUtils.isEmpty(json)) {
                        applyConfig(paramString2, new JSONObject(json));
                    }
                }
            } catch (Throwable localThrowable) {
                CrcUtils.logError(localThrowable, "hlUtil", "llhl");
            }

            if ((configs != null) && (configs.size() > 0)) {
                // Callers without their own entry are never blocked or rewritten, even when other
                // callers have rules.
                if (!configs.containsKey(paramString2)) {
                    return paramString1;
                }
                ApiConfig config = configs.get(paramString2);
                if (config == null) {
                    return paramString1;
                }
                if (checkBlocked(paramString1, config, paramString2)) {
                    throw new RateLimitException("服务QPS超限");
                }
                return replaceDomain(paramString1, config, paramString2);
            }
            return paramString1;
        } catch (RateLimitException localRateLimitException) {
            // The rate-limit exception is let through so callers see the block, while every other
            // throwable is caught below.
            throw sneakyThrow(localRateLimitException);
        } catch (Throwable localThrowable) {
            CrcUtils.logError(localThrowable, "hlUtil", "pcr");
            return paramString1;
        }
    }

    /**
     * Reads the "nb" header, formatted "level#seconds", and caches the response. For example
     * "2#60" caches it under this URL's path for 60 seconds, while "1#0" caches it under "app" for
     * the default 30 seconds. Other levels, fewer than two parts or non-numeric parts cache
     * nothing.
     */
    public static void storeCachedResponse(URL paramURL, HttpResponse paramHttpResponse) {
        try {
            if (redirects == null) {
                redirects = new ConcurrentHashMap(8);
            }
            Map<String, List<String>> headers = paramHttpResponse.headers;
            if ((headers != null) && (headers.containsKey("nb"))) {
                List<String> localList = paramHttpResponse.headers.get("nb");
                if ((localList != null) && (localList.size() > 0)) {
                    String[] parts = localList.get(0).split("#");
                    if (parts.length < 2) {
                        return;
                    }
                    int i = Integer.parseInt(parts[0]);
                    long l = Integer.parseInt(parts[1]);
                    CachedResponse localCachedResponse = new CachedResponse();
                    localCachedResponse.response = paramHttpResponse;
                    long seconds = l;
                    if (l <= 0L) {
                        seconds = 30L;
                    }
                    // Expiry uses elapsedRealtime, so wall-clock changes do not shorten or extend
                    // it.
                    localCachedResponse.expiresAt = (SystemClock.elapsedRealtime() + seconds * 1000L);
                    if (i == 1) {
                        redirects.put("app", localCachedResponse);
                        return;
                    }
                    if ((i != 2) || (paramURL == null)) {
                        return;
                    }
                    redirects.put(paramURL.getPath(), localCachedResponse);
                }
            }
        } catch (Throwable localThrowable) {
        }
    }

    /**
     * Takes the request URL and the caller name and returns a live cached response, reporting it
     * as a cached block. An "app" entry takes precedence: while it exists, path entries are not
     * consulted. An expired entry is removed and null is returned.
     */
    public static HttpResponse getCachedResponse(String paramString1, String paramString2) {
        String key = "app";
        try {
            if (redirects == null)
                return null;

            if (redirects.containsKey("app")) {
                CachedResponse localCachedResponse = redirects.get("app");
                if (SystemClock.elapsedRealtime() <= localCachedResponse.expiresAt) {
                    HttpResponse localHttpResponse = localCachedResponse.response;
                    reportBlock(true, paramString2, paramString1, 1);
                    return localHttpResponse;
                }
             } else {
                if (TextUtils.isEmpty(paramString1))
                    return null;

                Uri localUri = Uri.parse(paramString1);
                if (localUri == null)
                    return null;

                key = localUri.getPath();
                if (!redirects.containsKey(key))
                    return null;

                CachedResponse localCachedResponse = redirects.get(key);
                if (SystemClock.elapsedRealtime() <= localCachedResponse.expiresAt) {
                    HttpResponse localHttpResponse = localCachedResponse.response;
                    reportBlock(true, paramString2, paramString1, 2);
                    return localHttpResponse;
                }
            }
            // key is still "app" when the app-wide entry has expired, or the path when a path
            // entry has expired.
            redirects.remove(key);
        } catch (Throwable localThrowable) {
        }
        return null;
    }

    // rethrows a throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception is thrown unchanged; the
        // RuntimeException return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }

    /**
     * Rules for one caller: URI path to block periods, and original host to replacement host.
     * Equality and hash compare both maps by value, with a null map hashing as 0.
     */
    private static final class ApiConfig
    {
        Map<String, List<ApiGuard.PeriodRule>> blockRules = new HashMap(8);
        Map<String, String> domainMap = new HashMap(8);

        @Override
        public final boolean equals(Object paramObject) {
            boolean bool = true;
            if (this == paramObject) return bool;

            if ((paramObject != null) && (ApiConfig.class == paramObject.getClass())) {
                ApiConfig localApiConfig = (ApiConfig)paramObject;
                if (!this.blockRules.equals(localApiConfig.blockRules)) {
                    bool = false;
                } else if (!this.domainMap.equals(localApiConfig.domainMap)) {
                    bool = false;
                }
            } else {
                bool = false;
            }

            return bool;
        }

        @Override
        public final int hashCode()
        {
            int j = 0;
            Map localMap = this.blockRules;
              int i;

            if (localMap != null) i = localMap.hashCode(); else i = 0;
            localMap = this.domainMap;
            if (localMap != null) j = localMap.hashCode();
            return i + j;
        }
    }

    /**
     * A response held for reuse, with its expiry in elapsedRealtime milliseconds.
     */
    private static final class CachedResponse
    {
        HttpResponse response;
        long expiresAt;
    }

    /**
     * One block window: begin is a "HH:mm:ss" time of day, duration is in seconds, and percent is
     * the fraction of requests let through.
     */
    private static final class PeriodRule
    {
        String begin;
        int duration;
        double percent;
    }
}
