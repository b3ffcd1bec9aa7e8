package SellaNor;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** J10: Exit in the main menu shows the exit ad screen, whose Exit ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitShowsTheExitAdWithDownloadAndItsExitEndsTheMidlet() throws Exception {
        Phone phone = Phone.start();
        phone.key(-7);
        phone.action(Canvas.UP);
        phone.action(Canvas.UP);
        phone.fire();
        assertEquals(16, GameCanvas.state);
        // ExitAD.png in the place of Skip
        phone.assertColour(0x780000, 200, 300);

        phone.touch(40, 300);
        String adLink = (String) Phone.field(phone.canvas, "adLink");
        Phone.waitFor("the platform request", () -> phone.platformRequests.contains(adLink));
        // the event thread ends with the MIDlet, so this key is not waited on
        MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess().keyPressed(-7);
        Phone.waitFor("the end of the MIDlet", () -> (Boolean) Phone.field(phone.midlet, "destroyed"));
    }
}
