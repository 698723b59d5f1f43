/*
 * Stand-in for the map tile servers (Tianditu, google.cn and the high-resolution source) that the
 * map fetches from fixed hosts: a small HTTP server on loopback that answers every tile request
 * with a plain 256 x 256 PNG whose colour follows z/x/y. The "map" preference "tile_server"
 * (app.map.TileServer) points the app at it. Run it with main([port]) or start(port) in a test.
 */
package tiles;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class PlaceholderTileServer {
    // z/x/y as google.cn (x=, y=, z=), WMTS (TILEMATRIX, TILEROW, TILECOL) or a /z/x/y.png path give them.
    private static final Pattern XYZ = Pattern.compile("[?&/]x=(\\d+)&y=(\\d+)&z=(\\d+)");
    private static final Pattern WMTS = Pattern.compile("TILEMATRIX=(\\d+)&TILEROW=(\\d+)&TILECOL=(\\d+)");
    private static final Pattern PATH = Pattern.compile("/(\\d+)/(\\d+)/(\\d+)\\.png");

    private final HttpServer server;
    private final List<String> served = Collections.synchronizedList(new ArrayList<>());

    private PlaceholderTileServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String request = exchange.getRequestURI().toString();
            int[] zxy = parse(request);
            if (zxy == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                // The annotation layer (Tianditu's cta) is a transparent tile with a white frame.
                byte[] png = png(zxy[0], zxy[1], zxy[2], request.contains("/cta_"));
                served.add(zxy[0] + "/" + zxy[1] + "/" + zxy[2]);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(png);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** Starts the server on loopback; port 0 takes a free one. */
    public static PlaceholderTileServer start(int port) throws IOException {
        return new PlaceholderTileServer(port);
    }

    /** What the "tile_server" setting takes: http://127.0.0.1:port */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The tiles served so far, as "z/x/y", in order. */
    public List<String> served() {
        synchronized (served) {
            return new ArrayList<>(served);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** {z, x, y} of a tile request, or null. */
    static int[] parse(String request) {
        Matcher m = XYZ.matcher(request);
        if (m.find()) return new int[]{Integer.parseInt(m.group(3)), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
        m = WMTS.matcher(request);
        if (m.find()) return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(2))};
        m = PATH.matcher(request);
        if (m.find()) return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))};
        return null;
    }

    /**
     * Every tile is a flat colour worked out from z/x/y, where the real tile servers return map
     * imagery; the annotation tile carries only a white frame, with no labels.
     */
    static byte[] png(int z, int x, int y, boolean annotation) throws IOException {
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        if (annotation) {
            g.setColor(Color.WHITE);
            g.drawRect(0, 0, 255, 255);
        } else {
            // Neighbouring tiles differ in colour; all are mid-toned green-brown like fields.
            g.setColor(new Color(90 + (x * 37 + z * 11) % 80, 110 + (y * 53 + z * 7) % 80, 60 + ((x + y) * 29) % 60));
            g.fillRect(0, 0, 256, 256);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        PlaceholderTileServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("tile server at " + server.url());
    }
}
