package rtk.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for an NTRIP caster (ntrip.service.example:8002, the setting WzSdkSwitcher's default
 * host and port), on loopback, with one mount point and users by name and password. A client asks
 * "GET /mountpoint" with basic authorization and gets "ICY 200 OK", or "401 Unauthorized" and a
 * closed link. Once it has sent a GGA, each RTCM 3 frame built from the bytes given to send
 * reaches it. Every GGA received is kept.
 */
public final class NtripCaster extends LoopbackServer {
    private final String mountPoint;
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final List<String> ggas = new CopyOnWriteArrayList<>();

    public NtripCaster(int port, String mountPoint) throws IOException {
        super(port);
        this.mountPoint = mountPoint;
    }

    public void addUser(String user, String password) {
        users.put(user, password);
    }

    public List<String> getGgas() {
        return ggas;
    }

    @Override
    void onLine(Client client, String line) {
        if (client.name != null) {
            if (line.startsWith("$") && line.contains("GGA,")) {
                ggas.add(line);
                client.ready = true;
            }
            return;
        }
        if (!line.isEmpty()) {
            client.header.add(line);
            return;
        }
        String user = signIn(client.header);
        if (user == null) {
            client.write("HTTP/1.0 401 Unauthorized\r\n\r\n");
            client.close();
        } else {
            client.name = user;
            client.write("ICY 200 OK\r\n");
        }
    }

    private String signIn(List<String> header) {
        // An unknown mount point gets 401 here, where an NTRIP version 1 caster answers with its
        // source table instead.
        if (header.isEmpty() || !header.get(0).startsWith("GET /" + mountPoint + " ")) {
            return null;
        }
        for (String h : header) {
            if (h.startsWith("Authorization: Basic ")) {
                String login = new String(Base64.getDecoder().decode(h.substring(21).trim()), StandardCharsets.ISO_8859_1);
                int colon = login.indexOf(':');
                if (colon > 0 && login.substring(colon + 1).equals(users.get(login.substring(0, colon)))) {
                    return login.substring(0, colon);
                }
            }
        }
        return null;
    }

    /** Frames the message and sends it to every client that has sent a GGA; gives how many. */
    public int send(byte[] message) {
        byte[] frame = Rtcm3.frame(message);
        int n = 0;
        for (Client c : clients) {
            if (c.ready) {
                c.write(frame);
                n++;
            }
        }
        return n;
    }
}
