/*
 * Drives a device link: bytes from the transport go to receive, the codec parses them and calls
 * onResponse or onMeasurement, and onResponse advances the transfer that the reply belongs to and
 * forwards reports to the ProtocolCallback. The outgoing work falls into several flows, each with
 * its own state: an acknowledged queue sent one packet at a time, a 128-byte block upload of a
 * stream, waypoint sending one at a time, paged reads of device info, chunked reads of a time
 * record and of a route, and a fixed request cycle answered by message 1. Most flows send a
 * request, post a delayed message on TimerHandler that resends it, and cancel that message when
 * the matching reply arrives. A watchdog is posted at construction and re-armed by every response;
 * it calls onConnected and resets the codec after 5 s without input. Many public send methods just
 * encode one command and write it without any retry.
 */
package device.protocol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.geo.MappedLogWriter;
import app.geo.ProtocolCodec;
import app.usb.Link;
import route.RoutePoint;
import route.Track;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends configuration, waypoints, and routes to the device and handles its
 * framed responses. Requests that are not acknowledged are resent from a
 * main-thread timer.
 */
public final class WaypointUploader implements Link.ByteHandler, BaseProtocol.ResponseListener {
    /**
     * Handler what codes, one per timer. Posting and removing a code is how a pending resend is
     * armed and cancelled, so each value must stay distinct.
     */
    static final int MSG_INIT = 1;
    static final int MSG_INIT_DONE = 4;
    static final int MSG_HEARTBEAT = 1000;
    static final int MSG_HEARTBEAT_ACK_TIMEOUT = 3;
    static final int MSG_CHUNK_LOOP = 100;
    static final int MSG_WP_SEND = 101;
    static final int MSG_CHUNK_TX = 102;
    static final int MSG_CHUNK_QUERY = 103;
    static final int MSG_UPLOAD_END = 104;
    static final int MSG_RETRY_TICK = 105;
    static final int MSG_RT_QUERY = 106;
    static final int MSG_RT_SEG_SEND = 110;
    static final int MSG_ROUTE_SEG_SEND = 111;
    static final int MSG_RAW_CAST = 112;

    /**
     * Silence period after which the heartbeat watchdog fires, and also its repeat interval.
     */
    private static final long INIT_WATCHDOG_MS = 5000;
    /**
     * Resend delay for the queue head and for each step of the block upload.
     */
    private static final long RETRY_INTERVAL_MS = 1000;
    /**
     * Minimum gap between two status polls, and separately between two route pings; calls inside
     * the gap send nothing.
     */
    private static final long STATUS_INTERVAL_MS = 800;

    protected final ProtocolCallback listener;
    private final Link.Sink transport;
    private final VkProtocolCodec codec;
    private final TimerHandler handler;
    /**
     * 128-byte blocks of the stream read by loadStream; block i is sent with the 1-based number i
     * + 1. The capacity only presizes the list.
     */
    private final ArrayList<byte[]> chunks = new ArrayList<>(8192);
    /**
     * Acknowledged send queue. Only the head is on the wire, and it leaves the list when a tag-21
     * ack with a matching key arrives, or when the whole list is dropped after five retry ticks.
     */
    private final ArrayList<PendingPacket> pendingPackets = new ArrayList<>(64);
    /**
     * 1-based number of the device-info page being requested; only a -105 response whose index
     * equals it advances it.
     */
    private int repeatIndex;
    /**
     * Counts timeouts of the device-info request and returns to 0 only on reaching 5.
     */
    private int retryAttempts;
    /**
     * Time of the last status poll, used by the 800 ms throttle; MSG_CHUNK_LOOP zeroes it to force
     * a resend through.
     */
    private long lastSendTime;
    /**
     * Position in the eight-response cycle driven by message 1.
     */
    private int stepCounter;
    /**
     * Running frame number for segment blocks; advanceSegment raises it by one per block and it
     * carries on across segments.
     */
    private int frameIndex;
    /**
     * Set from message 35. Route announcements (-102) are ignored while it is empty, and it is
     * passed to each new TimestampReader.
     */
    private String missionId;
    /**
     * Route being read; it is replaced when a -102 announcement has a different start, and parsed
     * blocks are added to its children.
     */
    private Node currentRoute;
    private RecordParser encoder;
    /**
     * Route block to request next. 0 means no block is outstanding, so sendPing arms no retry.
     */
    private int dataIndex;
    /**
     * Time of the last route ping, used by its own 800 ms throttle.
     */
    private long lastStatusTime;
    /**
     * Retry ticks for the queue head; reset whenever a new head is sent.
     */
    private int retryCount;
    /**
     * Set by stop and cleared by loadStream; acks and timers of the block upload and segment flows
     * check it.
     */
    private boolean stopped;
    private byte enabledFlag;
    private boolean loopMode;
    private boolean rawMode;
    /**
     * Next time-record chunk expected, 1-based; acks for other numbers are either ignored or
     * trigger a re-poll.
     */
    private int sequence;
    /**
     * Number of blocks the device has confirmed, which is also the 0-based index of the next block
     * to send.
     */
    private int lastAcked;
    /**
     * Argument of the looped status poll, kept so that resends repeat it.
     */
    private int targetValue;
    /**
     * Command byte given to loadStream and carried in every packet of that upload.
     */
    private byte sessionId;
    private List<MixedRecord> waypoints;
    /**
     * Index of the waypoint currently being sent; it rises by one per tag-40 ack.
     */
    private int waypointIndex;
    private boolean timeSyncCancelled;
    private List<IntArrayRecord> segments;
    private int segmentIndex;
    private int offsetInSegment;
    /**
     * Collects time-record chunks. It is null when no read is running, and then onSegmentAck
     * ignores acks.
     */
    private TimestampReader timeTracker;
    /**
     * Set by clearWaypoints so that late acks and resend timers of a waypoint upload do nothing.
     */
    protected boolean waypointsCleared;

    public WaypointUploader(int charsetId, ProtocolCallback listener, Link.Sink transport) {
        this.repeatIndex = 1;
        this.retryAttempts = 0;
        this.lastSendTime = 0;
        this.stepCounter = 0;
        this.retryCount = 0;
        this.stopped = false;
        this.enabledFlag = 1;
        this.loopMode = false;
        this.rawMode = false;
        this.sequence = 0;
        this.targetValue = 0;
        this.sessionId = (byte) 0;
        this.missionId = "";
        this.currentRoute = null;
        this.encoder = null;
        this.dataIndex = 0;
        this.lastStatusTime = 0;
        this.listener = listener;
        this.transport = transport;
        this.codec = new VkProtocolCodec(charsetId);
        this.handler = new TimerHandler(this);
        // The literals equal MSG_HEARTBEAT and INIT_WATCHDOG_MS, so this arms the watchdog that
        // onResponse keeps pushing back.
        this.handler.sendEmptyMessageDelayed(1000, 5000);
    }

    /**
     * Dispatches one parsed frame by message id. Transfer replies update their flow and arm the
     * next request; anything not consumed goes to listener.onFailure, which this class also uses
     * for progress Dimensions and finished results.
     */
    @Override
    public void onResponse(byte msgId, Object value) {
        // every response restarts the heartbeat watchdog
        this.handler.removeMessages(MSG_HEARTBEAT);
        this.handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, INIT_WATCHDOG_MS);
        // -106 carries one chunk of the time record. After cancelTimeSync, late chunks only stop
        // the loop.
        if (msgId == -106) {
            if (this.timeSyncCancelled) {
                this.handler.removeMessages(MSG_CHUNK_LOOP);
                this.timeTracker = null;
            } else {
                this.onSegmentAck((VkProtocolCodec.DataDown) value);
            }
        } else if (msgId == -105) {
            // -105 is one page of device info. A page with depth and count both 0 ends paging, and
            // a page for another index is stale. Example: width 3 requests pages 1, 2 and 3, each
            // sent after the previous page arrives.
            DeviceInfo infoResp = (DeviceInfo) value;
            if (infoResp.depth == 0 && infoResp.count == 0) {
                this.handler.removeMessages(MSG_RAW_CAST);
                return;
            }
            if (this.repeatIndex != infoResp.index) {
                return;
            }
            this.handler.removeMessages(MSG_RAW_CAST);
            this.listener.onFailure(infoResp);
            ++this.repeatIndex;
            if (this.repeatIndex <= infoResp.width) {
                this.sendAckRequest();
            }
        } else if (msgId == -102) {
            // -102 announces a route. A repeat of the same start keeps the blocks already gathered
            // and only re-pings for dataIndex; a new start resets the parser and asks for block 1.
            if (missionId.equals("")) {
                return;
            }
            Node routeValue = (Node) value;
            if (this.currentRoute == null || routeValue.start != this.currentRoute.start) {
                this.currentRoute = routeValue;
                this.encoder = new RecordParser(this.currentRoute.end);
                this.dataIndex = 1;
            }
            this.sendPing();
        } else if (msgId == -101) {
            if (this.currentRoute == null) {
                return;
            }
            this.onRouteAck((VkProtocolCodec.DataDown) value);
        } else if (msgId == 1) {
            // Message 1 drives a fixed cycle. Responses 1 to 5 each answer with a request carrying
            // enabledFlag; responses 6, 7 and 8 send commandB 10/0, 11/1 and 11/2; the eighth
            // resets the counter so that the cycle repeats.
            VkProtocolCodec.ValueHolder holder = (VkProtocolCodec.ValueHolder) value;
            this.listener.onFailure(new ValueReport(holder.value));
            ++this.stepCounter;
            if (this.stepCounter < 6) {
                this.send(this.codec.encodeRequest(this.enabledFlag));
                return;
            }

            switch (this.stepCounter) {
                case 6:
                    this.send(this.codec.encodeCommandB((byte)10, 0));
                    break;
                case 7:
                    this.send(this.codec.encodeCommandB((byte)11, 1));
                    break;
                case 8:
                    this.send(this.codec.encodeCommandB((byte)11, 2));
                    this.stepCounter = 0;
            }
        } else if (msgId == 21) {
            // Message 21 is a tagged ack. Tags 13, 23, 30, 31 and 33 skip the switch and go
            // straight to the queue check below, tag 41 reaches it through the inner break, and
            // every other tag is handled and returns.
            byte subType = ((VkProtocolCodec.IndexedValue) value).tag;
            if (subType != 13 && subType != 23 && subType != 33 && subType != 30 && subType != 31) {
                switch (subType) {
                    case -56:
                        // -56 confirms the upload header, so sending starts with block 0.
                        this.handler.removeMessages(MSG_CHUNK_TX);
                        if (this.stopped) {
                            return;
                        }
                        this.lastAcked = 0;
                        this.sendChunkAt(0);
                        return;
                    case -55:
                        if (this.stopped) {
                            this.handler.removeMessages(MSG_CHUNK_QUERY);
                            return;
                        }

                        // -55 reports how many blocks arrived, and an index at or below lastAcked
                        // is a duplicate. Example with 3 blocks: acks 1 and 2 send the blocks
                        // numbered 2 and 3, and ack 3 equals the size, so the finish packet goes
                        // out.
                        VkProtocolCodec.IndexedValue idxInfo = (VkProtocolCodec.IndexedValue) value;
                        if (idxInfo.index <= this.lastAcked) {
                            return;
                        }
                        this.lastAcked = idxInfo.index;
                        this.listener.onFailure(new Dimension(this.lastAcked - 1, chunks.size()));
                        this.handler.removeMessages(MSG_CHUNK_QUERY);
                        if (this.lastAcked < chunks.size()) {
                            this.sendChunkAt(this.lastAcked);
                        } else {
                            this.sendFinish();
                            return;
                        }
                        return;
                    case -54:
                        // -54 confirms the finish packet, so progress is reported as full.
                        this.handler.removeMessages(MSG_UPLOAD_END);
                        if (this.stopped) {
                            return;
                        }
                        this.listener.onFailure(new Dimension(this.chunks.size(), this.chunks.size()));
                        return;
                    default:
                        switch (subType) {
                            case 40:
                                // Tag 40 confirms a waypoint. The ack index is only reported: the
                                // list position advances by one per ack, and after the last
                                // waypoint nothing further is sent.
                                this.handler.removeMessages(MSG_WP_SEND);
                                if (this.waypointsCleared) {
                                    return;
                                }

                                if (this.waypoints != null) {
                                    this.listener.onFailure(new Dimension(((VkProtocolCodec.IndexedValue) value).index, this.waypoints.size()));
                                    ++this.waypointIndex;
                                    if (this.waypointIndex < this.waypoints.size()) {
                                        this.sendNextWaypoint();
                                        return;
                                    }
                                }

                                return;
                            case 41:
                                break;
                            case 42:
                                // Tag 42 confirms the segment header, so the first segment block
                                // follows.
                                this.handler.removeMessages(MSG_RT_SEG_SEND);
                                if (this.stopped) {
                                    return;
                                }

                                this.sendWaypointSegment();
                                return;
                            case 43:
                                // Tag 43 confirms a segment block, so the next 128 values follow.
                                this.handler.removeMessages(MSG_ROUTE_SEG_SEND);
                                if (this.stopped) {
                                    return;
                                }

                                this.advanceSegment();
                                return;
                            default:
                                return;
                        }
                }
            }

            // the acknowledgement releases the head of the send queue
            if (!this.pendingPackets.isEmpty()) {
                PendingPacket packet = this.pendingPackets.get(0);
                byte tag = ((VkProtocolCodec.IndexedValue) value).tag;
                int keyId;
                // Keys must be built as enqueueParam and enqueueMasked build them. For tags 23, 30
                // and 31 the index goes in the low 16 bits, so tag 30 with index 9 gives 30 << 16
                // | 9 = 1966089; for tags 13, 33 and 41 the tag alone is the key.
                if (tag == 30 || tag == 31 || tag == 23) {
                    keyId = (tag << 16) | (((VkProtocolCodec.IndexedValue) value).index & '\uffff');
                } else {
                    keyId = tag;
                }

                // Only the head is compared. A match stops its retries and posts MSG_INIT_DONE,
                // which removes the head on the main thread and sends the next packet.
                if (keyId == packet.packetKey) {
                    this.handler.removeMessages(MSG_RETRY_TICK);
                    this.handler.sendEmptyMessage(MSG_INIT_DONE);
                }
            }
        } else {
            if (msgId == 3) {
                StatusReport report = (StatusReport) value;
                // From version 2 on, a report whose checksum does not verify is dropped instead of
                // forwarded.
                if (report.version >= 2 && !this.codec.isValid(report.payload, report.checksum)) {
                    return;
                }
            } else if (msgId == 12) {
                // Messages 12, 16 and 24 are each answered with encodeWhileCommand, carrying the
                // same id and one field of the record. Message 12 is reported before the reply and
                // then returns, so it is not reported twice.
                AbRecord ab = (AbRecord) value;
                this.listener.onFailure(ab);
                this.send(this.codec.encodeWhileCommand((byte)12, ab.shortValue));
                return;
            } else if (msgId == 16) {
                PosRecord posValue = (PosRecord) value;
                this.send(this.codec.encodeWhileCommand((byte)16, (short) posValue.status));
            } else if (msgId == 24) {
                ShortPair pair = (ShortPair) value;
                this.send(this.codec.encodeWhileCommand((byte)24, pair.first));
            } else if (msgId == 35) {
                // Stored so that later route reads and time-record reads can use it.
                MissionInfo mission = (MissionInfo) value;
                this.missionId = mission.missionId;
            }

            // Every other id is forwarded as is, and so are 3, 16, 24 and 35 after the handling
            // above.
            this.listener.onFailure(value);
        }
    }

    @Override
    public void onMeasurement(byte type, Object payload) {
        // Measurements bypass all flow state and go to onData.
        this.listener.onData(payload);
    }

    @Override
    public byte[] receive(byte[] data) {
        this.codec.parseBytes(data, this);
        return null;
    }

    /**
     * Handles one chunk of the time record, where kind is the chunk number and code the total. A
     * matching chunk is stored and reported as progress, and the next number becomes expected. A
     * chunk ahead of sequence means one was missed, so the poll for sequence is sent again under
     * the throttle; a chunk behind it is ignored.
     */
    private void onSegmentAck(VkProtocolCodec.DataDown ack) {
        if (this.timeTracker == null) {
            return;
        }

        if (this.sequence == ack.kind) {
            this.handler.removeMessages(MSG_CHUNK_LOOP);
            this.timeTracker.request.chunks.add(ack.payload);
            // The chunk whose kind reaches code completes the read: the timestamp is worked out
            // from the gathered chunks and the buffer is reported, after which further acks are
            // ignored.
            if (ack.kind >= ack.code) {
                this.timeTracker.computeTimestamp();
                this.listener.onFailure(this.timeTracker.request);
                this.timeTracker = null;
            }

            this.listener.onFailure(new Dimension(ack.kind, ack.code));
            // Example: with code 3, ack kind 1 sets sequence to 2 and arms a 2 s timer. If chunk 2
            // arrives first the timer is cancelled; otherwise MSG_CHUNK_LOOP polls for chunk 2.
            if (ack.kind < ack.code && ack.code != 0) {
                this.sequence = ack.kind + 1;
                this.handler.sendEmptyMessageDelayed(MSG_CHUNK_LOOP, 2000);
            }
        } else if (this.sequence < ack.kind) {
            if (this.loopMode) {
                this.sendStatusPollWith(this.targetValue);
            } else {
                this.sendStatusPoll();
            }
        }
    }

    private void onRouteAck(VkProtocolCodec.DataDown ack) {
        // dataIndex is the next route block expected; only that block is parsed and added. After
        // the last block, where kind is at least depth, the route is reported and dataIndex drops
        // to 0.
        if (this.dataIndex == ack.kind) {
            List<Codeword> recovered = this.encoder.parse(ack.payload, 0, ack.payload.length);
            this.currentRoute.children.addAll(recovered);
            this.handler.removeMessages(MSG_RT_QUERY);
            if (ack.kind < this.currentRoute.depth) {
                this.dataIndex = ack.kind + 1;
                this.handler.sendEmptyMessageDelayed(MSG_RT_QUERY, 2000);
                return;
            }

            this.listener.onFailure(this.currentRoute);
            this.dataIndex = 0;
        } else if (this.dataIndex >= ack.kind) {
            return;
        }

        // Also reached after the last block, where the ping carries dataIndex 0 and arms no retry.
        this.sendPing();
    }

    /**
     * Writes straight to the transport. With no transport the bytes are dropped, yet queued
     * packets still arm retries and so end in onActive(false) after five ticks.
     */
    protected void send(byte[] bytes) {
        if (this.transport != null) {
            this.transport.write(bytes);
        }
    }

    /**
     * Appends to the ack queue. The packet is written now only if the queue was empty; otherwise
     * it waits until every earlier packet is acknowledged or the queue is cleared.
     */
    private void enqueue(int packetKey, byte[] payload) {
        PendingPacket packet = new PendingPacket(packetKey, payload);
        boolean wasEmpty = this.pendingPackets.isEmpty();
        this.pendingPackets.add(packet);
        if (wasEmpty) {
            this.retryCount = 0;
            this.sendHead();
        }
    }

    private void enqueueMasked(int high, byte[] bytes) {
        // 1507328 is 23 << 16, so the key equals the one onResponse builds for a tag-23 ack whose
        // index matches the low 16 bits of high; for high -1 those bits are 0xFFFF.
        int key = (high & '\uffff') | 1507328;
        this.enqueue(key, bytes);
    }

    /**
     * Sends the head and arms a 1 s retry. Each tick resends it and the fifth tick drops the whole
     * queue, so a packet is written at most five times.
     */
    private void sendHead() {
        PendingPacket packet = this.pendingPackets.get(0);
        this.send(packet.payload);
        this.handler.sendEmptyMessageDelayed(MSG_RETRY_TICK, RETRY_INTERVAL_MS);
    }

    /**
     * Ends the block upload: its three timers are cancelled and the blocks discarded. The stopped
     * flag then makes late acks and timers of the upload and segment flows do nothing.
     */
    public void stop() {
        this.stopped = true;
        this.handler.removeMessages(MSG_CHUNK_TX);
        this.handler.removeMessages(MSG_CHUNK_QUERY);
        this.handler.removeMessages(MSG_UPLOAD_END);
        this.chunks.clear();
    }

    /**
     * Reads the whole stream into 128-byte blocks, then announces the upload with sendChunk; acks
     * -56, -55 and -54 drive the remaining steps. totalChunks counts bytes, not blocks: a 300-byte
     * stream read in full blocks gives blocks holding 128, 128 and 44 bytes, and 300 is announced.
     * An empty stream sends nothing and gives no callback, and an IOException reports
     * onActive(false).
     */
    public void loadStream(int command, InputStream stream) {
        this.stopped = false;

        try {
            this.chunks.clear();
            int totalChunks = 0;

            while (true) {
                byte[] chunk = new byte[128];
                int bytesRead = stream.read(chunk);
                // End of stream returns -1; a count of 0 is treated the same way.
                if (bytesRead <= 0) {
                    if (totalChunks > 0) {
                        this.sessionId = (byte)command;
                        this.sendChunk(totalChunks);
                    }

                    return;
                }

                totalChunks += bytesRead;
                // pad a short block with 0xFF
                for (int i = bytesRead; i < 128; ++i) {
                    chunk[i] = (byte) -1;
                }
                this.chunks.add(chunk);
            }
        } catch (IOException e) {
            e.printStackTrace();
            this.listener.onActive(false);
        }
    }

    /**
     * Sends block index under its 1-based number and arms MSG_CHUNK_QUERY, which resends the block
     * at lastAcked. An index past the end sends nothing and arms nothing.
     */
    protected void sendChunkAt(int index) {
        if (this.chunks.size() > index) {
            this.send(this.codec.encodeWithPayload(this.sessionId, (short)(index + 1), this.chunks.get(index)));
            this.handler.sendEmptyMessageDelayed(MSG_CHUNK_QUERY, RETRY_INTERVAL_MS);
        }
    }

    /**
     * Sends the end-of-upload packet and arms its resend, which -54 cancels.
     */
    private void sendFinish() {
        this.send(this.codec.encodeByte(this.sessionId));
        this.handler.sendEmptyMessageDelayed(MSG_UPLOAD_END, RETRY_INTERVAL_MS);
    }

    /**
     * Sends the upload header with the session and the total byte count. The count rides in arg1
     * of MSG_CHUNK_TX so that the resend can repeat it until -56 arrives.
     */
    private void sendChunk(int total) {
        this.send(this.codec.encodeByteInt(this.sessionId, total));
        Handler timer = this.handler;
        timer.sendMessageDelayed(timer.obtainMessage(MSG_CHUNK_TX, total, 0), RETRY_INTERVAL_MS);
    }

    /**
     * Begins a time-record read from chunk 1 with a fresh buffer. The first poll obeys the 800 ms
     * throttle, so a call within 800 ms of the previous poll sends nothing itself.
     */
    public void start(boolean raw) {
        this.rawMode = raw;
        this.sequence = 1;
        this.timeSyncCancelled = false;
        this.loopMode = false;
        this.timeTracker = new TimestampReader(this.missionId);
        this.sendStatusPoll();
    }

    /**
     * Works like start, except that every poll and every resend carries target; rawMode keeps its
     * previous value.
     */
    public void startLooped(int target) {
        this.sequence = 1;
        this.targetValue = target;
        this.timeSyncCancelled = false;
        this.loopMode = true;
        this.timeTracker = new TimestampReader(this.missionId);
        this.sendStatusPollWith(target);
    }

    /**
     * Stops a time-record read. After this, later -106 responses and a timer already running only
     * clear state.
     */
    public void cancelTimeSync() {
        this.timeSyncCancelled = true;
        this.handler.removeMessages(MSG_CHUNK_LOOP);
        this.timeTracker = null;
    }

    /**
     * Polls for chunk sequence at most once per 800 ms; a poll that is sent replaces any pending
     * resend with a fresh 2 s one.
     */
    private void sendStatusPoll() {
        long now = System.currentTimeMillis();
        if (now > this.lastSendTime + STATUS_INTERVAL_MS) {
            this.lastSendTime = now;
            this.handler.removeMessages(MSG_CHUNK_LOOP);
            this.send(this.codec.encodeToggle((byte)-106, this.rawMode, this.sequence));
            this.handler.sendEmptyMessageDelayed(MSG_CHUNK_LOOP, 2000);
        }
    }

    /**
     * Same as sendStatusPoll, but the poll carries count instead of the raw flag.
     */
    private void sendStatusPollWith(int count) {
        long now = System.currentTimeMillis();
        if (now > this.lastSendTime + STATUS_INTERVAL_MS) {
            this.lastSendTime = now;
            this.handler.removeMessages(MSG_CHUNK_LOOP);
            this.send(this.codec.encodeSwitchCommand((byte)-106, count, this.sequence));
            this.handler.sendEmptyMessageDelayed(MSG_CHUNK_LOOP, 2000);
        }
    }

    /**
     * Requests route block dataIndex under its own 800 ms throttle; the 2 s MSG_RT_QUERY retry is
     * armed only while a block is outstanding.
     */
    private void sendPing() {
        long now = System.currentTimeMillis();
        if (now > this.lastStatusTime + STATUS_INTERVAL_MS) {
            this.lastStatusTime = now;
            this.handler.removeMessages(MSG_RT_QUERY);
            this.send(this.codec.encodeCommand((byte)-101, this.dataIndex));
            if (this.dataIndex > 0) {
                this.handler.sendEmptyMessageDelayed(MSG_RT_QUERY, 2000);
            }
        }
    }

    public void sendBoolCommand(boolean on) {
        // true sends 80, false sends 81.
        int cmd = on ? 80 : 81;
        this.send(this.codec.encodeStaticCommand((byte)cmd, 0));
    }

    public void sendCoordinates(int command, double lon, double lat) {
        this.send(this.codec.encodePosition(command, lon, lat));
    }

    public void sendFloatPair(float a, float b) {
        // Queued under key 33, so it is released by a tag-33 ack.
        this.enqueue(33, this.codec.encodeFloatPair(a, b));
    }

    public void sendVector(double x, double y, double z) {
        this.send(this.codec.encodeCoordinates(x, y, z));
    }

    public void sendArray(double[] params, boolean flag) {
        // Command 48 follows at once, without waiting for an ack.
        this.send(this.codec.encodeFlagsAndCoords(params, flag));
        this.sendCommand48();
    }

    public void sendReset() {
        this.send(this.codec.encodeCommandC((byte)3, 0));
    }

    /**
     * Queued through enqueueParam, whose key combines the packet's msgId and param, so only an ack
     * carrying the same pair releases it.
     */
    public void sendParam(int param, int value) {
        this.enqueueParam(new VkProtocolCodec.Message30((short)param, value));
    }

    public void sendIfNonZero(int value) {
        // A zero value is not sent.
        if (value != 0) {
            this.enqueueParam(new VkProtocolCodec.Message30((short)30, value));
        }
    }

    /**
     * Sends tenths of a metre, truncated toward zero: 12.34 m gives 123 and -0.05 m gives 0.
     */
    public void sendHeightTenths(float meters) {
        this.enqueueParam(new VkProtocolCodec.Message30((short)9, (int)(meters * 10.0F)));
    }

    public void sendCommand1() {
        this.enqueueMasked(1, this.codec.encodeCommandC((byte)1, 0));
    }

    /**
     * Mode 1 maps to 70 and mode 2 to 71; any other mode sends -1, queued under the key whose low
     * bits are 0xFFFF.
     */
    public void sendModeSwitch(int mode) {
        byte cmd;
        if (mode == 1) {
            cmd = 70;
        } else if (mode == 2) {
            cmd = 71;
        } else {
            cmd = -1;
        }

        this.enqueueMasked(cmd, this.codec.encodeCommandC(cmd, 0));
    }

    public void sendRaw(BkRecord request) {
        byte[] packet = this.codec.encodeSettings(request);
        // Logs the packet as hex, then writes it without queueing.
        MappedLogWriter.writeLog("break:" + ProtocolCodec.toHexString(packet));
        this.send(packet);
    }

    /**
     * Requests page repeatIndex and arms MSG_RAW_CAST, which resends at most four more times;
     * after the fifth timeout the request is abandoned with no callback.
     */
    public void sendAckRequest() {
        this.send(this.codec.encodeStatusRequest(this.repeatIndex));
        this.handler.sendEmptyMessageDelayed(MSG_RAW_CAST, 1000);
    }

    public void sendCommand3() {
        this.send(this.codec.encodeCommandB((byte)3, 0));
    }

    public void sendConfig(Track track) {
        byte[] packet = this.codec.encodeWaterlineData(track.getStartLevel(), track.getEndLevel(), track.getStep(), track.getTolerance(), track.getRatio(), track.getPhase(), track.getMode());
        // Queued under key 41, so it is released by a tag-41 ack.
        this.enqueue(41, packet);
    }

    public void sendFloat(float value) {
        // Reuses the float-pair encoding with 0 as the second value, but bypasses the queue.
        this.send(this.codec.encodeFloatPair(value, 0.0F));
    }

    public void sendCommand14() {
        this.send(this.codec.encodeCommandB((byte)14, 0));
    }

    public void sendCommand21(int subCmd) {
        this.send(this.codec.encodeCommandC((byte)21, subCmd));
    }

    public void sendModeCode(int type) {
        byte cmd;
        // Types 1 to 4 map to 7, 8, 9 and 15; any other type sends 3.
        switch(type) {
            case 1:
                cmd = 7;
                break;
            case 2:
                cmd = 8;
                break;
            case 3:
                cmd = 9;
                break;
            case 4:
                cmd = 15;
                break;
            default:
                cmd = 3;
        }

        this.send(this.codec.encodeCommandB((byte)cmd, 0));
    }

    public void sendCommand35() {
        this.send(this.codec.encodeCommandB((byte)35, 0));
    }

    public void sendCommand114() {
        this.send(this.codec.encodeStaticCommand((byte)114, 0));
    }

    public void sendCommand31() {
        this.send(this.codec.encodeCommandB((byte)31, 0));
    }

    public void sendCommand8() {
        this.send(this.codec.encodeStaticCommand((byte)8, 0));
    }

    public void sendCommand30() {
        this.send(this.codec.encodeCommandB((byte)30, 0));
    }

    public void sendCommand83(int val) {
        this.send(this.codec.encodeStaticCommand((byte)83, val));
    }

    public void sendAreaCommand(String type) {
        // Only "ab" (6) and "area" (7) send anything; a null type throws NullPointerException from
        // the string switch.
        switch (type) {
            case "ab":
                this.send(this.codec.encodeCommandC((byte)6, 0));
                break;
            case "area":
                this.send(this.codec.encodeCommandC((byte)7, 0));
        }
    }

    public void sendCommand90(int mode) {
        this.send(this.codec.encodeStaticCommand((byte)90, mode));
    }

    public void sendCommand33() {
        this.send(this.codec.encodeCommandB((byte)33, 0));
    }

    public void sendCommand37() {
        this.send(this.codec.encodeCommandB((byte)37, 0));
    }

    public void sendPair(int command, int value) {
        // Queued like sendParam, but wrapped in a Message31.
        this.enqueueParam(new VkProtocolCodec.Message31((short)command, value));
    }

    public void sendCommand91(int val) {
        this.send(this.codec.encodeStaticCommand((byte)91, val));
    }

    public void sendCommand2() {
        this.send(this.codec.encodeCommandC((byte)2, 0));
    }

    public void sendCommand10() {
        this.send(this.codec.encodeCommandC((byte)10, 0));
    }

    public void sendCommand4b() {
        this.send(this.codec.encodeCommandC((byte)4, 0));
    }

    public void sendCommand5(int val) {
        // The codec receives val + 1.
        this.send(this.codec.encodeCommandC((byte)5, val + 1));
    }

    public void sendCommand13(int val) {
        this.send(this.codec.encodeStaticCommand((byte)13, val));
    }

    public void sendCommand60(int val) {
        this.send(this.codec.encodeStaticCommand((byte)60, val));
    }

    /**
     * Restarts device-info paging from page 1.
     */
    public void restart() {
        this.repeatIndex = 1;
        this.sendAckRequest();
    }

    public void sendCommand(byte cmd, int value) {
        this.send(this.codec.encodeCommandC(cmd, value));
    }

    /**
     * Splits data into packets of at most 255 bytes taken from the start: length 600 gives 255,
     * 255 and 90, and length 0 sends nothing.
     */
    public void sendBytes(byte[] data, int length) {
        int offset = 0;

        int chunk;
        for(int remaining = length; remaining > 0; remaining -= chunk) {
            chunk = Math.min(remaining, 255);
            this.send(this.codec.encodeChunkRequest(data, offset, chunk));
            offset += chunk;
        }

    }

    public void sendCommand5b() {
        this.send(this.codec.encodeStaticCommand((byte)5, 0));
    }

    public void sendPublic(byte cmd) {
        this.send(this.codec.encodeCommandC(cmd, 0));
    }

    /**
     * Aborts a waypoint upload: resends stop, a late tag-40 ack is ignored, and the list is
     * emptied in place.
     */
    public void clearWaypoints() {
        this.waypointsCleared = true;
        this.handler.removeMessages(MSG_WP_SEND);
        if (this.waypoints != null) {
            this.waypoints.clear();
        }

    }

    /**
     * Sends the waypoint at waypointIndex with its 1-based number and the total count, logs it,
     * and arms a 2 s resend of the same waypoint that the tag-40 ack cancels.
     */
    private void sendNextWaypoint() {
        MixedRecord wp = this.waypoints.get(this.waypointIndex);
        VkProtocolCodec.ConfigData config = new VkProtocolCodec.ConfigData();
        config.id = (short)(this.waypointIndex + 1);
        config.offset = (short)this.waypoints.size();
        config.longitude = wp.longitude;
        config.latitude = wp.latitude;
        config.altitude = wp.scaleX;
        config.width = wp.scaleY;
        config.flag = wp.tagC;
        config.count = wp.code;
        config.type = wp.tagB;
        config.version = wp.flags;
        config.heading = wp.ratioX;
        config.mode = wp.tagA;
        byte[] packet = this.codec.encodeConfig(config);
        Log.v("devtrace", "buildwp: " + ProtocolCodec.toHexString(packet));
        MappedLogWriter.writeLog("buildwp: " + ProtocolCodec.toHexString(packet));
        this.send(packet);
        this.handler.sendEmptyMessageDelayed(MSG_WP_SEND, 2000);
    }

    public void sendCommand9() {
        this.send(this.codec.encodeStaticCommand((byte)9, 0));
    }

    public void sendCommand11() {
        this.send(this.codec.encodeCommandC((byte)11, 0));
    }

    public void sendCommand4() {
        this.send(this.codec.encodeStaticCommand((byte)4, 0));
    }

    /**
     * Value carried by the requests of the message-1 cycle.
     */
    public void setEnabledFlag(boolean on) {
        this.enabledFlag = (byte)(on ? 1 : 0);
    }

    /**
     * Turns the points into records and starts sending from the first; points must not be empty,
     * because sendNextWaypoint reads index 0. Each record takes the shared scale, tagC 8 for
     * flagged points and 3 otherwise, and the point's own height, elevation, mission, parameter
     * and height type.
     */
    public void uploadWaypoints(List<RoutePoint> points, float scale) {
        List<MixedRecord> records = new ArrayList<>(points.size());
        int index = 0;

        for (RoutePoint p : points) {
            MixedRecord wp = new MixedRecord();
            wp.longitude = p.longitude;
            wp.latitude = p.latitude;
            wp.scaleY = scale;
            wp.scaleX = p.getHeight();
            wp.ratioX = p.getElevation();
            wp.tagB = (byte)p.getMission();
            // Speed is truncated to int and then to a signed byte: 5.7 gives 5 and 200 gives -56.
            wp.flags = (short)((byte)((int)p.getSpeed()));
            byte lastByte = 3;
            if (p.isFlagged()) {
                lastByte = 8;
            }

            wp.tagC = lastByte;
            wp.code = (short)p.getWpParam();
            wp.tagA = (byte)p.getHeightType();
            records.add(wp);
            Log.v("devtrace", "wp wayline:index: " + index + " " + p.toString() + "  height:" + p.getHeight() + "  WpParam:" + p.getWpParam() + "  wptask:" + lastByte + " mission: " + wp.tagB + " elevation" + wp.ratioX + " heightType:" + wp.tagA);
            MappedLogWriter.writeLog("wp wayline:index: " + index + " " + p.toString() + "  height:" + p.getHeight() + "  WpParam:" + p.getWpParam() + "  wptask:" + lastByte + " mission: " + wp.tagB + " elevation" + wp.ratioX + " heightType:" + wp.tagA);
            ++index;
        }

        this.waypoints = records;
        this.waypointIndex = 0;
        this.waypointsCleared = false;
        this.sendNextWaypoint();
    }

    /**
     * Builds route records whose height is relative to the first point's elevation plus offset,
     * then sends them the same way as waypoints; points must not be empty. Example: first
     * elevation 100, point elevation 112 and offset 30 give scaleX 42.
     */
    public void uploadRoute(int mode, List<RoutePoint> points, float offset, float scale) {
        List<MixedRecord> records = new ArrayList<>(points.size());
        float firstElevation = points.get(0).getElevation();

        for (RoutePoint p : points) {
            MixedRecord wp = new MixedRecord();
            wp.longitude = p.longitude;
            wp.latitude = p.latitude;
            wp.scaleY = scale;
            wp.ratioX = p.getElevation();
            int typeCode;
            if (p.isFlagged()) {
                typeCode = 4;
            } else {
                typeCode = 1;
            }

            // mode picks tagB and the navigation byte. 0 gives 4/2; 2 gives 4/8 with code 5; 3
            // gives 1/8; 4 gives the flag-based type/2; 5 gives type/3, with flagged points as 5
            // and speed in tenths; other modes give type/3.
            byte navMode;
            switch(mode) {
                case 0:
                    wp.tagB = 4;
                    navMode = 2;
                    break;
                case 2:
                    wp.code = 5;
                    wp.tagB = 4;
                    navMode = 8;
                    break;
                case 3:
                    wp.tagB = 1;
                    navMode = 8;
                    break;
                case 4:
                    wp.tagB = (byte)typeCode;
                    navMode = 2;
                    break;
                case 5:
                    if (typeCode == 4) {
                        typeCode = 5;
                    }

                    wp.tagB = (byte)typeCode;
                    wp.flags = (short)Math.round(p.getSpeed() * 10.0F);
                    navMode = 3;
                    break;
                default:
                    wp.tagB = (byte)typeCode;
                    navMode = 3;
            }

            // Hover overrides the navigation byte in every mode.
            if (p.isHover()) {
                navMode = 6;
            }

            wp.tagC = navMode;
            wp.scaleX = wp.ratioX - firstElevation + offset;
            wp.tagA = 0;
            records.add(wp);
        }

        this.waypoints = records;
        this.waypointIndex = 0;
        this.waypointsCleared = false;
        this.sendNextWaypoint();
    }

    /**
     * Sends static command 1 and, 3 s later through MSG_INIT, static command 2; no reply cancels
     * the second.
     */
    public void sendStartCommand() {
        this.send(this.codec.encodeStaticCommand((byte)1, 0));
        this.handler.sendEmptyMessageDelayed(MSG_INIT, 3000);
    }

    public void sendCommand32() {
        this.send(this.codec.encodeCommandB((byte)32, 0));
    }

    public void sendScaled(int param, float value) {
        // The codec turns value into the integer for param, which is then queued like sendParam.
        this.sendParam(param, VkProtocolCodec.encodeEntryValue(param, value));
    }

    public void sendCommand41() {
        this.send(this.codec.encodeCommandB((byte)41, 0));
    }

    public void sendCommand84(int val) {
        this.send(this.codec.encodeStaticCommand((byte)84, val));
    }

    public void sendCommand17() {
        this.send(this.codec.encodeCommandB((byte)17, 0));
    }

    public void sendCommand6() {
        this.send(this.codec.encodeStaticCommand((byte)6, 0));
    }

    public void sendProbe() {
        this.send(BaseProtocol.buildInitCommand());
    }

    public void sendCommand48() {
        this.send(this.codec.encodeCommandB((byte)48, 0));
    }

    public void sendCommand60b() {
        this.send(this.codec.encodeCommandC((byte)60, 0));
    }

    /**
     * Moves to the next 128-value block after a tag-43 ack. Example: a segment of 300 values is
     * sent at offsets 0, 128 and 256; the next step reaches 384 and moves to the next segment at
     * offset 0. After the last segment, onActive(true) reports completion.
     */
    private void advanceSegment() {
        this.offsetInSegment += 128;
        ++this.frameIndex;
        IntArrayRecord current = this.segments.get(this.segmentIndex);
        if (this.offsetInSegment >= current.values.length) {
            ++this.segmentIndex;
            if (this.segmentIndex >= this.segments.size()) {
                this.listener.onActive(true);
                return;
            }

            this.offsetInSegment = 0;
        }

        this.sendWaypointSegment();
    }

    /**
     * Sends the current block with frame number frameIndex and arms a 2 s resend of it.
     */
    private void sendWaypointSegment() {
        IntArrayRecord seg = this.segments.get(this.segmentIndex);
        this.send(this.codec.encodeIntBlock(seg.count + 1, this.frameIndex, seg.values, this.offsetInSegment));
        this.handler.sendEmptyMessageDelayed(MSG_ROUTE_SEG_SEND, 2000);
    }

    /**
     * Announces the segment transfer with the total value count over all segments and the index of
     * the last segment, or 5 if there are none; the 2 s MSG_RT_SEG_SEND resend repeats it until
     * tag 42 arrives.
     */
    private void sendRouteInfo() {
        int index = 0;
        int count = 5;

        for (IntArrayRecord seg : this.segments) {
            index += seg.values.length;
            count = seg.index;
        }

        this.send(this.codec.encodeTimedCommand(count, 1.0F, index));
        this.handler.sendEmptyMessageDelayed(MSG_RT_SEG_SEND, 2000);
    }

    /**
     * Example: msgId 30 and param 9 give key 1966089, the same key that onResponse builds for a
     * tag-30 ack with index 9.
     */
    private void enqueueParam(VkProtocolCodec.BasePacket packet) {
        byte[] data = this.codec.encodePacket(packet);
        int key = (packet.msgId << 16) | (packet.param & '\uffff');
        this.enqueue(key, data);
    }

    /**
     * Runs every timer on the main looper, so resends and queue advances happen on the main
     * thread. It holds the uploader weakly, so once the uploader is collected, pending messages do
     * nothing.
     */
    private static class TimerHandler extends Handler {
        private final WeakReference<WaypointUploader> owner;

        TimerHandler(WaypointUploader parent) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<>(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            WaypointUploader svc = this.owner.get();
            if (svc != null) {
                switch (msg.what) {
                    // Fires only after INIT_WATCHDOG_MS with no response, then keeps firing every
                    // interval until input resumes.
                    case MSG_HEARTBEAT:
                        svc.listener.onConnected();
                        svc.codec.reset();
                        this.sendEmptyMessageDelayed(MSG_HEARTBEAT, INIT_WATCHDOG_MS);
                        break;
                    // One device-info request timed out.
                    case MSG_RAW_CAST:
                        svc.retryAttempts++;
                        this.removeMessages(MSG_RAW_CAST);
                        if (svc.retryAttempts < 5) {
                            svc.sendAckRequest();
                        } else {
                            svc.retryAttempts = 0;
                        }
                        break;
                    case MSG_INIT:
                        svc.send(svc.codec.encodeStaticCommand((byte)2, 0));
                        break;
                    // Zeroing lastSendTime lets the resend through the throttle.
                    case MSG_CHUNK_LOOP:
                        if (!svc.timeSyncCancelled) {
                            svc.lastSendTime = 0;
                            if (svc.loopMode) {
                                svc.sendStatusPollWith(svc.targetValue);
                            } else {
                                svc.sendStatusPoll();
                            }
                        } else {
                            svc.timeTracker = null;
                        }
                        break;
                    case MSG_WP_SEND:
                        if (svc.waypointsCleared) {
                            return;
                        }
                        svc.sendNextWaypoint();
                        break;
                    case MSG_CHUNK_TX:
                        if (!svc.stopped) {
                            svc.sendChunk(msg.arg1);
                        }
                        break;
                    case MSG_CHUNK_QUERY:
                        if (!svc.stopped) {
                            svc.sendChunkAt(svc.lastAcked);
                        }
                        break;
                    case MSG_UPLOAD_END:
                        if (!svc.stopped) {
                            svc.sendFinish();
                        }
                        break;
                    // Posted when the head's ack matched. It removes the head and sends the next
                    // packet, or reports onActive(true) once the queue has drained.
                    case MSG_INIT_DONE:
                        if (svc.pendingPackets.isEmpty()) {
                            return;
                        }
                        svc.pendingPackets.remove(0);
                        if (svc.pendingPackets.isEmpty()) {
                            svc.listener.onActive(true);
                            return;
                        }
                        svc.retryCount = 0;
                        svc.sendHead();
                        break;
                    // The fifth tick gives up: every queued packet is discarded, not only the
                    // head, and onActive(false) is reported.
                    case MSG_RETRY_TICK:
                        ++svc.retryCount;
                        if (svc.retryCount >= 5) {
                            svc.pendingPackets.clear();
                            svc.listener.onActive(false);
                            return;
                        }
                        svc.sendHead();
                        break;
                    // Sends the raw poll for the sequence in arg1, with no throttle and no
                    // follow-up timer.
                    case MSG_HEARTBEAT_ACK_TIMEOUT:
                        svc.send(svc.codec.encodeToggle((byte)-106, svc.rawMode, msg.arg1));
                        break;
                    case MSG_RT_QUERY:
                        svc.sendPing();
                        break;
                    case MSG_RT_SEG_SEND:
                        if (!svc.stopped) {
                            svc.sendRouteInfo();
                        }
                        break;
                    case MSG_ROUTE_SEG_SEND:
                        if (!svc.stopped) {
                            svc.sendWaypointSegment();
                        }
                }
            }

        }
    }

    /**
     * Gathers the raw -106 chunks of a time record in request. Once all have arrived, it re-parses
     * them with a fresh codec to find the first message-36 time.
     */
    private static class TimestampReader implements BaseProtocol.ResponseListener {
        RecordBuffer request;
        long timestamp = -1L;

        TimestampReader(String versionId) {
            this.request = new RecordBuffer(versionId);
        }

        @Override
        public void onResponse(byte msgId, Object value) {
            if (msgId == 36) {
                VkProtocolCodec.SortieTime time = (VkProtocolCodec.SortieTime) value;
                // Only the first time seen is kept.
                if (this.timestamp < 0L) {
                    this.timestamp = time.timeMillis;
                }
            }

        }

        @Override
        public void onMeasurement(byte type, Object payload) {
        }

        /**
         * Stops after the first chunk that yields a positive time and uses the current time if
         * none does. A parsed time of 0 blocks later values yet fails the positive test, so it
         * also yields the current time.
         */
        private long parseTimestamp(List<byte[]> chunks) {
            VkProtocolCodec codec = new VkProtocolCodec(0);

            for (byte[] chunk : chunks) {
                codec.parseBytes(chunk, this);
                if (this.timestamp > 0L) {
                    return this.timestamp;
                }
            }

            return System.currentTimeMillis();
        }

        /**
         * Called once the last chunk is stored; it fills in the buffer's timestamp.
         */
        void computeTimestamp() {
            this.request.timestamp = this.parseTimestamp(this.request.chunks);
        }
    }

    /**
     * One queued packet and the ack key that releases it.
     */
    private static class PendingPacket {
        int packetKey;
        byte[] payload;

        PendingPacket(int key, byte[] data) {
            this.packetKey = key;
            this.payload = data;
        }
    }
}
