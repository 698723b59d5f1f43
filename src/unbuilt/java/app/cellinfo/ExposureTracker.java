/*
 * Tracks, per key, the type, start time and last-seen time of items, reports each item with the
 * time it is counted from, and saves the records to an encrypted file in app storage. Subclasses
 * supply the key, type, time, report target and size and age limits. Records are loaded in the
 * constructor and updated by recordAll or recordCurrent. Between start and stop a handler task
 * saves them every 60 seconds when the changed flag is set.
 */
package app.cellinfo;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ExposureTracker<T> {
    /**
     * Keyed by getKey(item); pruned by persist and rebuilt wholesale by recordAll.
     */
    private Map<String, Record> entries = new ConcurrentHashMap<>();
    private File file;
    private Handler handler;
    private boolean changed;
    private boolean started = false;
    private String cipherKey = null;
    public String name;
    // Writes pending changes to disk once a minute while started
    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (changed) {
                persist();
                changed = false;
            }
            if (null != handler) {
                handler.postDelayed(flushTask, 60000);
            }
        }
    };

    static final class Record {
        int type;
        long timestamp;
        long lastSeen;

        public Record(int type, long timestamp, long lastSeen) {
            this.type = type;
            this.timestamp = timestamp;
            this.lastSeen = lastSeen;
        }
    }

    /**
     * With a null context this returns at once, leaving file, handler and cipher key unset.
     */
    public ExposureTracker(Context context, String name, Handler handler) {
        if (context == null) {
            return;
        }
        this.handler = handler;
        this.name = TextUtils.isEmpty(name) ? "unknow" : name;
        this.cipherKey = DeviceUtil.getDeviceKey(context);
        String path = context.getFilesDir().getPath();
        try {
            this.file = new File(path, this.name);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        load();
    }

    /**
     * When removeCallback is false, flushTask runs once before started is cleared, because run
     * returns early once started is false; this gives a final save of pending changes.
     */
    public final void stop(boolean removeCallback) {
        if (null != this.handler) {
            this.handler.removeCallbacks(this.flushTask);
        }
        if (!removeCallback) {
            this.flushTask.run();
        }
        started = false;
    }

    /**
     * Schedules only on the move from stopped to started, so repeated calls never queue the task
     * twice.
     */
    public final void start() {
        if (!started) {
            if (null != this.handler) {
                this.handler.removeCallbacks(this.flushTask);
                this.handler.postDelayed(this.flushTask, 60000);
            }
        }
        started = true;
    }

    private void persist() {
        if (getMaxSize() > 0) {
            entries.size();
            // Entries whose last sighting is older than getMaxAge() milliseconds before now are
            // dropped before the count limit is applied.
            if (getMaxAge() > 0) {
                long now = DeviceUtil.now();
                Iterator<Map.Entry<String, Record>> it = entries.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Record> entry = it.next();
                    Record r = entries.get(entry.getKey());
                    if (now - r.lastSeen > getMaxAge()) {
                        it.remove();
                    }
                }
            }
            // 超过最大数量后，移除最后看的时间小的数据
            if (entries.size() > getMaxSize()) {
                // Keys sort by lastSeen, newest first, since compareLong gets o2 before o1; with
                // max size 2 and lastSeen values 30, 10 and 20 the order is 30, 20, 10 and the
                // loop removes the key seen at 10.
                List<String> keys = new ArrayList<>(entries.keySet());
                Collections.sort(keys, new Comparator<String>() {
                    private int compareKeys(String o1, String o2) {
                        return compareLong(entries.get(o2).lastSeen, entries.get(o1).lastSeen);
                    }

                    @Override
                    public int compare(String o1, String o2) {
                        return compareKeys(o1,o2);
                    }
                });
                for (int i = (int) getMaxSize(); i < keys.size(); i++) {
                    entries.remove(keys.get(i));
                }
            }
        }
        // Each record becomes key,type,timestamp,lastSeen, is encrypted with the device key and
        // text-encoded onto its own line; when no record remains nothing is written and the file
        // keeps its earlier contents.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Record> entry : entries.entrySet()) {
            String plain = entry.getKey() + "," + entry.getValue().type + "," + entry.getValue().timestamp + "," + entry.getValue().lastSeen;
            try {
                byte[] entity = CipherUtil.encrypt(plain.getBytes("UTF-8"), cipherKey);
                String entry_str = TextCodec.encode(entity);
                sb.append(entry_str + "\n");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String txt = sb.toString();
        if (!TextUtils.isEmpty(txt)) {
            DeviceUtil.writeFile(file, txt);
        }
    }

    public static int compareLong(long a, long b) {
        if (a < b) {
            return -1;
        } else if (a == b) {
            return 0;
        } else {
            return 1;
        }
    }

    private void load() {
        try {
            String[] lines = DeviceUtil.readLines(file);
            for (String line : lines) {
                try {
                    byte[] entryData = TextCodec.decode(line);
                    byte[] msgData = CipherUtil.decrypt(entryData, cipherKey);
                    String str = new String(msgData, "UTF-8");
                    String[] parts = str.split(",");
                    // Lines with only three fields take the current time as last seen.
                    long lastSeen = parts.length >= 4 ? Long.parseLong(parts[3]) : DeviceUtil.now();
                    entries.put(parts[0], new Record(Integer.parseInt(parts[1]), Long.parseLong(parts[2]), lastSeen));
                } catch (Throwable e) {
                    // One unreadable line deletes the whole file; records already read stay in
                    // memory and are written again at the next save.
                    if (file.exists()) {
                        file.delete();
                    }
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void recordItem(T item, long now) {
        // Null items and items with a negative time are ignored.
        if (null == item || getTime(item) < 0) {
            return;
        }
        String key = getKey(item);
        Record record = entries.get(key);
        // A new key is reported from now; a known key with a changed type restarts from now; an
        // unchanged type is reported from its stored timestamp.
        if (record == null) {
            report(item, now);
            entries.put(key, new Record(getType(item), getTime(item), now));
            changed = true;
        } else {
            record.lastSeen = now;
            if (record.type != getType(item)) {
                report(item, now);
                record.type = getType(item);
                record.timestamp = getTime(item);
                changed = true;
            } else {
                report(item, record.timestamp);
            }
        }
    }

    public final void recordAll(List<T> items) {
        long now = DeviceUtil.now();
        for (T item : items) {
            recordItem(item, now);
        }
        // Updating lastSeen alone never sets changed in recordItem, so this marks the batch for
        // saving whenever the map holds at least as many records as the batch.
        if (entries.size() >= items.size()) {
            changed = true;
        }
        // Past 16384 records, or with no size limit, the map is cleared and refilled from this
        // batch only, all stamped with now.
        if (entries.size() > 16384 || getMaxSize() <= 0) {
            entries.clear();
            for (T item : items) {
                entries.put(getKey(item), new Record(getType(item), getTime(item), now));
            }
        }
    }

    public final void recordCurrent(T item) {
        recordItem(item, DeviceUtil.now());
    }

    abstract void report(T item, long tillWhen);

    abstract long getMaxAge();

    public abstract String getKey(T item);

    abstract int getType(T item);

    abstract long getTime(T item);

    abstract long getMaxSize();

    /**
     * Whole seconds since getTime(item); for example 125500 ms ago gives 125.
     */
    public final long getAgeSeconds(T item) {
        return (DeviceUtil.now() - getTime(item)) / 1000;
    }
}
