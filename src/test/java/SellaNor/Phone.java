package SellaNor;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * SellaNor_2 started by MicroEmulator inside the test JVM, as the host starts it, and its canvas
 * driven through the host's key and pointer events, which the emulator's event thread hands to
 * the canvas in turn with its paints. Each test class runs in a JVM of its own.
 */
final class Phone {
    static final String URL_REQUEST = "MIDlet requests that the device handle the following URL: ";
    static final String AD_PREFIX = "http://www.adserver.example/openx-server/www/";

    final List<String> platformRequests = Collections.synchronizedList(new ArrayList<String>());
    final SellaNor_2 midlet;
    final GameCanvas canvas;
    private final DisplayAccess display;

    private Phone(SellaNor_2 midlet) {
        this.midlet = midlet;
        this.canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        this.display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Starts the ad server stand-in on a free port, points the JVM's HTTP proxy at it, then the MIDlet. */
    static Phone start() throws Exception {
        String port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = Integer.toString(free.getLocalPort());
        }
        Class.forName("AdServer").getMethod("main", String[].class).invoke(null, (Object) new String[] {port});
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        return startWithoutAdServer();
    }

    /** Starts the MIDlet and waits for the ad screen that follows the intro. */
    static Phone startWithoutAdServer() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320",
            "SellaNor.SellaNor_2"});
        waitFor("the canvas", () -> MIDletBridge.getCurrentMIDlet() != null
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
        Phone phone = new Phone((SellaNor_2) MIDletBridge.getCurrentMIDlet());
        Message.addListener((level, title, text, throwable) -> {
            if (text != null && text.startsWith(URL_REQUEST)) {
                phone.platformRequests.add(text.substring(URL_REQUEST.length()));
            }
        });
        waitFor("the ad screen", () -> GameCanvas.state == 15);
        return phone;
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Waits for what the event thread sets, tested between two paints so that no frame is half done. */
    void until(String what, BooleanSupplier condition) throws InterruptedException {
        boolean[] met = new boolean[1];
        waitFor(what, () -> {
            try {
                onEventThread(() -> met[0] = condition.getAsBoolean());
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return met[0];
        });
    }

    /** Runs the task on the emulator's event thread, between two paints, and waits for it. */
    void onEventThread(Runnable task) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                task.run();
            } finally {
                done.countDown();
            }
        });
        assertTrue("the event thread is stuck", done.await(10, TimeUnit.SECONDS));
    }

    void key(int keyCode) throws InterruptedException {
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        onEventThread(() -> { });
    }

    void action(int gameAction) throws InterruptedException {
        key(canvas.getKeyCode(gameAction));
    }

    void fire() throws InterruptedException {
        action(Canvas.FIRE);
    }

    void press(int x, int y) throws InterruptedException {
        display.pointerPressed(x, y);
        onEventThread(() -> { });
    }

    void release(int x, int y) throws InterruptedException {
        display.pointerReleased(x, y);
        onEventThread(() -> { });
    }

    void touch(int x, int y) throws InterruptedException {
        press(x, y);
        release(x, y);
    }

    /** The colour at x, y of what the canvas paints now; for screens whose paint moves nothing. */
    int pixel(int x, int y) throws InterruptedException {
        Image image = Image.createImage(240, 320);
        onEventThread(() -> canvas.paint(image.getGraphics()));
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** The colour at x, y is the expected one, give or take what JPEG shifts. */
    void assertColour(int expected, int x, int y) throws InterruptedException {
        int actual = pixel(x, y);
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue(Integer.toHexString(actual) + " at " + x + "," + y + " is not " + Integer.toHexString(expected),
                    Math.abs((actual >> shift & 0xFF) - (expected >> shift & 0xFF)) < 8);
        }
    }

    /** Puts the main menu up with Run selected, as it is after the ad, and starts a run with FIRE. */
    GameCanvas2 startRun() throws Exception {
        onEventThread(() -> {
            GameCanvas.state = 2;
            canvas.menuSelection = 3;
        });
        fire();
        assertTrue(GameCanvas.state == 1);
        return (GameCanvas2) field(canvas, "game");
    }

    /** Waits for the runner to stand on a stone, after its first drop. */
    void waitForLanding() throws InterruptedException {
        until("the runner to land", () -> canvas.score > 12 && !canvas.player.jumping && canvas.player.stoneIndex >= 0
                && canvas.player.velocityY < 0.02f);
    }

    static Object field(Object owner, String name) {
        try {
            return fieldOf(owner, name).get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            fieldOf(owner, name).set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field fieldOf(Object owner, String name) throws NoSuchFieldException {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
