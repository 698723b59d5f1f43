/*
 * Copies a cache header: time and size come from the arguments; version, flags, offset, length,
 * crc and checksum come from src.
 */
package app.cellinfo;

public final class StateCopier {
    public static void copyFields(CacheHeader dst, CacheHeader src, long time, long size) {
        dst.time = time;
        dst.size = size;
        dst.version = src.version;
        dst.flags = src.flags;
        dst.offset = src.offset;
        dst.length = src.length;
        dst.crc = src.crc;
        dst.checksum = src.checksum;
    }
}
