/*
 * Appends timestamped log lines to a file through memory-mapped 32 KB chunks held in static state
 * that the whole process shares. openLogFile must run first: it creates the file and maps the
 * first chunk, and until then writeLog drops every message. writeLog copies each line's bytes into
 * the current mapping and maps the next chunk at the following file offset whenever the current
 * one fills.
 */
package app.geo;

import app.device.VendorAction;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Locale;

public class MappedLogWriter {

    final static int BUFFER_SIZE = 32768;

    /**
     * Set only after the first mapping succeeds, so a non-null value means the log is open and
     * buffer can be written.
     */
    private static FileChannel channel = null;
    private static MappedByteBuffer buffer = null;
    /**
     * Bytes used in the current chunk, from 0 to BUFFER_SIZE.
     */
    private static int bufferPos = 0;
    /**
     * File offset where the current chunk starts.
     */
    private static int chunkOffset = 0;

    public static void openLogFile(File logDir, String prefix) {
        try {
            if (channel == null) {
                try {
                    Calendar now = Calendar.getInstance();
                    // Names the file prefix-YYYYMMDD-HHMMSS.log; Calendar months start at 0, hence
                    // the + 1.
                    String timestamp = String.format(Locale.US, "%s-%d%02d%02d-%02d%02d%02d.log",
                            prefix, now.get(Calendar.YEAR), 1 + now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                            now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
                    File logFile = new File(logDir, timestamp);
                    RandomAccessFile raf = new RandomAccessFile(logFile, "rw");
                    FileChannel ch = raf.getChannel();
                    // Mapping in READ_WRITE mode grows the file to 32768 bytes at once, and bytes
                    // not yet written stay zero.
                    buffer = ch.map(FileChannel.MapMode.READ_WRITE, 0, BUFFER_SIZE);
                    channel = ch;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // Runs whether or not the file opened, and also on calls made after the log is already
            // open.
            VendorAction.getInstance().logDeviceInfo();
        }
    }

    public static void writeLog(String msg) {
        if (channel == null) return;

        // Serializes writers so that bufferPos, chunkOffset and buffer change together.
        synchronized ("") {
            Calendar now = Calendar.getInstance();
            String line = String.format(Locale.US, "[%02d%02d %02d:%02d:%02d.%03d] %s\n",
                    1 + now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE), now.get(Calendar.SECOND), now.get(Calendar.MILLISECOND), msg);
            int offset = 0;
            // Encodes with the platform default charset; the length counts bytes, not characters.
            byte[] content = line.getBytes();
            int remaining = content.length;
            while (remaining > 0) {
                int partial;
                // Example: with bufferPos at 32760 and a 20-byte line, 8 bytes fill this chunk,
                // the next chunk is mapped at chunkOffset + 32768, and the remaining 12 bytes
                // start it.
                if (bufferPos + remaining <= BUFFER_SIZE) {
                    partial = remaining;
                } else {
                    partial = BUFFER_SIZE - bufferPos;
                }
                buffer.put(content, offset, partial);
                bufferPos += partial;
                remaining -= partial;
                offset += partial;
                // Current chunk is full: map the next one
                if (bufferPos >= BUFFER_SIZE) {
                    try {
                        buffer = channel.map(FileChannel.MapMode.READ_WRITE, chunkOffset + BUFFER_SIZE, BUFFER_SIZE);
                        chunkOffset += BUFFER_SIZE;
                        bufferPos = 0;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }
    }
}
