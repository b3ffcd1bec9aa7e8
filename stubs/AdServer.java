/*
 * Stand-in for the ad server, which can't be had here. A small HTTP server on 127.0.0.1 that the
 * JVM running the MIDlet reaches as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT), so the URLs in GameCanvas stay as they are. It answers the ad request
 * with text that holds, in single quotes, a click link and an image link under the ad server's
 * prefix, and the image link with a blank PNG of its own.
 *
 * Run: java stubs/AdServer.java [port]   (port 18080 when none is given)
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

public class AdServer {
    static final String PREFIX = "http://www.adserver.example/openx-server/www/";
    static final String IMAGE_PATH = "images/";

    /** Starts serving on 127.0.0.1 in a thread of its own and returns. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        byte[] image = blankPng();
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    answer(socket, image);
                } catch (IOException e) {
                    System.out.println("AdServer: " + e);
                }
            }
        }, "AdServer");
        thread.start();
        System.out.println("AdServer: serving on 127.0.0.1:" + port);
    }

    private static void answer(Socket socket, byte[] image) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        String requestLine = in.readLine();
        if (requestLine == null) {
            return;
        }
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            // the headers are read and not needed
        }
        // Through a proxy the target is the whole URL: "GET http://host/path HTTP/1.1".
        String[] parts = requestLine.split(" ");
        String target = parts.length > 1 ? parts[1] : "";
        System.out.println("AdServer: " + requestLine);
        if (target.startsWith(PREFIX + IMAGE_PATH)) {
            send(socket.getOutputStream(), "200 OK", "image/png", image);
        } else if (target.startsWith(PREFIX)) {
            send(socket.getOutputStream(), "404 Not Found", "text/plain", "not found".getBytes(StandardCharsets.ISO_8859_1));
        } else {
            // The ad: a link that a click would follow, around the image to show.
            String token = target.substring(target.lastIndexOf('=') + 1);
            String ad = "<a href='" + PREFIX + "delivery/ck.php?n=" + token + "'><img src='" + PREFIX + IMAGE_PATH
                    + "ad-" + token + ".png' border='0' alt=''/></a>";
            send(socket.getOutputStream(), "200 OK", "text/html", ad.getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    private static void send(OutputStream out, String status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** A blank placeholder of the ad's size, green, unlike the orange add0.jpg of the MIDlet. */
    private static byte[] blankPng() throws IOException {
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0, 200, 90));
        g.fillRect(0, 0, 200, 200);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
