/*
 * Opens the pause menu (state 12) by key -7, by touching the pause button and through pauseApp,
 * and checks what each entry does. Its entries run from 1 to 3: 1 continues the run, 2 goes to the
 * main menu and 3 toggles the sound.
 */
package SellaNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

/** J6: the pause menu, from the right soft key, the pause button and the host's pauseApp. */
public class PauseTest extends StartedPhone {
    /**
     * soundOn is private, so it is read by reflection.
     */
    private static boolean soundOn() {
        return (Boolean) Phone.field(canvas, "soundOn");
    }

    @Test
    public void pauseContinuesTheSameRunTogglesTheSoundAndGoesHomeOrBack() throws Exception {
        GameCanvas2 game = phone.startRun();
        phone.waitForLanding();
        phone.key(-7);
        assertEquals(12, GameCanvas.state);
        assertEquals(1, canvas.menuSelection);
        int score = canvas.score;
        phone.fire();
        assertEquals(1, GameCanvas.state);
        // The canvas holds the same GameCanvas2 object, so the run goes on rather than starting
        // over.
        assertSame(game, Phone.field(canvas, "game"));
        assertTrue(canvas.score >= score);

        // the host pauses the MIDlet during the run
        phone.onEventThread(() -> phone.midlet.pauseApp());
        assertEquals(12, GameCanvas.state);
        assertTrue(canvas.music.getState() != Player.STARTED);
        phone.action(Canvas.DOWN);
        phone.action(Canvas.DOWN);
        phone.fire();
        assertFalse(soundOn());
        // Key code 42, Canvas.KEY_STAR, toggles the sound back on.
        phone.key(42);
        assertTrue(soundOn());
        phone.action(Canvas.UP);
        phone.fire();
        assertEquals(2, GameCanvas.state);

        phone.startRun();
        phone.key(-7);
        phone.touch(215, 290);
        assertEquals(2, GameCanvas.state);
    }

    @Test
    public void thePauseButtonCountsItsEdgesAndAPressBesideItJumps() throws Exception {
        phone.startRun();
        phone.waitForLanding();
        // the button is drawn centred at 220,300, 30 pixels wide, and takes 5 pixels more
        phone.touch(199, 300);
        assertEquals(1, GameCanvas.state);
        assertTrue(canvas.player.jumping);
        phone.touch(200, 300);
        assertEquals(12, GameCanvas.state);
    }

    @Test
    public void upAndDownWrapInThePauseMenu() throws Exception {
        phone.startRun();
        phone.key(-7);
        // UP from 1 wraps to 3, and DOWN from 3 wraps back to 1.
        phone.action(Canvas.UP);
        assertEquals(3, canvas.menuSelection);
        phone.action(Canvas.DOWN);
        assertEquals(1, canvas.menuSelection);
    }
}
