package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for the drone and its radio controller (a device that is not rebuilt here). It listens
 * on loopback TCP; the app reaches it through the USB serial port stand-in (system property
 * {@code ags.device}, host:port). It speaks the controller's text frames ("fengyingdianzi:" cmd
 * len body sum) to say which drone is selected, and streams the selected drone's flight
 * controller frames (FE len seq 0 addr type payload crc16) with its position, attitude and
 * battery every 100 ms. It reports its parameters (message 30, the switches 62 among them) on
 * connecting, when asked, and after each one the app writes.
 * The selected drone takes the app's flight controller frames: it holds the parameters, route,
 * no-fly zone and firmware written to it, acknowledges them (message 21) and reports them back
 * when asked (message 20), and serves its flight log in blocks. It reports the centers it sprays
 * (message 16) until the app echoes each one.
 */
public class DroneStandIn implements Runnable {

    /** One drone's state as the stand-in reports it. */
    public static class DroneState {
        public double latitude;
        public double longitude;
        public float altitude;
        /** Attitude: roll, pitch, yaw in degrees. */
        public float roll;
        public float pitch;
        public float yaw;
        public float voltage;
        public int battery;
        /** The GNSS fix status (message 3): 4 or 7 RTK fixed, 3 or 6 float, 2 or 5 single, 0 or 1 none. */
        public volatile int fix = 4;
        /**
         * The status of message 3, under the names of the README's ImuData table: flight mode (17
         * taking off, 18 hovering, 19 going home, 20 on the route, 26 landing), hover and return
         * reasons, warning, A and B points (0 none, 1 A, 3 B), work state (1 ready, 2 working), work
         * mode (0 none), the next waypoint, distance from home (m), flight time (s), height (m),
         * sprayed area and drug left.
         */
        public volatile int flightMode, hoverReason, returnReason, warning, abState, workState, workMode, waypoint, distance, flightTime;
        public volatile float height, sprayed, drug = 10;
        public volatile int satellites = 12;
        /** Home, where it last took off. */
        public double homeLatitude, homeLongitude;
        /** What the calibration and plan commands left: calibrations running, seed weight (g), engine lock time (s), spray flags, plan key. */
        public volatile boolean pumpCalibrating, sticksCalibrating;
        public volatile int seedWeight, lockTime, sprayFlags, planKey;
        private int steps;
        /** An engine drone's engine (message 9): -1 no engine (not reported), 0 stopped, 1 running; commands 80 and 81 start and stop it. */
        public volatile int engineState = -1;
        /** Parameters (message 30) and PID values (message 31) by number, from 1. */
        public final int[] params = new int[100];
        public final int[] pid = new int[40];
        /** The float pair of message 33. */
        public float pairA;
        public float pairB;
        /** The route's work parameters (message 41) and its waypoints by number: lat, lng, height (longitude comes first on the wire). */
        public byte[] routeConfig;
        public final Map<Integer, double[]> waypoints = new TreeMap<>();
        /** The no-fly zone (message 48): flags, centre and four corners. */
        public byte[] zone;
        /** Commands received, as "type/command" (22 plain, 23 acknowledged). */
        public final List<String> commands = new CopyOnWriteArrayList<>();
        /** Firmware images received, by module (the frames' address byte). */
        public final Map<Integer, byte[]> firmware = new ConcurrentHashMap<>();
        /** Centers sprayed (lat, lng), each reported (message 16) until the app echoes it back. */
        public final List<double[]> centers = new CopyOnWriteArrayList<>();
        private final java.util.Set<Integer> centersEchoed = ConcurrentHashMap.newKeySet();
        /** The flight log this drone serves. */
        public byte[] log = new byte[0];
        /** A firmware block number whose next arrival is refused; 0 for none. */
        public volatile int refuseBlock;
        /** The engine (message 9): speed, state (2 running); its maintenance time is lockTime (command 84). */
        public int engineRpm = 5200;
        public byte engineRunState = 2;
        /** The flight controller's version (message 35). */
        public int fcuVersion = 120;
        /** The stream the app chose (message 20 code 9 engine, 3 attitude): the engine's is sent on every turn. */
        public volatile int stream = 3;
        private byte[] image = new byte[0];
        private int imageSize;
        private int blocksHeld;

        public DroneState(double latitude, double longitude, float altitude, float voltage, int battery) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.altitude = altitude;
            this.voltage = voltage;
            this.battery = battery;
            this.homeLatitude = latitude;
            this.homeLongitude = longitude;
        }
    }

    private static final byte[] HEADER = "fengyingdianzi:".getBytes(StandardCharsets.US_ASCII);

    public final DroneState[] drones;
    private final ServerSocket server;
    private volatile Socket client;
    private volatile int selected = 0;
    private volatile boolean running = true;
    private int sequence = 0;
    private long nextStep;
    private final java.io.ByteArrayOutputStream pending = new java.io.ByteArrayOutputStream();
    /** Every byte the app sent, in order (RTCM corrections pass through as they are). */
    private final java.io.ByteArrayOutputStream received = new java.io.ByteArrayOutputStream();

    public DroneStandIn(int port, DroneState... drones) throws IOException {
        this.drones = drones;
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "drone-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** Two drones a little apart, on port {@code port} (0 picks a free one). */
    public static DroneStandIn start(int port) throws IOException {
        return new DroneStandIn(port,
                new DroneState(30.5, 114.3, 20f, 50.4f, 90),
                new DroneState(30.6, 114.4, 25f, 48.0f, 60));
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** "host:port", the value for {@code ags.device}. */
    public String getAddress() {
        return "127.0.0.1:" + getPort();
    }

    /**
     * The pilot marks AB point {@code index} on the controller (odd A, the next one B): message 12
     * with the index, the place (longitude first, as the codec reads it) and the two bearings in
     * tenths of a degree.
     */
    public void reportAbPoint(int index, double lat, double lng, float bearingA, float bearingB) {
        ByteBuffer b = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) index).putInt((int) Math.round(lng * 1e7)).putInt((int) Math.round(lat * 1e7));
        b.putInt(Math.round(bearingA * 10)).putInt(Math.round(bearingB * 10));
        send(vkFrame(12, b.array()));
    }

    /** The pilot selects another drone on the controller. */
    public void selectDrone(int index) {
        selected = index;
        send(selectFrame(index));
    }

    /** The cable is pulled: the link closes; the stand-in waits for the next connection. */
    public void dropLink() {
        Socket c = client;
        client = null;
        closeQuietly(c);
    }

    public void stop() {
        running = false;
        dropLink();
        closeQuietly(server);
    }

    @Override
    public void run() {
        while (running) {
            try (Socket c = server.accept()) {
                client = c;
                c.setSoTimeout(100);
                send(selectFrame(selected));
                send(vkFrame(30, table(drones[selected].params)));
                InputStream in = c.getInputStream();
                byte[] buffer = new byte[1024];
                while (running && client == c) {
                    try {
                        int n = in.read(buffer);
                        if (n < 0) break;
                        receive(buffer, n, this::send);
                    } catch (java.net.SocketTimeoutException e) {
                        // nothing from the app this time
                    }
                    DroneState d = drones[selected];
                    if (System.currentTimeMillis() >= nextStep) {
                        nextStep = System.currentTimeMillis() + 100;
                        step(d);
                    }
                    send(concat(telemetryFrame(d), batteryFrame(d)));
                    if (d.stream == 9) send(engineFrame(d));
                    else if (d.engineState >= 0) send(engineStateFrame(d));
                    reportCenters(d, this::send);
                }
            } catch (IOException e) {
                // the link dropped or the stand-in stopped
            }
            client = null;
        }
    }

    private synchronized void send(byte[] bytes) {
        Socket c = client;
        if (c == null) return;
        try {
            OutputStream out = c.getOutputStream();
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            // the link dropped
        }
    }

    /** Controller frame 0xAC: four drone slots, the selected one marked 3. */
    public static byte[] selectFrame(int index) {
        byte[] body = new byte[4];
        body[index] = 3;
        return textFrame(0xAC, body);
    }

    static byte[] textFrame(int cmd, byte[] body) {
        byte[] frame = new byte[HEADER.length + 2 + body.length + 1];
        System.arraycopy(HEADER, 0, frame, 0, HEADER.length);
        frame[HEADER.length] = (byte) cmd;
        frame[HEADER.length + 1] = (byte) body.length;
        System.arraycopy(body, 0, frame, HEADER.length + 2, body.length);
        byte sum = 0;
        for (int i = 0; i < frame.length - 1; i++) sum += frame[i];
        frame[frame.length - 1] = sum;
        return frame;
    }

    /**
     * Bytes from the app to the selected drone: its flight controller frames are handled and the
     * replies go to {@code replies}; the controller's own frames (55 66 ...) are skipped.
     */
    public synchronized void receive(byte[] bytes, int length, Consumer<byte[]> replies) {
        received.write(bytes, 0, length);
        pending.write(bytes, 0, length);
        byte[] b = pending.toByteArray();
        int i = 0;
        while (i < b.length) {
            if (b[i] == 0x55 && i + 1 < b.length && b[i + 1] == 0x66) {
                if (i + 5 > b.length) break;
                int len = (b[i + 3] & 0xFF) | (b[i + 4] & 0xFF) << 8;
                if (i + len + 10 > b.length) break;
                i += len + 10;
            } else if (b[i] != (byte) 0xFE) {
                i++;
            } else {
                if (i + 2 > b.length) break;
                int len = b[i + 1] & 0xFF;
                if (i + len + 8 > b.length) break;
                if (crc16(b, i, len + 6) == ((b[i + len + 6] & 0xFF) | (b[i + len + 7] & 0xFF) << 8)) {
                    ByteBuffer payload = ByteBuffer.wrap(b, i + 6, len).slice().order(ByteOrder.LITTLE_ENDIAN);
                    handle(drones[selected], b[i + 4] & 0xFF, b[i + 5], payload, replies);
                    i += len + 8;
                } else {
                    i++;
                }
            }
        }
        pending.reset();
        pending.write(b, i, b.length - i);
    }

    public synchronized byte[] received() {
        return received.toByteArray();
    }

    private void handle(DroneState d, int address, byte type, ByteBuffer p, Consumer<byte[]> out) {
        switch (type) {
            case 20: {
                byte code = p.get();
                p.getShort();
                request(d, code, p.remaining() >= 4 ? p.getInt() : 0, out);
                break;
            }
            case 30:
            case 31: {
                int number = p.getShort();
                int[] table = type == 30 ? d.params : d.pid;
                if (number > 0 && number <= table.length) table[number - 1] = p.getInt();
                out.accept(ack(type, number));
                if (type == 30) out.accept(vkFrame(30, table(d.params)));
                break;
            }
            case 21:
                if (p.get() == 16) d.centersEchoed.add((int) p.getShort());
                break;
            case 33:
                d.pairA = p.getFloat();
                d.pairB = p.getFloat();
                out.accept(ack(33, 0));
                break;
            case 41:
                d.routeConfig = rest(p);
                out.accept(ack(41, 0));
                break;
            case 40: {
                int id = p.getShort();
                if (id == 1) d.waypoints.clear();
                double longitude = p.getInt() / 1e7;
                d.waypoints.put(id, new double[]{p.getInt() / 1e7, longitude, p.getInt() / 100.0});
                out.accept(ack(40, id));
                break;
            }
            case 48:
                if (p.remaining() == 44) d.zone = rest(p);
                break;
            case 22:
            case 23: {
                int command = p.get();
                d.commands.add(type + "/" + command);
                if (d.engineState >= 0 && (command == 80 || command == 81)) d.engineState = command == 80 ? 1 : 0;
                command(d, type + "/" + command, p.getShort());
                out.accept(ack(type, command));
                break;
            }
            case -56:
                d.imageSize = p.getInt();
                d.image = new byte[d.imageSize + 128];
                d.blocksHeld = 0;
                out.accept(ack(-56, 0));
                break;
            case -55: {
                int block = p.getShort();
                if (block == d.refuseBlock) {
                    d.refuseBlock = 0;
                } else if (block == d.blocksHeld + 1 && block * 128 <= d.image.length) {
                    p.get(d.image, (block - 1) * 128, 128);
                    d.blocksHeld = block;
                }
                out.accept(ack(-55, d.blocksHeld));
                break;
            }
            case -54:
                if (d.blocksHeld * 128 >= d.imageSize) d.firmware.put(address, Arrays.copyOf(d.image, d.imageSize));
                out.accept(ack(-54, 0));
                break;
        }
    }

    /** The flight, calibration and plan commands (type/number, as the README's DroneObject table gives them). */
    private static void command(DroneState d, String command, int value) {
        switch (command) {
            case "23/1":
                d.homeLatitude = d.latitude;
                d.homeLongitude = d.longitude;
                d.flightMode = 17;
                break;
            case "23/2":
                d.flightMode = 19;
                break;
            case "23/4":
                d.flightMode = 26;
                break;
            case "22/1":
                if (!d.waypoints.isEmpty()) {
                    d.flightMode = 20;
                    d.workState = 2;
                    d.workMode = 1;
                    d.waypoint = Math.max(d.waypoint, 1);
                }
                break;
            case "22/114":
                if (d.flightMode == 18 && d.waypoint > 0) d.flightMode = 20;
                d.hoverReason = 0;
                break;
            case "23/10":
                d.workState = 1;
                break;
            case "23/11":
                if (d.warning == 4) d.warning = 0;
                break;
            case "22/4":
                d.workMode = 0;
                d.waypoint = 0;
                break;
            case "22/6":
                d.abState = d.abState == 0 ? 1 : 3;
                break;
            case "23/6":
                d.abState = 0;
                break;
            case "22/5":
                d.pumpCalibrating = true;
                break;
            case "22/8":
                d.sticksCalibrating = true;
                break;
            case "22/13":
                d.seedWeight = value;
                break;
            case "22/84":
                d.lockTime = value;
                break;
            case "22/83":
                d.sprayFlags = value;
                break;
            case "23/21":
                d.planKey = value;
                break;
        }
    }

    /**
     * One 100 ms step: climbing to 5 m on take off (then hovering), descending on landing, flying
     * home and landing there, flying the route from waypoint to waypoint while spraying until the
     * drug runs out (hover, reason 7) or the route ends (hover, reason 3); the flight time counts in
     * these modes.
     */
    public static void step(DroneState d) {
        switch (d.flightMode) {
            case 17:
                d.height = Math.min(d.height + 0.5f, 5);
                if (d.height == 5) d.flightMode = 18;
                break;
            case 26:
                d.height = Math.max(d.height - 0.5f, 0);
                if (d.height == 0) d.flightMode = 0;
                break;
            case 19:
                if (moveTo(d, d.homeLatitude, d.homeLongitude)) d.flightMode = 26;
                break;
            case 20: {
                double[] next = d.waypoints.get(d.waypoint);
                if (next == null) {
                    d.flightMode = 18;
                    d.hoverReason = 3;
                } else if (d.drug <= 0) {
                    d.flightMode = 18;
                    d.hoverReason = 7;
                } else {
                    if (moveTo(d, next[0], next[1])) d.waypoint++;
                    d.sprayed += 0.01f;
                    d.drug = Math.max(d.drug - 0.05f, 0);
                }
                break;
            }
        }
        if (d.flightMode >= 17 && ++d.steps % 10 == 0) d.flightTime++;
        double dy = (d.latitude - d.homeLatitude) * 111320, dx = (d.longitude - d.homeLongitude) * 111320 * Math.cos(Math.toRadians(d.latitude));
        d.distance = (int) Math.round(Math.hypot(dx, dy));
    }

    /** A step of at most 1e-4 degrees toward the point; true once there. */
    private static boolean moveTo(DroneState d, double latitude, double longitude) {
        double dLat = latitude - d.latitude, dLng = longitude - d.longitude, length = Math.hypot(dLat, dLng);
        double k = Math.min(1, 1e-4 / Math.max(length, 1e-12));
        d.latitude += dLat * k;
        d.longitude += dLng * k;
        return k == 1;
    }

    /** Message 20 asks for message {@code code}; the log (-106) is sent from block {@code from}. */
    private void request(DroneState d, byte code, int from, Consumer<byte[]> out) {
        switch (code) {
            case 37:
                d.pumpCalibrating = false;
                out.accept(vkFrame(37, new byte[5]));
                break;
            case 17:
                d.sticksCalibrating = false;
                out.accept(vkFrame(17, new byte[32]));
                break;
            case 30:
                out.accept(vkFrame(30, table(d.params)));
                break;
            case 31:
                out.accept(vkFrame(31, table(d.pid)));
                break;
            case 35:
                out.accept(versionFrame(d));
                break;
            case 3:
            case 9:
                d.stream = code;
                break;
            case 33:
                out.accept(vkFrame(33, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putFloat(d.pairA).putFloat(d.pairB).array()));
                break;
            case 41:
                if (d.routeConfig != null) out.accept(vkFrame(41, d.routeConfig));
                break;
            case 48:
                if (d.zone != null) out.accept(vkFrame(48, d.zone));
                break;
            case -106: {
                int blocks = (d.log.length + 127) / 128;
                for (int k = Math.max(from, 1); k <= blocks; k++) {
                    int size = Math.min(128, d.log.length - (k - 1) * 128);
                    ByteBuffer b = ByteBuffer.allocate(10 + size).order(ByteOrder.LITTLE_ENDIAN);
                    b.putInt(k).putShort((short) size).putInt(blocks).put(d.log, (k - 1) * 128, size);
                    out.accept(vkFrame(-106, b.array()));
                }
                break;
            }
        }
    }

    /** Message 16 for each center of {@code d} that the app has not echoed yet. */
    public void reportCenters(DroneState d, Consumer<byte[]> out) {
        List<byte[]> frames = new java.util.ArrayList<>();
        for (int number = 1; number <= d.centers.size(); number++) {
            if (!d.centersEchoed.contains(number)) frames.add(centerFrame(number, d.centers.get(number - 1)));
        }
        frames.forEach(out);
    }

    /** Message 16: the center's number (echoed back), the time (UTC), its position in 1e-7 degrees. */
    private byte[] centerFrame(int number, double[] center) {
        java.time.ZonedDateTime t = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC);
        ByteBuffer b = ByteBuffer.allocate(39).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(number);
        b.putShort((short) (t.getYear() - 2000)).putShort((short) t.getMonthValue()).putShort((short) t.getDayOfMonth());
        b.putShort((short) t.getHour()).putShort((short) t.getMinute()).putInt(t.getSecond() * 100);
        b.putInt((int) Math.round(center[1] * 1e7)).putInt((int) Math.round(center[0] * 1e7));
        return vkFrame(16, b.array());
    }

    /** Message 21: the acknowledgement of a frame of {@code type}, with its number. */
    private byte[] ack(int type, int number) {
        return vkFrame(21, ByteBuffer.allocate(3).order(ByteOrder.LITTLE_ENDIAN).put((byte) type).putShort((short) number).array());
    }

    /** A parameter table in the "VKZ1" layout: one short each, numbered from 1. */
    private static byte[] table(int[] values) {
        ByteBuffer b = ByteBuffer.allocate(4 + values.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("VKZ1".getBytes(StandardCharsets.US_ASCII));
        for (int v : values) b.putShort((short) v);
        return b.array();
    }

    private static byte[] rest(ByteBuffer p) {
        byte[] out = new byte[p.remaining()];
        p.get(out);
        return out;
    }

    /** Flight controller frame: FE len seq 0 addr type payload crc16 (X.25, little-endian). */
    public synchronized byte[] vkFrame(int type, byte[] payload) {
        byte[] frame = new byte[payload.length + 8];
        frame[0] = (byte) 0xFE;
        frame[1] = (byte) payload.length;
        frame[2] = (byte) sequence++;
        frame[5] = (byte) type;
        System.arraycopy(payload, 0, frame, 6, payload.length);
        int crc = crc16(frame, 0, payload.length + 6);
        frame[payload.length + 6] = (byte) crc;
        frame[payload.length + 7] = (byte) (crc >> 8);
        return frame;
    }

    static int crc16(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            int tmp = (data[i] & 0xFF) ^ (crc & 0xFF);
            tmp = (tmp ^ (tmp << 4)) & 0xFF;
            crc = ((crc >> 8) ^ (tmp << 8) ^ (tmp << 3) ^ (tmp >> 4)) & 0xFFFF;
        }
        return crc;
    }

    /** Message 3: attitude (tenths of a degree), altitude, power, position (1e-7 degrees) and the status. */
    public byte[] telemetryFrame(DroneState d) {
        ByteBuffer b = ByteBuffer.allocate(80).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) Math.round(d.roll * 10));
        b.putShort((short) Math.round(d.pitch * 10));
        b.putShort((short) Math.round(d.yaw * 10));
        b.putShort((short) 0);                          // speed
        b.putShort((short) 0).putShort((short) 0);      // rates
        b.putShort((short) Math.round(d.altitude));
        b.putShort((short) 0);
        b.putShort((short) 3);                          // fix type
        b.putInt(Math.round(d.voltage * 10));           // power type 0: the voltage in tenths
        b.put((byte) d.workMode).put((byte) d.satellites);
        b.putShort((short) d.waypoint);
        b.put((byte) d.fix);                            // GNSS fix status
        b.put((byte) d.flightMode).put((byte) 0).put((byte) d.hoverReason).put((byte) d.returnReason).put((byte) d.warning);
        b.putShort((short) Math.round(d.height * 10));
        b.put((byte) (d.height > 0 ? 1 : 0));           // height flag
        b.putInt((int) Math.round(d.longitude * 1e7));
        b.putInt((int) Math.round(d.latitude * 1e7));
        b.putShort((short) d.abState);
        b.put((byte) 0).put((byte) d.workState).put((byte) 0).put((byte) 0).put((byte) 0);
        b.putShort((short) d.distance);
        b.put((byte) 0);
        b.putLong(Math.round(d.sprayed * 10));
        b.putInt(Math.round(d.drug * 10));
        b.put(new byte[9]);
        b.putShort((short) d.flightTime);
        return vkFrame(3, b.array());
    }

    /** Message 9 as the manual flight screen reads it: power type 4 (an engine drone), the engine's state last. */
    public byte[] engineStateFrame(DroneState d) {
        ByteBuffer b = ByteBuffer.allocate(51).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 4).putInt(0).putInt(0).putInt(0).putShort((short) 0).putInt(0).putInt(0).putInt(0);
        b.put((byte) 80).put(new byte[10]).put("ENGINE01".getBytes(StandardCharsets.US_ASCII)).putInt(1001);
        b.put((byte) d.engineState);
        return vkFrame(9, b.array());
    }

    /** Message 8, version 2 layout: one battery record, voltage in hundredths, charge in percent. */
    public byte[] batteryFrame(DroneState d) {
        ByteBuffer b = ByteBuffer.allocate(3 + 1 + 1 + 20 + 4 + 4 + 2 + 4 + 1 + 2 + 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'V').put((byte) 'K').put((byte) '1');
        b.put((byte) 1);                                // records
        b.put((byte) 0);                                // coefficients
        byte[] name = new byte[20];
        byte[] text = "battery".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, name, 0, text.length);
        b.put(name);
        b.putInt(d.battery);
        b.putInt(Math.round(d.voltage * 100));
        b.putShort((short) 0);
        b.putInt(0);
        b.put((byte) 0);
        b.putShort((short) 0).putShort((short) 0);
        return vkFrame(8, b.array());
    }

    /**
     * Message 9, the engine: state, speed, throttle, temperature and voltage in tenths, run time,
     * minutes before lock, maintenance time, last error, fuel, starts, errors, version, warnings,
     * model (8 characters), serial, lock (1 unlocked).
     */
    public byte[] engineFrame(DroneState d) {
        ByteBuffer b = ByteBuffer.allocate(51).order(ByteOrder.LITTLE_ENDIAN);
        b.put(d.engineRunState).putInt(d.engineRpm).putInt(40).putInt(856).putShort((short) 124);
        b.putInt(120).putInt(0xFFFF).putInt(d.lockTime).put((byte) 0);
        b.putShort((short) 57).putShort((short) 12).putShort((short) 0).putShort((short) 3).putShort((short) 0);
        b.put(Arrays.copyOf("EN-20".getBytes(StandardCharsets.US_ASCII), 8)).putInt(700123).put((byte) 1);
        return vkFrame(9, b.array());
    }

    /** Message 35, the versions: name, code, IMU, flight controller, channel, platform, PMU, serial, radar. */
    public byte[] versionFrame(DroneState d) {
        ByteBuffer b = ByteBuffer.allocate(139).order(ByteOrder.LITTLE_ENDIAN);
        b.put("V2.3-agric".getBytes(StandardCharsets.US_ASCII)).putInt(230).putInt(310).putInt(d.fcuVersion);
        b.put(new byte[15]).put(Arrays.copyOf("release".getBytes(StandardCharsets.US_ASCII), 10));
        b.put(Arrays.copyOf("F4".getBytes(StandardCharsets.US_ASCII), 10)).putInt(5).put(new byte[40]);
        b.put(Arrays.copyOf("SN700123".getBytes(StandardCharsets.US_ASCII), 20));
        b.put(Arrays.copyOf("R1.2".getBytes(StandardCharsets.US_ASCII), 10)).putInt(17).putInt(3);
        return vkFrame(35, b.array());
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        DroneStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 14560);
        System.out.println("drone stand-in on " + standIn.getAddress());
        Thread.currentThread().join();
    }
}
