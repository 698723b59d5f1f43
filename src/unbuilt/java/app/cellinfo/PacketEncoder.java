/*
 * Serializes packets into byte arrays through the buffer writer inherited from BufferBuilder, held
 * in one shared singleton. Each encoding flushes the writer and writes the nested pieces first. It
 * passes the offsets those writes return to the write that refers to them, then calls finish with
 * the root offset before copying the bytes out. Errors are logged and yield null.
 */
package app.cellinfo;

import java.util.List;

public final class PacketEncoder extends BufferBuilder {
    private static PacketEncoder instance = new PacketEncoder();

    private PacketEncoder() {
        super(5120);
    }

    private static String emptyIfNull(String str) {
        return (str == null) ? "" : str;
    }

    public static PacketEncoder getInstance() {
        return instance;
    }

    /**
     * Returns null without touching the writer when fields is null, when it is empty, or when data
     * is null.
     */
    public final byte[] encode(byte[] data, byte[] extra, List<? extends FieldEntry> fields) {
        if (fields == null) {
            return null;
        }

        try {
            int count = fields.size();

            if (count > 0 && data != null) {
                flush();
                int dataOffset = ArrayWriter.writeBytes(writer, data);
                int[] fieldRefs = new int[count];

                // Each field's text is written before its tagged item so the item can refer to the
                // text offset; item offsets are collected in list order into one array.
                for (int i = 0; i < count; i++) {
                    FieldEntry field = fields.get(i);
                    int strOffset = ItemWriter.writeText(writer, field.getValue());
                    fieldRefs[i] = ItemWriter.writeItem(writer, (byte) field.getTag(), strOffset);
                }

                int fieldsArray = ArrayWriter.writeArray(writer, fieldRefs);
                // When no extra bytes are given, the footer receives offset 0.
                int extraOffset = 0;

                if (extra != null) {
                    extraOffset = ArrayWriter.writeOptional(writer, extra);
                }

                int footerOffset = ArrayWriter.writeFooter(writer, dataOffset, extraOffset, fieldsArray);
                writer.finish(footerOffset);
                return writer.toByteArray();
            }
        } catch (Throwable th) {
            Logger.log(th);
        }

        return null;
    }

    public final byte[] buildDefault() {
        // Flushes the shared writer first, so bytes from an earlier call are not carried into this
        // packet.
        super.flush();
        byte[] result = null;

        try {
            int timestamp = writer.writeField(FieldIds.getTimestampId());
            int appKey = writer.writeField(FieldIds.getAppKeyId());
            int session = writer.writeField(FieldIds.getSessionId());
            int deviceId = writer.writeField(FieldIds.getDeviceId());
            int locationInfo = writer.writeField(emptyIfNull(FieldIds.getLocationId()));
            int networkInfo = writer.writeField(emptyIfNull(FieldIds.getNetworkId()));
            // The sequence is converted and passed as a long value, while the other identifiers
            // are written as fields whose offsets are passed.
            long sequence = CellRecord2.toLong(FieldIds.getSequenceId());
            int version = writer.writeField(FieldIds.getVersionId());
            int flags = writer.writeField(FieldIds.getErrorId());
            int modelOffset = writer.writeField(FieldIds.getModelId());
            int maxImeiOffset = writer.writeField(FieldIds.getManufacturerId());
            int encoded = PacketBuilder.encodePacket(writer, FieldIds.getFlagsId(), timestamp, appKey,
                    (byte) FieldIds.getTypeId(), session, deviceId, locationInfo, networkInfo, sequence,
                    version, flags, modelOffset, maxImeiOffset);
            writer.finish(encoded);
            result = writer.toByteArray();
        } catch (Exception e) {
            Logger.log(e);
        }

        return result;
    }
}
