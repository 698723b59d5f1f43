/*
 * Keeps a short, encrypted history of location records in a file named "hisloc" under the app's
 * files directory. The constructor loads the stored lines into an in-memory list, then posts a
 * task to the handler that runs every minute and rewrites the file when the list has changed since
 * the last save. addRecord and addLocation append to the list, capping it at ten entries by
 * dropping the oldest, and getRecent reads from it. stop ends the periodic saving, saving once
 * first unless forced.
 */
package app.cellinfo;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationHistory {
    private Handler handler;
    private File historyFile;
    private boolean paused;
    private String key;
    private LinkedList<LocationRecord> recs;
    private boolean dirty;

    /**
     * Returns false only when both lists are non-empty and either cells has at least 4 entries or
     * cells2 has at least 20, e.g. 3 cells with 25 cells2 gives false; a null or empty list on
     * either side gives true.
     */
    private static boolean hasRoom(ArrayList<CellRecord> cells, ArrayList<CellRecord2> cells2) {
        if (cells != null && cells.size() > 0 && cells2 != null && cells2.size() > 0) {
            if (cells.size() >= 4L) {
                return false;
            } else if (cells2.size() >= 20L) {
                return false;
            }
        }
        return true;
    }

    public LocationHistory(final Context context, final Handler handler) {
        this.recs = new LinkedList<LocationRecord>();
        this.paused = false;
        this.key = null;
        // Writes pending changes to disk once a minute until stopped.
        this.saveTask = new Runnable() {
            @Override
            public final void run() {
                // Once stop has set paused, a run that is already queued neither saves nor
                // re-posts itself, which ends the loop.
                if (!LocationHistory.this.paused) {
                    if(LocationHistory.this.dirty) {
                        LocationHistory.this.saveToFile();
                        LocationHistory.this.dirty = false;
                    }
                    if(LocationHistory.this.handler != null) {
                        LocationHistory.this.handler.postDelayed(LocationHistory.this.saveTask, 60000L);
                    }
                }
            }
        };
        this.handler = handler;

        String filePath = context.getFilesDir().getPath();
        // key was set to null just above, so the device key is always fetched here; loadRecords
        // below depends on it and on historyFile being set first.
        if (this.key == null) {
            this.key = DeviceUtil.getKey(context);
        }

        try {
            this.historyFile = new File(filePath, "hisloc");
        } catch (Throwable e) {
            Logger.log(e);
        }

        this.loadRecords();
        if (this.handler != null) {
            this.handler.removeCallbacks(this.saveTask);
            this.handler.postDelayed(this.saveTask, 60000L);
        }

    }

    private Runnable saveTask;

    private void saveToFile() {
        StringBuilder sb = new StringBuilder();
        Iterator it = this.recs.iterator();

        while (it.hasNext()) {
            LocationRecord rec = (LocationRecord) it.next();

            try {
                String data = rec.toJson();
                // Each record becomes one line: JSON text, UTF-8 bytes, encrypted with the key,
                // then text-encoded, which is the reverse of what loadRecords does line by line.
                sb.append(TextCodec.encode(CipherUtil.encrypt(data.getBytes("UTF-8"), this.key))).append('\n');
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String txt = sb.toString();
        // With no records the file is not written, so its previous contents stay on disk.
        if (!TextUtils.isEmpty(txt)) {
            DeviceUtil.writeFile(this.historyFile, txt);
        }

    }

    private void loadRecords() {
        // Loads only into an empty list, so a second call cannot duplicate records.
        if (this.recs == null || this.recs.size() <= 0) {
            String[] lines = DeviceUtil.readLines(this.historyFile);
            String[] all = lines;
            int count = lines.length;

            for (int index = 0; index < count; ++index) {
                String line = all[index];

                // A line that fails with an encoding or JSON error is skipped and the remaining
                // lines still load.
                try {
                    byte[] bytes = CipherUtil.decrypt(TextCodec.decode(line), this.key);
                    String json = new String(bytes, "UTF-8");
                    LocationRecord rec = new LocationRecord();
                    rec.fromJson(new JSONObject(json));
                    this.recs.add(rec);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public final List<LocationRecord> getRecent(ArrayList<CellRecord> cells, ArrayList<CellRecord2> cells2) {
        if (!hasRoom(cells, cells2)) {
            return null;
        } else {
            long p = System.currentTimeMillis();
            List<LocationRecord> tmp = new ArrayList<>();
            int i = 0;
            Iterator it = this.recs.iterator();

            while (it.hasNext()) {
                LocationRecord locationRecord = (LocationRecord) it.next();
                // 21600000000 ms is 250 days, so only records with a time within the last 250 days
                // are returned.
                if (p - locationRecord.time < 21600000000L) {
                    tmp.add(locationRecord);
                    ++i;
                }

                // Stops after ten matching records.
                if (i == 10) {
                    break;
                }
            }

            return tmp;
        }
    }

    public final void addRecord(LocationRecord record) {
        // On an empty history nothing is added here; records only enter an empty list through
        // addLocation or loading.
        if (this.recs.size() > 0) {
            // Types 5 and 6 are checked only against the newest record and added when its
            // longitude, latitude or label differs; other types are added only if contains finds
            // no equal record anywhere in the list.
            if (record.type != 5 && record.type != 6) {
                if (!this.recs.contains(record)) {
                    // Keeps at most ten records by removing the oldest before appending.
                    if (this.recs.size() >= 10L) {
                        this.recs.removeFirst();
                    }

                    this.recs.add(record);
                    this.dirty = true;
                }
            } else {
                LocationRecord record5 = this.recs.getLast();
                if (record5.longitude != record.longitude || record5.latitude != record.latitude || record5.label != record.label) {
                    if (this.recs.size() >= 10L) {
                        this.recs.removeFirst();
                    }

                    this.recs.add(record);
                    this.dirty = true;
                }
            }

        }
    }

    public final void addLocation(LocationRecord record) {
        int count = 0;
        LocationRecord first = null;
        LocationRecord last = null;

        LocationRecord r;
        // Counts type 1 records and remembers the earliest and the latest of them.
        for (Iterator it = this.recs.iterator(); it.hasNext(); ) {
            r = (LocationRecord) it.next();
            if (r.type == 1) {
                if (first == null) {
                    first = r;
                }

                ++count;
                last = r;
            }
        }

        if (last != null) {
            Location newLoc = new Location("gps");
            // A record less than 20 s after the latest type 1 record and under 20 distance units
            // from it is dropped, e.g. 10 s later and 15 units away.
            if (record.time - last.time < 20000L) {
                float distance = DeviceUtil.computeDistance(new double[]{record.latitude, record.longitude, last.latitude, last.longitude});
                if (distance < 20.0F) {
                    return;
                }
            }
        }

        // With five type 1 records already held, the earliest is removed, so at most five are
        // kept.
        if (count >= 5L) {
            this.recs.remove(first);
        }

        if (this.recs.size() >= 10L) {
            this.recs.removeFirst();
        }

        this.recs.add(record);
        this.dirty = true;
    }

    public final void stop(boolean force) {
        if (!force) {
            // A non-forced stop saves pending changes through the task; the task's re-post is then
            // cancelled by removeCallbacks below.
            this.saveTask.run();
        }

        if (this.handler != null) {
            this.handler.removeCallbacks(this.saveTask);
        }

        this.paused = true;
    }
}
