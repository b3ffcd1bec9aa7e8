/*
 * Drives the main menu, Options, Help and About through key and touch events, with one phone for
 * the whole class. The ad is skipped once, and before each test the main menu is forced back up
 * with Run (selection 3) chosen, so no test depends on where another left off. Main menu
 * selections run from 1 to 4, with UP counting down and DOWN counting up, both wrapping; 2 opens
 * About (state 14) and 4 opens Options (state 4).
 */
package SellaNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** J3, J7, J8 and J9: the main menu, Options, Help and About, each test from the main menu. */
public class MenusTest extends StartedPhone {
    /**
     * Colours sampled to tell a highlighted item, the sound entry when on and selected, and the
     * sound entry when off.
     */
    private static final int SELECTED = 0xFFDC00;
    private static final int SOUND_ON_SELECTED = 0x96FF96;
    private static final int SOUND_OFF = 0xA00000;
    @BeforeClass
    public static void skipTheAd() throws Exception {
        phone.key(-7);
    }

    @Before
    public void mainMenuWithRunSelected() throws Exception {
        phone.onEventThread(() -> {
            GameCanvas.state = 2;
            canvas.menuSelection = 3;
        });
    }

    @Test
    public void mainMenuMovesByKeysAndActsOnFireAndOnTouchRelease() throws Exception {
        phone.action(Canvas.UP);
        assertEquals(2, canvas.menuSelection);
        phone.fire();
        assertEquals(14, GameCanvas.state);
        phone.key(-7);

        // a press highlights Options, the release opens it
        phone.press(188, 294);
        assertEquals(2, GameCanvas.state);
        assertEquals(4, canvas.menuSelection);
        phone.assertColour(SELECTED, 188, 294);
        phone.release(188, 294);
        assertEquals(4, GameCanvas.state);
    }

    @Test
    public void upAndDownWrapInTheMainMenuAndInOptions() throws Exception {
        phone.action(Canvas.DOWN);
        phone.action(Canvas.DOWN);
        // DOWN goes from 3 to 4 and then wraps to 1; UP from 1 wraps to 4.
        assertEquals(1, canvas.menuSelection);
        phone.action(Canvas.UP);
        assertEquals(4, canvas.menuSelection);

        phone.fire();
        assertEquals(4, GameCanvas.state);
        // Options opens on its first entry; with two entries, UP from 1 wraps to 2 and DOWN from 2
        // wraps back to 1.
        assertEquals(1, canvas.menuSelection);
        phone.action(Canvas.UP);
        assertEquals(2, canvas.menuSelection);
        phone.action(Canvas.DOWN);
        assertEquals(1, canvas.menuSelection);
    }

    @Test
    public void optionsToggleTheSoundShowTheHighScoreAndGoBack() throws Exception {
        canvas.score = 42;
        // Gives the store a high score of 42 for Options to draw.
        canvas.saveScore("42");
        phone.action(Canvas.DOWN);
        phone.fire();
        assertEquals(4, GameCanvas.state);
        phone.assertColour(SOUND_ON_SELECTED, 120, 200);
        phone.fire();
        assertFalse((Boolean) Phone.field(canvas, "soundOn"));
        phone.assertColour(SOUND_OFF, 120, 200);
        // two digits of the high score, centred at 125
        phone.assertColour(0xFFFFFF, 132, 130);

        // 215,290 is the back spot on Options, Help and About alike.
        phone.touch(215, 290);
        assertEquals(2, GameCanvas.state);
        // Chooses Run again, so that a single DOWN reaches Options.
        mainMenuWithRunSelected();
        phone.action(Canvas.DOWN);
        phone.fire();
        phone.key(-7);
        assertEquals(2, GameCanvas.state);
    }

    @Test
    public void helpOpensFromOptionsAndFireSoftKeyAndBackReturn() throws Exception {
        phone.action(Canvas.DOWN);
        phone.fire();
        phone.action(Canvas.DOWN);
        phone.fire();
        assertEquals(5, GameCanvas.state);
        phone.assertColour(0x007878, 10, 10);
        phone.fire();
        assertEquals(4, GameCanvas.state);

        phone.fire();
        assertEquals(5, GameCanvas.state);
        // Going back by key -7 leaves Options on its first entry, unlike FIRE, which kept Help
        // selected; hence the DOWN before the next FIRE.
        phone.key(-7);
        assertEquals(4, GameCanvas.state);

        phone.action(Canvas.DOWN);
        phone.fire();
        assertEquals(5, GameCanvas.state);
        phone.touch(215, 290);
        assertEquals(4, GameCanvas.state);
    }

    @Test
    public void aboutOpensFromTheMainMenuAndFireSoftKeyAndBackReturn() throws Exception {
        phone.action(Canvas.UP);
        phone.fire();
        assertEquals(14, GameCanvas.state);
        phone.assertColour(0xC850C8, 120, 160);
        phone.fire();
        assertEquals(2, GameCanvas.state);

        phone.action(Canvas.UP);
        phone.fire();
        phone.key(-7);
        assertEquals(2, GameCanvas.state);

        phone.action(Canvas.UP);
        phone.fire();
        assertTrue(GameCanvas.state == 14);
        phone.touch(215, 290);
        assertEquals(2, GameCanvas.state);
    }
}
