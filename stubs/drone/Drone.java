/*
 * Stand-in for the drone (a device that is not here). It speaks the app's drone link over UDP:
 * it sends numbered JPEG frames that it renders itself to 127.0.0.1:port about 20 times a second,
 * its resolution number once a second, 77 or 88 when "photo" or "video" is typed on its input,
 * and prints each control packet it receives that differs from the last, decoded.
 *
 * Run: java stubs/drone/Drone.java [port] [resolution number]   (defaults 8080 and 720)
 */

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

public class Drone {
    private static DatagramSocket socket;
    private static InetAddress app;
    private static int port;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int resolution = args.length > 1 ? Integer.parseInt(args[1]) : 720;
        app = InetAddress.getLoopbackAddress();
        socket = new DatagramSocket();
        System.out.println("drone: streaming to " + app.getHostAddress() + ":" + port + ", resolution number " + resolution);

        ScheduledExecutorService timers = Executors.newScheduledThreadPool(2);
        int[] frame = {0};
        timers.scheduleAtFixedRate(() -> send(render(frame[0]++)), 0, 50, TimeUnit.MILLISECONDS);
        timers.scheduleAtFixedRate(() -> send(number(resolution)), 0, 1, TimeUnit.SECONDS);

        Thread receiver = new Thread(Drone::receive);
        receiver.setDaemon(true);
        receiver.start();

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            switch (line.trim()) {
                case "photo" -> send(number(77));
                case "video" -> send(number(88));
                case "" -> { }
                default -> System.out.println("drone: type photo or video");
            }
        }
    }

    /** A 640x480 picture with the frame number, its colour changing with it. */
    private static byte[] render(int n) {
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((n % 200) / 200f, 0.6f, 0.5f));
        g.fillRect(0, 0, 640, 480);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 96));
        g.drawString(String.valueOf(n), 60, 280);
        g.fillRect(0, 460, (n % 64) * 10, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    private static byte[] number(int n) {
        return ByteBuffer.allocate(4).putInt(n).array();
    }

    private static void send(byte[] data) {
        try {
            socket.send(new DatagramPacket(data, data.length, app, port));
        } catch (IOException e) {
            System.out.println("drone: send failed: " + e);
        }
    }

    private static void receive() {
        byte[] last = null;
        byte[] buffer = new byte[64];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            byte[] data = Arrays.copyOf(buffer, packet.getLength());
            if (Arrays.equals(data, last)) continue;
            last = data;
            System.out.println(decode(data));
        }
    }

    private static String decode(byte[] p) {
        if (p.length != 8 || (p[0] & 0xFF) != 0x66 || (p[7] & 0xFF) != 0x99) {
            return "drone: unknown packet " + Arrays.toString(p);
        }
        int flags = p[5] & 0xFF;
        boolean checksumOk = (p[1] ^ p[2] ^ p[3] ^ p[4] ^ p[5]) == p[6];
        return String.format("control: roll=%d pitch=%d throttle=%d yaw=%d%s%s%s%s%s%s",
                p[1] & 0xFF, p[2] & 0xFF, p[3] & 0xFF, p[4] & 0xFF,
                (flags & 0x01) != 0 ? " TAKE-OFF" : "", (flags & 0x02) != 0 ? " LAND" : "",
                (flags & 0x04) != 0 ? " STOP" : "", (flags & 0x08) != 0 ? " GYRO" : "",
                (flags & 0x10) != 0 ? " HEADLESS" : "", checksumOk ? "" : " BAD-CHECKSUM");
    }
}
