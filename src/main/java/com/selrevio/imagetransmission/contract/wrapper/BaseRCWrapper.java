/*
 * Reassembles framed packets from the byte chunks a Connection delivers, then parses each packet
 * and replies when the protocol asks for it. handleReceived prepends any bytes left over from the
 * previous chunk and hands the buffer to splitPackets. splitPackets aligns to a header, checks the
 * tag, cuts off one frame of the declared length and recurses on the rest, caching a short tail
 * for the next chunk. The subclass supplies the framing rules through the abstract hooks.
 * cachedBytes is the only state carried between calls.
 */
package com.selrevio.imagetransmission.contract.wrapper;

import com.selrevio.imagetransmission.contract.parser.BaseParser;
import com.selrevio.imagetransmission.log.Logcat;

import remote.protocol.Message2;
import app.transport.BaseWrapper;
import usb.Connection;
import support.ByteUtils;

/**
 * Description: 处理 Connection 获取到的指令，如果一次接受到多条指令会在函数 handleReceived 中进行分割
 */
public abstract class BaseRCWrapper extends BaseWrapper {

    /**
     * Incomplete trailing bytes from the last chunk; null when nothing is pending.
     */
    private byte[] cachedBytes = null;
    private static final String TAG = "BaseRCWrapper";

    /**
     * Registers this wrapper on the parser, so the parser is bound to the wrapper before any bytes
     * are handled.
     */
    public BaseRCWrapper(BaseParser parser, Connection connection) {
        super(parser, connection);
        // must set the handled wrapper
        parser.setWrapper(this);
    }

    /**
     * Handles exactly one framed packet. An ack wakes whichever thread waits on ackLock, and a
     * packet that needs an ack has its parser result queued as the reply.
     */
    private void parseOneFullPackage(byte[] fullBytes) {

        // check if this is receive ack message
        boolean isAck = isAckPackage(fullBytes);
        if (isAck) {
            Logcat.d(TAG, "parseOneFullPackage, this is ack package: " + ByteUtils.toHexString(fullBytes));
            // The flag is set under the lock before notify, so a waiter that checks ackReceived
            // after waking sees the ack even if notify came first.
            synchronized (ackLock) {
                ackReceived = true;
                ackLock.notify();
            }
        }

        // check need to write a ack protocol
        boolean needAck = needsAck(fullBytes);
        // parse runs for every packet, ack or not, and its returned message is what gets queued as
        // the reply.
        Message2 message = parser.parse(fullBytes);
        if (needAck) {
            if (message != null) {
                byte[] bytes = message.toBytes();
                Logcat.d(TAG, "parseOneFullPackage, write a ack protocol: " + ByteUtils.toHexString(bytes));
                enqueuePacket(message);
            } else {
                Logcat.e(TAG, "parseOneFullPackage, wrong akc protocol!!!");
            }
        }
    }

    // 分段
    private void splitPackets(byte[] bytes) {
        // Too short to read a header, so the whole buffer waits in the cache until the next chunk
        // extends it.
        if (bytes.length < getHeaderSize()) {
            // 不足一个包大小时，不处理先进行缓存
            cachedBytes = bytes;
            return;
        }
        byte[] uidBytes = alignToHeader(bytes); // 对齐包头
        int tag = getPackageTag(uidBytes); // 数据包 tag
        int expectedTag = getExpectedTag();
        // On a tag mismatch the cache is dropped and splitting restarts on whatever
        // skipInvalidBytes returns from the original buffer; a null result discards everything.
        if (tag != expectedTag) {
            // 非期望数据包，跳过
            uidBytes = skipInvalidBytes(bytes);
            cachedBytes = null;
            if (uidBytes != null) {
                splitPackets(uidBytes);
            }
            return;
        }
        boolean needAck = needsAck(uidBytes);

        // Frame size comes from the length field of the aligned bytes, converted by the subclass
        // into the full package size.
        int lengthField = readLengthField(uidBytes); // 数据包长度标识
        int dataLength = computePackageSize(lengthField);

        int byteLength = bytes.length;
        // An exact fit parses the buffer and then falls through to clear the cache; an invalid
        // frame resyncs at the next header instead.
        if (byteLength == dataLength) {
            boolean isValidPackage = isValidPackage(bytes);
            if (isValidPackage) {
                parseOneFullPackage(bytes);
            } else {
                byte[] next = skipToNextHeader(bytes);
                if (next != null) {
                    splitPackets(next);
                }
                return;
            }
        } else if (byteLength > dataLength) {
            byte[] oneFrameBytes = ByteUtils.slice(bytes, 0, dataLength);
            boolean isValidPackage = isValidPackage(oneFrameBytes);
            if (isValidPackage) {
                parseOneFullPackage(oneFrameBytes);
                byte[] remainBytes = ByteUtils.slice(bytes, dataLength, byteLength - dataLength);
                splitPackets(remainBytes);
                return;
            } else {
                // An invalid frame is resynced from the whole buffer, not from the sliced frame,
                // so the remainder is searched again for a header.
                byte[] next = skipToNextHeader(bytes);
                if (next != null) {
                    splitPackets(next);
                }
                return;
            }
        } else {
            // Fewer bytes than the declared frame: for example, 12 of 20 are cached and joined
            // with the next chunk in handleReceived.
            Logcat.e(TAG, "data not enough, cache them....");
            cachedBytes = bytes;
            return;
        }
        cachedBytes = null;
    }

    /**
     * A null buffer is ignored and leaves any cached bytes in place.
     */
    @Override
    protected void handleReceived(byte[] buff) {
        if (buff == null) {
            Logcat.d(TAG, "buff = null !!! ");
            return;
        }

        // The cache is cleared before splitting, so only splitPackets decides whether a tail is
        // kept again.
        if (cachedBytes != null) {
            buff = ByteUtils.concat(cachedBytes, buff);
            cachedBytes = null;
        }
        splitPackets(buff);
    }

    /**
     * 判断应答数据包
     */
    protected abstract boolean isAckPackage(byte[] bytes);

    /**
     * 返回是否需要应答
     */
    protected abstract boolean needsAck(byte[] fullBytes);

    /**
     * 计算第一个分包的尺寸
     * @param lengthField 数据包长度标识字段
     * @return 第一个分包的尺寸
     */
    protected abstract int computePackageSize(int lengthField);

    /**
     * 获取数据包长度标识字段
     * @param bytes 原始数据
     * @return 数据包长度标识字段
     */
    protected abstract int readLengthField(byte[] bytes);

    /**
     * 返回期望的数据描述符
     */
    protected abstract int getExpectedTag();

    /**
     * 返回基本头部大小
     * @return basic header bytes length
     */
    protected abstract int getHeaderSize();

    /**
     * 校验是否合法数据包
     */
    protected abstract boolean isValidPackage(byte[] data);

    /**
     * 对齐包头，将传入的bytes开头对齐到协议定义的header上
     */
    protected abstract byte[] alignToHeader(byte[] bytes);

    /**
     * 获取数据描述符
     */
    protected abstract int getPackageTag(byte[] bytes);

    /**
     * 跳到下一个有效包头
     */
    protected abstract byte[] skipToNextHeader(byte[] bytes);

    /**
     * 跳过非期望的数据
     */
    protected abstract byte[] skipInvalidBytes(byte[] bytes);
}
