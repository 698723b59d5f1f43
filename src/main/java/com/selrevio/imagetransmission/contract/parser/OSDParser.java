/*
 * Reassembles OSD frames from byte chunks that arrive in arbitrary pieces and turns each accepted
 * frame into one IOSDInfoListener callback. enqueue puts chunks on a blocking queue. A consumer
 * task, submitted to the ConnectionRegistry executor by the constructor, takes them in order,
 * prepends any bytes left in pendingBytes and runs parseBuffer. parseBuffer checks the sync byte
 * and the declared length, then waits for more data, splits off extra bytes or resynchronizes.
 * parseFullPackage dispatches each complete frame on its command id to one field decoder, so all
 * decoding and listener calls run on the consumer thread.
 */
package com.selrevio.imagetransmission.contract.parser;

import android.text.TextUtils;

import com.selrevio.imagetransmission.contract.protocol.osd.IOSDInfoListener;
import com.selrevio.imagetransmission.log.Logcat;

import protocol.GlobalPosition;
import protocol.ProtocolUtil;
import protocol.RcChannels;
import support.ByteUtils;
import support.ConnectionRegistry;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 解析OSD信息类
 */
public class OSDParser {

    private static final String TAG = "OSDParser";
    /**
     * Unbounded hand-off between callers of enqueue and the consumer task. release sets it to
     * null, so enqueue must only be called before release.
     */
    private BlockingQueue<byte[]> queue;
    /**
     * Kept so release can cancel the consumer task with interruption.
     */
    private Future<?> consumerFuture;
    /**
     * Written only by parseBuffer and read only by feedBytes, both on the consumer thread during
     * parsing; it holds the unparsed tail that feedBytes puts in front of the next chunk.
     */
    private byte[] pendingBytes = null; // 上次缓存未完成的数据

    /**
     * May be null; every decoder checks it before calling, so frames parsed without a listener are
     * decoded and then dropped.
     */
    private IOSDInfoListener listener;

    /**
     * Consumption starts right away, so chunks enqueued before setListener are parsed but their
     * results go nowhere.
     */
    public OSDParser() {
        queue = new LinkedBlockingQueue<>();
        consumerFuture = ConnectionRegistry.getInstance()
                .getTaskExecutor().submit(new QueueConsumer());
    }

    /**
     * Parses chunks strictly in arrival order on one thread. An interrupt, such as the one from
     * release's cancel(true), makes take() throw and ends the loop.
     */
    private class QueueConsumer implements Runnable {
        @Override
        public void run() {
            try {
                while (true) {
                    byte[] buffer = queue.take();
                    feedBytes(buffer);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null chunks are ignored; put does not wait for space on this unbounded queue.
     */
    public void enqueue(byte[] buffer) {
        if (buffer == null)
            return;
        try {
            queue.put(buffer);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The cached remainder goes in front of the new chunk, so a frame split across chunks is
     * parsed as one buffer. Example: 8 bytes of a 10-byte frame plus a 5-byte chunk give 13 bytes;
     * the first 10 are parsed and the last 3 are cached again.
     */
    private void feedBytes(byte[] buff) {
        if (buff == null) {
            Logcat.d(TAG, "buff = null !!! ");
            return;
        }
        if (pendingBytes != null) {
            buff = ByteUtils.concat(pendingBytes, buff);
            // Cleared before parsing; parseBuffer sets it again if bytes are still incomplete.
            pendingBytes = null;
        }
        parseBuffer(buff);
    }

    /**
     * Handles a buffer that may hold part of a frame, exactly one frame, or a frame followed by
     * more bytes, and recurses on what is left. Byte 0 is the start byte, bytes 1-2 are the
     * payload length with the low byte first, and the frame is the payload plus 6 bytes. Example:
     * header CC 04 00 gives payload 4 and a 10-byte frame; a 25-byte buffer parses bytes 0-9 and
     * recurses on the 15 bytes from index 10, while an 8-byte buffer is cached.
     */
    private void parseBuffer(byte[] buffer) {
        // Shorter buffers are cached whole, without looking for a sync byte; the 7-byte minimum
        // also ensures the 3 bytes that getHeader copies exist.
        if (buffer.length < getMinHeaderLength()) {
            pendingBytes = buffer;
            return;
        }

        // get header to get payload length, then wait for full payload
        byte[] header = getHeader(buffer);
        int startByte = getStartByte(header);
        // A buffer whose first byte is not the sync byte goes to findSyncFrame in the else branch.
        if (startByte == getSyncByte()) {
            int payloadLen = getPayloadLength(header);
            int protocolLen = getFrameLength(payloadLen);
            // An exact frame with a valid checksum is parsed and then falls through to the final
            // reset of pendingBytes.
            if (buffer.length == protocolLen) {
                // 含有一整包
                if (isChecksumValid(buffer)) {
                    parseFullPackage(buffer);
                } else {
                    // A rejected frame is retried from the next sync byte after byte 0; if there
                    // is none, execution falls through and the buffer is discarded.
                    byte[] data = resyncBuffer(buffer);
                    if (data != null) {
                        parseBuffer(data);
                        // The return matters: the recursive call may have cached a partial frame
                        // in pendingBytes, and the reset at the end of this method would discard
                        // it.
                        return;
                    }
                }
            } else if (buffer.length < protocolLen) {
                // 不够1包
                Logcat.e(TAG, "data not enough, cache them....");
                // The buffer, which starts at a sync byte, is kept whole; nothing is parsed until
                // enough bytes have arrived to reach protocolLen.
                pendingBytes = buffer;
                return;
            } else {
                // 超过1包，截取第一包继续解析
                byte[] data = ByteUtils.copyOfRange(buffer, 0, protocolLen);
                if (isChecksumValid(data)) {
                    parseFullPackage(data);
                    int remainLen = buffer.length - protocolLen;
                    // Start and count are passed so the copy covers everything after the first
                    // frame.
                    data = ByteUtils.copyOfRange(buffer, protocolLen, remainLen);
                    parseBuffer(data);
                } else {
                    // When the first frame is bad, resync scans the whole buffer, so a sync byte
                    // inside the bad frame's span can start the next attempt.
                    data = resyncBuffer(buffer);
                    if (data != null) {
                        parseBuffer(data);
                    }
                }
                // Also keeps the final reset from wiping a remainder that the recursive call
                // cached.
                return;
            }
        } else {
            // Leading bytes before the first sync byte are skipped. Byte 0 is not the sync byte on
            // this path, so the match is at index 1 or later and each recursion shortens the
            // buffer.
            byte[] data = findSyncFrame(buffer);
            if (data != null) {
                parseBuffer(data);
                return;
            }
        }
        // Reached after an exact frame has been used up, or when no sync byte is found; in both
        // cases nothing carries over to the next chunk.
        pendingBytes = null;
    }

    /**
     * Expects one complete frame whose length parseBuffer has already checked. Byte 4 selects the
     * message, and the payload length is read again from bytes 1-2. The payload is copied from
     * index 5, which leaves one byte after it to make up the 6-byte overhead. A command id that
     * matches no case is ignored.
     */
    private void parseFullPackage(byte[] buff) {
        // full data length is checked outside. use method directly.
        int cmdId = buff[4] & 0xff;
        Logcat.d(TAG, "parseOneFullPackage, cmd id: " + cmdId + ", protocol: " + ByteUtils.getProtocolName(buff));
        int len = buff[1] & 0xff;
        len |= (buff[2] << 8) & 0xff00;
        int srcStartIndex = 5;
        byte[] realDataBuff = ByteUtils.copyOfRange(buff, srcStartIndex, len);
        switch (cmdId) {
            case 2:
                parseBatteryInfo(realDataBuff);
                break;
            case 6:
                parseAttitude(realDataBuff);
                break;
            case 7:
                parseGlobalPosition(realDataBuff);
                break;
            case 10:
                parseHud(realDataBuff);
                break;
            case 13:
                parseHomePosition(realDataBuff);
                break;
            case 14:
                parseVideoInfo(realDataBuff);
                break;
            case 12:
                parseBatteryStatus(realDataBuff);
                break;
            case 4:
                parseImuTemperature(realDataBuff);
                break;
            case 5:
                parsePressureTemperature(realDataBuff);
                break;
            case 9:
                parseRcChannels(realDataBuff);
                break;
            case 1:
                parseHeartbeat(realDataBuff);
                break;
            case 3:
                parseGpsRaw(realDataBuff);
                break;
            case 11:
                parseWindInfo(realDataBuff);
                break;
            case 15:
                parseStatus(realDataBuff);
                break;
            case 8:
                parseChannelRaw(realDataBuff);
                break;
            case 16:
                parseMisc(realDataBuff);
                break;
        }
    }

    /**
     * 解析电池信息
     *
     * @param buffer
     */
    private void parseBatteryInfo(byte[] buffer) {
        // Every decoder below reads each little-endian field only when the payload reaches that
        // field's last byte, so a short payload keeps the defaults. Here voltage and current are
        // unsigned 16-bit values divided by 10, remaining defaults to 100 when byte 4 is absent,
        // and cycle is unsigned 16-bit from bytes 5-6. Example: bytes 7C 00 give voltage 124 / 10
        // = 12.4.
        if (ByteUtils.isNullOrEmpty(buffer))
            return;
        int dataLen = buffer.length;
        float voltage = 0f;
        float current = 0;
        int remaining = 100; // 默认100
        int cycle = 0;
        if (dataLen > 1) {
            int tmp1 = buffer[0] & 0xff;
            int tmp2 = (buffer[1] & 0xff) << 8 & 0xff00;
            voltage = (tmp1 | tmp2) / 10f;
        }
        if (dataLen > 3) {
            int tmp3 = buffer[2] & 0xff;
            int tmp4 = (buffer[3] & 0xff) << 8 & 0xff00;
            current = (tmp3 | tmp4) / 10f;
        }
        if (dataLen > 4) {
            remaining = buffer[4] & 0xff;
        }
        // battery counts
        if (dataLen > 6) {
            int tmp1 = buffer[5] & 0xff;
            int tmp2 = (buffer[6] & 0xff) << 8 & 0xff00;
            cycle = tmp1 | tmp2;
        }
        if (listener != null) {
            listener.onBatteryInfo(voltage, current, remaining, cycle);
        }
    }

    /**
     * 解析姿态信息
     *
     * @param buffer
     */
    private void parseAttitude(byte[] buffer) {
        // The high byte is shifted without masking, so its sign extends and each angle is a signed
        // 16-bit value divided by 10. Example: bytes 38 FF give 56 | -256 = -200, which becomes
        // -20.0.
        if (ByteUtils.isNullOrEmpty(buffer))
            return;
        int dataLen = buffer.length;
        float pitch = 0f;
        float yaw = 0f;
        if (dataLen > 1) {
            int tmp1 = buffer[0] & 0xff;
            int tmp2 = buffer[1] << 8;
            pitch = (tmp1 | tmp2) / 10f;
        }
        if (dataLen > 3) {
            int tmp3 = buffer[2] & 0xff;
            int tmp4 = buffer[3] << 8;
            yaw = (tmp3 | tmp4) / 10f;
        }
        if (listener != null) {
            listener.onAttitude(pitch, yaw);
        }
    }

    /**
     * 解析经纬度和高度等卫星相关信息
     *
     * @param buffer
     */
    private void parseGlobalPosition(byte[] buffer) {
        // Latitude, longitude, altitude and relative altitude are assembled in an int, so they are
        // signed 32-bit values; the coordinates are divided by 10,000,000, so 80 96 98 00 gives
        // 10,000,000 and then 1.0, and the altitudes are divided by 10. Timestamp, uptime and
        // status flags are built in longs with every byte masked, so they stay unsigned 32-bit.
        // Velocities are signed 16-bit. Fields beyond a short payload stay unset on the
        // GlobalPosition.
        if (ByteUtils.isNullOrEmpty(buffer))
            return;
        int dataLen = buffer.length;
        GlobalPosition position = new GlobalPosition();
        if (dataLen > 3) {
            int tmp1 = buffer[0] & 0xff;
            int tmp2 = (buffer[1] & 0xff) << 8 & 0xff00;
            int tmp3 = (buffer[2] & 0xff) << 16 & 0xff0000;
            int tmp4 = (buffer[3]) << 24;
            int intLatitude = (tmp1 | tmp2 | tmp3 | tmp4);
            float lat = intLatitude / 10000000f;
            position.setLatitude(lat);
        }
        if (dataLen > 7) {
            int tmp1 = buffer[4] & 0xff;
            int tmp2 = (buffer[5] & 0xff) << 8 & 0xff00;
            int tmp3 = (buffer[6] & 0xff) << 16 & 0xff0000;
            int tmp4 = (buffer[7]) << 24;
            int intLon = (tmp1 | tmp2 | tmp3 | tmp4);
            float lon = intLon / 10000000f;
            position.setLongitude(lon);
        }
        if (dataLen > 11) {
            long tmp1 = buffer[8] & 0xffL;
            long tmp2 = (buffer[9] & 0xffL) << 8 & 0xff00L;
            long tmp3 = (buffer[10] & 0xffL) << 16 & 0xff0000L;
            long tmp4 = (buffer[11] & 0xffL) << 24 & 0xff000000L;
            long timestamp = tmp1 | tmp2 | tmp3 | tmp4;
            position.setTimestamp(timestamp);
        }
        if (dataLen > 15) {
            int tmp1 = buffer[12] & 0xff;
            int tmp2 = (buffer[13] & 0xff) << 8 & 0xff00;
            int tmp3 = (buffer[14] & 0xff) << 16 & 0xff0000;
            int tmp4 = buffer[15] << 24;
            int altitude = tmp1 | tmp2 | tmp3 | tmp4;
            float alt = altitude / 10f;
            position.setAltitude(alt);
        }
        if (dataLen > 19) {
            int tmp1 = buffer[16] & 0xff;
            int tmp2 = (buffer[17] & 0xff) << 8 & 0xff00;
            int tmp3 = (buffer[18] & 0xff) << 16 & 0xff0000;
            int tmp4 = buffer[19] << 24;
            int relAltitude = tmp1 | tmp2 | tmp3 | tmp4;
            float relAlt = relAltitude / 10f;
            position.setRelativeAltitude(relAlt);
        }
        if (dataLen > 21) {
            int tmp1 = buffer[20] & 0xff;
            int tmp2 = buffer[21] << 8;
            short velX = (short) (tmp1 | tmp2);
            position.setVelocityX(velX);
        }
        if (dataLen > 23) {
            int tmp1 = buffer[22] & 0xff;
            int tmp2 = buffer[23] << 8;
            short velY = (short) (tmp1 | tmp2);
            position.setVelocityY(velY);
        }
        if (dataLen > 25) {
            int tmp1 = buffer[24] & 0xff;
            int tmp2 = buffer[25] << 8;
            short velZ = (short) (tmp1 | tmp2);
            position.setVelocityZ(velZ);
        }
        if (dataLen > 29) {
            long tmp1 = buffer[26] & 0xffL;
            long tmp2 = (buffer[27] & 0xffL) << 8 & 0xff00L;
            long tmp3 = (buffer[28] & 0xffL) << 16 & 0xff0000L;
            long tmp4 = (buffer[29] & 0xffL) << 24 & 0xff000000L;
            long uptime = tmp1 | tmp2 | tmp3 | tmp4;
            position.setUptime(uptime);
        }
        if (dataLen > 33) {
            long tmp1 = buffer[30] & 0xffL;
            long tmp2 = (buffer[31] & 0xffL) << 8 & 0xff00L;
            long tmp3 = (buffer[32] & 0xffL) << 16 & 0xff0000L;
            long tmp4 = (buffer[33] & 0xffL) << 24 & 0xff000000L;
            long statusFlag = tmp1 | tmp2 | tmp3 | tmp4;
            position.setStatusFlags(statusFlag);
        }
        if (listener != null) {
            listener.onGlobalPosition(position);
        }
    }

    /**
     * 解析HUD信息
     *
     * @param buffer
     */
    private void parseHud(byte[] buffer) {
        // Byte 0 is read whenever the payload is non-empty. The three speeds are signed 16-bit
        // values divided by 10: bytes 9C FF give -100, which becomes -10.0.
        if (ByteUtils.isNullOrEmpty(buffer))
            return;
        int dataLen = buffer.length;
        int tmp1;
        int tmp2;
        int flightMode = buffer[0] & 0xff;
        float airSpeed = 0f;
        float groundSpeed = 0f;
        float hSpeed = 0f;
        if (dataLen > 2) {
            tmp1 = buffer[1] & 0xff;
            tmp2 = buffer[2] << 8;
            airSpeed = (short) (tmp1 | tmp2) / 10f;
        }
        if (dataLen > 4) {
            tmp1 = buffer[3] & 0xff;
            tmp2 = buffer[4] << 8;
            groundSpeed = (short) (tmp1 | tmp2) / 10f;
        }
        if (dataLen > 6) {
            tmp1 = buffer[5] & 0xff;
            tmp2 = buffer[6] << 8;
            hSpeed = (short) (tmp1 | tmp2) / 10f;
        }
        if (listener != null) {
            listener.onHud(flightMode, airSpeed, groundSpeed, hSpeed);
        }
    }

    /**
     * 解析Home点位置
     *
     * @param buffer
     */
    private void parseHomePosition(byte[] buffer) {
        // Latitude and longitude use the same signed 32-bit scaling as parseGlobalPosition, but
        // they go to the listener as separate floats that are 0 when missing; status is unsigned
        // 16-bit from bytes 8-9.
        if (ByteUtils.isNullOrEmpty(buffer))
            return;
        int dataLen = buffer.length;
        float lon = 0;
        float lat = 0;
        int status = 0;
        if (dataLen > 3) {
            int tmp1 = buffer[0] & 0xff;
            int tmp2 = (buffer[1] & 0xff) << 8 & 0xff00;
            int tmp3 = (buffer[2] & 0xff) << 16 & 0xff0000;
            int tmp4 = buffer[3] << 24;
            int latInt = tmp1 | tmp2 | tmp3 | tmp4;
            lat = latInt / 10000000f;
        }
        if (dataLen > 7) {
            int tmp1 = buffer[4] & 0xff;
            int tmp2 = (buffer[5] & 0xff) << 8 & 0xff00;
            int tmp3 = (buffer[6] & 0xff) << 16 & 0xff0000;
            int tmp4 = buffer[7] << 24;
            int lonInt = tmp1 | tmp2 | tmp3 | tmp4;
            lon = lonInt / 10000000f;
        }
        if (dataLen > 9) {
            int tmp1 = buffer[8] & 0xff;
            int tmp2 = (buffer[9] & 0xff) << 8 & 0xff00;
            status = tmp1 | tmp2;
        }
        if (listener != null) {
            listener.onHomePosition(lat, lon, status);
        }
    }

    /**
     * 解析视频信息
     *
     * @param buffer
     */
    private void parseVideoInfo(byte[] buffer) {
        // The four bytes are combined in an int and divided by 1000 with integer division before
        // widening to long, so the remainder is lost: 1,500,999 becomes 1500. Status is byte 4, or
        // 0 when absent.
        if (ByteUtils.isNullOrEmpty(buffer))
            return;
        int dataLen = buffer.length;
        long bitrate = 0;
        int status = 0;
        if (dataLen > 3) {
            int tmp1 = buffer[0] & 0xff;
            int tmp2 = (buffer[1] & 0xff) << 8 & 0xff00;
            int tmp3 = (buffer[2] & 0xff) << 16 & 0xff0000;
            int tmp4 = (buffer[3] & 0xff) << 24;
            bitrate = (tmp1 | tmp2 | tmp3 | tmp4) / 1000;
        }
        if (dataLen > 4) {
            status = buffer[4] & 0xff;
        }
        if (listener != null) {
            listener.onVideoInfo(bitrate, status);
        }
    }

    /**
     * 解析电池状态
     *
     * @param buffer
     */
    private void parseBatteryStatus(byte[] buffer) {
        // Voltage is an unsigned 32-bit value kept in a long without scaling; remaining is 0 when
        // byte 4 is absent, unlike the default of 100 in parseBatteryInfo.
        if (ByteUtils.isNullOrEmpty(buffer))
            return;
        int dataLen = buffer.length;
        long voltage = 0;
        int remaining = 0;
        if (dataLen > 3) {
            long tmp1 = buffer[0] & 0xff;
            long tmp2 = (buffer[1] & 0xffL) << 8 & 0xff00L;
            long tmp3 = (buffer[2] & 0xffL) << 16 & 0xff0000L;
            long tmp4 = (buffer[3] & 0xffL) << 24 & 0xff000000L;
            voltage = tmp1 | tmp2 | tmp3 | tmp4;
        }
        if (dataLen > 4) {
            remaining = buffer[4] & 0xff;
        }
        if (listener != null) {
            listener.onBatteryStatus(voltage, remaining);
        }
    }

    /**
     * 解析IMU温度
     *
     * @param buff
     */
    private void parseImuTemperature(byte[] buff) {
        // Signed 16-bit value divided by 10, because the high byte is not masked; with fewer than
        // 2 bytes the listener is not called at all.
        if (ByteUtils.isNullOrEmpty(buff))
            return;
        if (buff.length > 1) {
            int tmp1 = buff[0] & 0xff;
            int tmp2 = buff[1] << 8;
            float temper = (tmp1 | tmp2) / 10f;
            if (listener != null) {
                listener.onIMUTemperature(temper);
            }
        }
    }

    /**
     * 解析气压计温度
     *
     * @param buff
     */
    private void parsePressureTemperature(byte[] buff) {
        // Same encoding as the IMU temperature: bytes 0A FF give 10 | -256 = -246, which becomes
        // -24.6.
        if (ByteUtils.isNullOrEmpty(buff))
            return;
        if (buff.length > 1) {
            int tmp1 = buff[0] & 0xff;
            int tmp2 = buff[1] << 8;
            float temper = (tmp1 | tmp2) / 10f;
            if (listener != null) {
                listener.onPressureTemperature(temper);
            }
        }
    }

    /**
     * 解析遥控通道值
     *
     * @param buff
     */
    private void parseRcChannels(byte[] buff) {
        // Channels 0 to 15 are unsigned 16-bit pairs at offsets 0, 2, up to 30. Only the channels
        // whose bytes are present are set, and the RcChannels object is delivered even when partly
        // filled.
        if (ByteUtils.isNullOrEmpty(buff))
            return;
        RcChannels info = new RcChannels();
        int dataLen = buff.length;
        // 0
        if (dataLen > 1) {
            int tmp1 = buff[0] & 0xff;
            int tmp2 = (buff[1] & 0xff) << 8 & 0xff00;
            int channel0 = tmp1 | tmp2;
            info.setChannel0(channel0);
        }
        // 1
        if (dataLen > 3) {
            int tmp1 = buff[2] & 0xff;
            int tmp2 = (buff[3] & 0xff) << 8 & 0xff00;
            int channel1 = tmp1 | tmp2;
            info.setChannel1(channel1);
        }
        // 2
        if (dataLen > 5) {
            int tmp1 = buff[4] & 0xff;
            int tmp2 = (buff[5] & 0xff) << 8 & 0xff00;
            int channel2 = tmp1 | tmp2;
            info.setChannel2(channel2);
        }
        // 3
        if (dataLen > 7) {
            int tmp1 = buff[6] & 0xff;
            int tmp2 = (buff[7] & 0xff) << 8 & 0xff00;
            int channel3 = tmp1 | tmp2;
            info.setChannel3(channel3);
        }
        // 4
        if (dataLen > 9) {
            int tmp1 = buff[8] & 0xff;
            int tmp2 = (buff[9] & 0xff) << 8 & 0xff00;
            int channel4 = tmp1 | tmp2;
            info.setChannel4(channel4);
        }
        // 5
        if (dataLen > 11) {
            int tmp1 = buff[10] & 0xff;
            int tmp2 = (buff[11] & 0xff) << 8 & 0xff00;
            int channel5 = tmp1 | tmp2;
            info.setChannel5(channel5);
        }
        // 6
        if (dataLen > 13) {
            int tmp1 = buff[12] & 0xff;
            int tmp2 = (buff[13] & 0xff) << 8 & 0xff00;
            int channel = tmp1 | tmp2;
            info.setChannel6(channel);
        }
        // 7
        if (dataLen > 15) {
            int tmp1 = buff[14] & 0xff;
            int tmp2 = (buff[15] & 0xff) << 8 & 0xff00;
            int channel = tmp1 | tmp2;
            info.setChannel7(channel);
        }
        // 8
        if (dataLen > 17) {
            int tmp1 = buff[16] & 0xff;
            int tmp2 = (buff[17] & 0xff) << 8 & 0xff00;
            int channel = tmp1 | tmp2;
            info.setChannel8(channel);
        }
        // 9
        if (dataLen > 19) {
            int tmp1 = buff[18] & 0xff;
            int tmp2 = (buff[19] & 0xff) << 8 & 0xff00;
            int channel = tmp1 | tmp2;
            info.setChannel9(channel);
        }
        // 10
        if (dataLen > 21) {
            int tmp1 = buff[20] & 0xff;
            int tmp2 = (buff[21] & 0xff) << 8 & 0xff00;
            int channel = tmp1 | tmp2;
            info.setChannel10(channel);
        }
        // 11
        if (dataLen > 23) {
            int tmp1 = buff[22] & 0xff;
            int tmp2 = (buff[23] & 0xff) << 8 & 0xff00;
            int channel = tmp1 | tmp2;
            info.setChannel11(channel);
        }
        // 12
        if (dataLen > 25) {
            int tmp1 = buff[24] & 0xff;
            int tmp2 = (buff[25] & 0xff) << 8 & 0xff00;
            int channel5 = tmp1 | tmp2;
            info.setChannel12(channel5);
        }
        // 13
        if (dataLen > 27) {
            int tmp1 = buff[26] & 0xff;
            int tmp2 = (buff[27] & 0xff) << 8 & 0xff00;
            int channel = tmp1 | tmp2;
            info.setChannel13(channel);
        }
        // 14
        if (dataLen > 29) {
            int tmp1 = buff[28] & 0xff;
            int tmp2 = (buff[29] & 0xff) << 8 & 0xff00;
            int channel = tmp1 | tmp2;
            info.setChannel14(channel);
        }
        // 15
        if (dataLen > 31) {
            int tmp1 = buff[30] & 0xff;
            int tmp2 = (buff[31] & 0xff) << 8 & 0xff00;
            int channel = tmp1 | tmp2;
            info.setChannel15(channel);
        }
        // 16
        if (dataLen > 32) {
            // Channel 16 is a single byte, so its range is 0-255.
            int channel = buff[32] & 0xff;
            info.setChannel16(channel);
        }
        if (listener != null) {
            listener.onRcChannels(info);
        }
    }

    /**
     * 解析心跳信息
     *
     * @param buff
     */
    private void parseHeartbeat(byte[] buff) {
        // Only a first byte of exactly 1 reports true to onHeartbeat. The bytes after it, passed
        // as a count of buff.length - 1 from index 1, are decoded with the platform default
        // charset rather than the UTF-8 used in parseStatus, and then trimmed.
        if (ByteUtils.isNullOrEmpty(buff))
            return;
        int data = buff.length;
        int isFly = 0;
        if (buff[0] == 1) {
            isFly = 1;
        }
        String devId = new String(ByteUtils.copyOfRange(buff, 1, data - 1));
        if (!TextUtils.isEmpty(devId)) {
            devId = devId.trim();
        }
        if (listener != null) {
            listener.onHeartbeat(isFly == 1, devId);
        }
    }

    /**
     * 解析GPS卫星原始信息
     *
     * @param buff
     */
    private void parseGpsRaw(byte[] buff) {
        // fixedType is byte 0, read whenever the payload is non-empty. hdop is unsigned 16-bit
        // from bytes 1-2 divided by 10, and satellites is byte 3.
        if (ByteUtils.isNullOrEmpty(buff))
            return;
        int dataLen = buff.length;
        int fixedType = buff[0] & 0xff;
        float hdop = 0;
        int satellites = 0;
        if (dataLen > 2) {
            int tmp1 = buff[1] & 0xff;
            int tmp2 = (buff[2] & 0xff) << 8 & 0xff00;
            float hdopRaw = (tmp1 | tmp2);
            hdop = hdopRaw / 10f;
        }
        if (dataLen > 3) {
            satellites = buff[3] & 0xff;
        }
        if (listener != null) {
            listener.onGPSRaw(fixedType, hdop, satellites);
        }
    }

    /**
     * 解析风信息
     *
     * @param buff
     */
    private void parseWindInfo(byte[] buff) {
        // Direction is signed 16-bit and unscaled, while wind speed is unsigned and divided by 10:
        // bytes 2C 01 give 300 as a direction or 30.0 as a speed.
        if (ByteUtils.isNullOrEmpty(buff))
            return;
        int dataLen = buff.length;
        short direction = 0;
        float windSpeed = 0;
        if (dataLen > 1) {
            int tmp1 = buff[0] & 0xff;
            int tmp2 = buff[1] << 8;
            direction = (short) (tmp1 | tmp2);
        }
        if (dataLen > 3) {
            int tmp1 = buff[2] & 0xff;
            int tmp2 = (buff[3] & 0xff) << 8 & 0xff00;
            int windSpeedRaw = tmp1 | tmp2;
            windSpeed = windSpeedRaw / 10f;
        }
        if (listener != null) {
            listener.onWindInfo(direction, windSpeed);
        }
    }

    /**
     * 解析status
     *
     * @param buff
     */
    private void parseStatus(byte[] buff) {
        // Byte 0 is passed on as a raw signed byte. The remaining bytes are decoded as UTF-8, and
        // trim then removes spaces and control characters such as NUL from both ends.
        if (ByteUtils.isNullOrEmpty(buff))
            return;
        int dataLen = buff.length;
        byte sysState = buff[0];
        byte[] buffStatus = ByteUtils.copyOfRange(buff, 1, dataLen - 1);
        String status = new String(buffStatus, StandardCharsets.UTF_8);
        if (!TextUtils.isEmpty(status)) {
            status = status.trim();
        }
        if (listener != null) {
            listener.onStatus(sysState, status);
        }
    }

    /**
     * 解析channels
     *
     * @param buff
     */
    private void parseChannelRaw(byte[] buff) {
        // Only byte 0 is used; any further payload bytes are ignored.
        if (ByteUtils.isNullOrEmpty(buff))
            return;
        byte status = buff[0];
        if (listener != null) {
            listener.onChannelRaw(status);
        }
    }

    /**
     * 解析misc
     *
     * @param buff
     */
    private void parseMisc(byte[] buff) {
        // Both fields are unsigned 16-bit because the high byte is masked before the shift; the
        // air temperature is divided by 10 and the total current is not scaled.
        if (ByteUtils.isNullOrEmpty(buff))
            return;
        int dataLen = buff.length;
        float temperatureAir = 0;
        int totalCurrent = 0;
        if (dataLen > 1) {
            int tmp1 = buff[0] & 0xff;
            int tmp2 = (buff[1] & 0xff) << 8;
            temperatureAir = (tmp1 | tmp2) / 10f;
        }
        if (dataLen > 3) {
            int tmp1 = buff[2] & 0xff;
            int tmp2 = (buff[3] & 0xff) << 8;
            totalCurrent = tmp1 | tmp2;
        }
        if (listener != null) {
            listener.onMisc(temperatureAir, totalCurrent);
        }
    }

    /**
     * Passing null makes later frames decode with no callback.
     */
    public void setListener(IOSDInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Scans for the first byte equal to 0xcc, compared unsigned, which is the same value
     * getSyncByte returns; returns -1 for null or when no byte matches.
     */
    private int indexOfSync(byte[] buffer) {
        if (buffer != null) {
            for (int i = 0, len = buffer.length; i < len; i++) {
                int val = buffer[i] & 0xff;
                if (val == 0xcc) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Compared with the unsigned first byte of each buffer in parseBuffer.
     */
    protected int getSyncByte() {
        return 0xcc;
    }

    /**
     * Buffers shorter than this are cached by parseBuffer without being inspected.
     */
    protected int getMinHeaderLength() {
        return 7;
    }

    /**
     * Masking after the shift removes the sign extension of byte 2, so header bytes 00 FF give
     * 65280 rather than a negative length.
     */
    protected int getPayloadLength(byte[] header) {
        int data0 = header[1] & 0xff;
        int data1 = (header[2] << 8) & 0xff00;
        return data0 | data1;
    }

    /**
     * The 6 extra bytes are the 5 before the payload, which parseFullPackage copies from index 5,
     * plus 1 after it.
     */
    protected int getFrameLength(int payloadLen) {
        return payloadLen + 6;
    }

    /**
     * Masked so that a 0xcc byte equals the int 0xcc; the raw byte would be -52.
     */
    protected int getStartByte(byte[] header) {
        return header[0] & 0xff;
    }

    /**
     * Only the start byte and the two length bytes are needed; parseBuffer's 7-byte minimum
     * ensures they exist.
     */
    protected byte[] getHeader(byte[] buff) {
        int headerLen = 3;
        return ByteUtils.copyOfRange(buff, 0, headerLen);
    }

    /**
     * A frame passes only when ProtocolUtil.getProtocolType returns 1 for the whole frame, not
     * just its payload.
     */
    protected boolean isChecksumValid(byte[] buff) {
        int checksum = ProtocolUtil.getProtocolType(buff);
        return checksum == 1;
    }

    /**
     * Drops byte 0, the sync byte of the rejected frame, so the same sync byte is not found again;
     * it then returns the data from the next 0xcc, or null. Example: CC 01 02 CC 05 yields CC 05.
     */
    protected byte[] resyncBuffer(byte[] buff) {
        if (buff == null || buff.length == 0)
            return null;
        byte[] data = ByteUtils.copyOfRange(buff, 1, buff.length - 1);
        int index = indexOfSync(data);
        Logcat.e(TAG, "invalid protocol from full data, throw head and find index: " + index);

        if (index != -1) {
            // index is relative to data, so data.length - index bytes run to its end.
            return ByteUtils.copyOfRange(data, index, data.length - index);
        }
        return null;
    }

    /**
     * Skips the bytes before the first 0xcc, so 11 22 CC 03 becomes CC 03; returns null when the
     * buffer has no sync byte.
     */
    protected byte[] findSyncFrame(byte[] buff) {
        int index = indexOfSync(buff);
        if (index != -1) {
            return ByteUtils.copyOfRange(buff, index, buff.length - index);
        }
        return null;
    }

    /**
     * cancel(true) interrupts the consumer so its blocked take() throws and the loop ends. Then
     * the waiting chunks, the cached remainder and the listener are dropped, and the queue
     * reference is nulled.
     */
    public void release() {

        if (consumerFuture != null) {
            consumerFuture.cancel(true);
        }
        if (queue != null) {
            queue.clear();
        }
        queue = null;

        pendingBytes = null;

        listener = null;

    }
}
