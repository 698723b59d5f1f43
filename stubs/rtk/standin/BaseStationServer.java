package rtk.standin;

import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

/**
 * Stand-in for the company's RTCM base station service (rtcm.station.example:8091, the setting
 * StationClient.host / port), on loopback. It keeps stations by id, with a password and a
 * position. A client signs in with "$ID,client,stationId,password" and gets
 * "$POS,stationId,lat,lng"; a wrong id or password closes the link. Each RTCM 3 frame built from
 * the bytes given to sendRtcm then reaches every signed-in client as
 * "$RTCM,base64,crc32 in hex".
 */
public final class BaseStationServer extends LoopbackServer {
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, double[]> positions = new ConcurrentHashMap<>();

    public BaseStationServer(int port) throws IOException {
        super(port);
    }

    public void addStation(String id, String password, double lat, double lng) {
        passwords.put(id, password);
        positions.put(id, new double[]{lat, lng});
    }

    @Override
    void onLine(Client client, String line) {
        String[] f = line.trim().split(",");
        if (!f[0].equals("$ID")) {
            return; // "$H" keep-alives need no answer
        }
        if (f.length < 4 || !f[3].equals(passwords.get(f[2]))) {
            client.close();
            return;
        }
        double[] p = positions.get(f[2]);
        client.name = f[2];
        client.write("$POS," + f[2] + "," + p[0] + "," + p[1] + "\r\n");
    }

    /** Frames the message and sends it to every signed-in client; gives how many it reached. */
    public int sendRtcm(byte[] message) {
        byte[] frame = Rtcm3.frame(message);
        CRC32 crc = new CRC32();
        crc.update(frame);
        return sendLine("$RTCM," + Base64.getEncoder().encodeToString(frame) + "," + Long.toHexString(crc.getValue()));
    }

    /** Sends one line as it is to every signed-in client; gives how many it reached. */
    public int sendLine(String line) {
        int n = 0;
        for (Client c : clients) {
            if (c.name != null) {
                c.write(line + "\r\n");
                n++;
            }
        }
        return n;
    }
}
