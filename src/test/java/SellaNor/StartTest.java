/*
 * Starts the MIDlet through Phone and checks that its canvas has run sixteen intro frames, taking
 * at least 800 ms, with exactly one thread inside GameCanvas.run. It then calls startApp a second
 * time, as a resuming host would, and checks that the same canvas stays current, no second loop
 * thread appears and the static GameCanvas.state reads 15.
 */
package SellaNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** J1: the host starts the MIDlet. */
public class StartTest {

    private static long loopThreads() {
        // A thread counts once if any frame of its stack is GameCanvas.run, so deeper calls made
        // from run do not count it twice.
        return Thread.getAllStackTraces().values().stream().filter(stack -> {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(GameCanvas.class.getName()) && frame.getMethodName().equals("run")) {
                    return true;
                }
            }
            return false;
        }).count();
    }

    @Test
    public void startShowsTheIntroForSixteenFramesThenTheAdScreenAndResumeStartsNothingNew() throws Exception {
        long started = System.currentTimeMillis();
        Phone phone = Phone.start();
        // 16 frames of the intro, one every 50 ms, before the ad screen
        assertEquals(16, Phone.field(phone.canvas, "splashTimer"));
        assertTrue(System.currentTimeMillis() - started >= 16 * 50);
        assertEquals(1, loopThreads());

        phone.midlet.startApp();
        assertSame(phone.canvas, Display.getDisplay(phone.midlet).getCurrent());
        assertEquals(1, loopThreads());
        assertEquals(15, GameCanvas.state);
    }
}
