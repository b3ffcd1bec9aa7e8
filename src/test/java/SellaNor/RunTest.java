/*
 * Plays real runs and checks the rules by setting the game's fields between frames and then
 * waiting for what the next frames do. Positions are fractions of the screen, with y growing
 * downward; pixel sizes of images are divided by the screen width or height to match. recycledGap
 * forces one stone off the left edge and measures where the game puts it back.
 */
package SellaNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** J4: the run that Run starts from the main menu, and the rules it plays by. */
public class RunTest extends StartedPhone {
    /**
     * The y at which a stone rests: half its image's height above the bottom edge at 1.0.
     */
    private static float baseHeight(Position stone) {
        return 1.0f - canvas.stoneImages[stone.frame].getHeight() / canvas.screenHeight / 2.0f;
    }

    /**
     * Lets the jump lambdas throw the checked exceptions of the phone's input methods, which
     * Runnable can't.
     */
    interface Input {
        void run() throws Exception;
    }

    /**
     * A jump must raise the runner at once, leaving y smaller than when standing, and once it
     * lands every stone must be back at its base height.
     */
    private static void jumpsAndLands(Input jump) throws Exception {
        float standing = canvas.player.y;
        jump.run();
        assertTrue(canvas.player.jumping);
        assertTrue(canvas.player.y < standing);
        phone.until("the landing", () -> !canvas.player.jumping);
        for (Position stone : canvas.stones) {
            assertEquals(baseHeight(stone), stone.y, 0.0001f);
        }
    }

    @Test
    public void runStartsByTouchAndTheRunnerLandsJumpsByFireUpAndTouchAndTheScoreCountsUp() throws Exception {
        phone.onEventThread(() -> GameCanvas.state = 2);
        phone.touch(195, 244);
        assertEquals(1, GameCanvas.state);
        phone.waitForLanding();
        int score = canvas.score;
        jumpsAndLands(() -> phone.fire());
        jumpsAndLands(() -> phone.action(Canvas.UP));
        jumpsAndLands(() -> phone.press(60, 60));
        assertEquals(1, GameCanvas.state);
        assertTrue(canvas.score > score + 30);
    }

    /** Puts the rightmost stone past the left edge so that the next frame recycles it. */
    private static float recycledGap(GameCanvas2 game, int stonesSinceGap, int gapCount) throws Exception {
        int[] recycled = new int[2];
        phone.onEventThread(() -> {
            int j = 0;
            for (int i = 0; i < canvas.stones.length; i++) {
                j = canvas.stones[i].x > canvas.stones[j].x ? i : j;
            }
            recycled[0] = j;
            // The stone before j in the array, wrapping from 0 to the last, is the one the
            // recycled stone is expected to follow.
            recycled[1] = j > 0 ? j - 1 : canvas.stones.length - 1;
            Phone.set(game, "stonesSinceGap", stonesSinceGap);
            canvas.gapCount = gapCount;
            // -0.85 is past the left edge, so the next frame puts the stone back on the right,
            // where its x turns positive.
            canvas.stones[j].x = -0.85f;
        });
        phone.until("the recycling", () -> canvas.stones[recycled[0]].x > 0);
        Position stone = canvas.stones[recycled[0]];
        Position previous = canvas.stones[recycled[1]];
        // Half of each width in screen fractions: subtracting both from the distance between the
        // centres leaves the free space between the edges, which is 0 when they touch.
        float edgeToEdge = (canvas.stoneImages[previous.frame].getWidth() + canvas.stoneImages[stone.frame].getWidth())
                / canvas.screenWidth / 2.0f;
        if (stonesSinceGap < 3) {
            // within a run the stone copies the one before it
            assertEquals(previous.frame, stone.frame);
            assertEquals(previous.y, stone.y, 0.0001f);
        }
        return stone.x - previous.x - edgeToEdge;
    }

    @Test
    public void stonesRecycleEdgeToEdgeAndEveryFourthOpensAGap() throws Exception {
        GameCanvas2 game = phone.startRun();
        phone.waitForLanding();
        // With 0 stones since the last gap the stone goes edge to edge and the counter becomes 1;
        // at 3 a gap opens, 0.2 wide when gapCount is 0 and from 0.4 up to 0.7 when it is 1, after
        // which the counter restarts at 0.
        assertEquals(0f, recycledGap(game, 0, 0), 0.0001f);
        assertEquals(1, Phone.field(game, "stonesSinceGap"));
        assertEquals(0.2f, recycledGap(game, 3, 0), 0.0001f);
        assertEquals(1, canvas.gapCount);
        float gap = recycledGap(game, 3, 1);
        assertTrue("gap " + gap, gap >= 0.4f && gap < 0.7f);
        assertEquals(0, Phone.field(game, "stonesSinceGap"));
    }

    @Test
    public void aBrickOnAStoneOfAFrameAboveEightBurstsIntoDebrisWhenTheRunnerHitsIt() throws Exception {
        GameCanvas2 game = phone.startRun();
        phone.waitForLanding();
        // every random int is 9: the recycled stone after a gap takes frame 9, which carries a brick
        phone.onEventThread(() -> canvas.random = new Random() {
            public int nextInt() {
                return 9;
            }
        });
        recycledGap(game, 3, 0);
        int brickStone = (Integer) Phone.field(game, "leftBrickIndex");
        assertEquals(9, canvas.stones[brickStone].frame);

        phone.onEventThread(() -> {
            Phone.set(game, "leftBrickX", canvas.player.x);
            Phone.set(game, "leftBrickY", canvas.player.y);
            // An index one past the last stone, with the brick moved onto the runner for the next
            // frame's hit test.
            Phone.set(game, "leftBrickIndex", canvas.stones.length);
        });
        // The brick's x set to -100 marks the burst; the debris then starts at the runner and
        // spreads apart in y.
        phone.until("the burst", () -> (Float) Phone.field(game, "leftBrickX") == -100f);
        assertTrue(canvas.debrisTimer < 50);
        assertEquals(canvas.player.x, canvas.debris[0].x, 0.5f);
        assertNotEquals(canvas.debris[0].y, canvas.debris[1].y, 0.001f);
    }

    @Test
    public void theHelicopterDropsACrateThatScattersGemsWhereItLandsOrAPoliceShot() throws Exception {
        GameCanvas2 game = phone.startRun();
        phone.waitForLanding();
        phone.onEventThread(() -> {
            // With dropShot false the helicopter's next drop is a crate; with true, further down,
            // it is a police shot.
            Phone.set(game, "dropShot", false);
            canvas.helicopter.x = 0.75f;
        });
        phone.until("the crate", () -> canvas.helicopter.state == 1);
        assertTrue(canvas.crate.x > 0.8f);
        phone.until("the crate to land", () -> canvas.crate.state == 1);
        float landedX = canvas.crate.x;
        // Gems appear once the crate's index passes 5 and before it reaches 30, spread apart and
        // near the spot where the crate landed.
        phone.until("the gems", () -> canvas.crate.index > 5);
        assertTrue(canvas.crate.index < 30);
        assertNotEquals(canvas.gems[0].x, canvas.gems[1].x, 0.0001f);
        assertEquals(landedX, canvas.gems[0].x, 0.8f);

        phone.onEventThread(() -> {
            Phone.set(game, "dropShot", true);
            canvas.crate.x = -1f;
            canvas.helicopter.x = 0.75f;
            canvas.helicopter.state = 0;
        });
        phone.until("the shot", () -> canvas.helicopter.state == 1);
        assertTrue(canvas.shot.x > 0.8f);
        phone.until("the shot to land on a stone", () -> canvas.shot.state == 2 && canvas.shot.index >= 0);
    }

    @Test
    public void catchingTheCrateHalvesTheSpeed() throws Exception {
        GameCanvas2 game = phone.startRun();
        phone.waitForLanding();
        float[] speed = new float[1];
        phone.onEventThread(() -> {
            speed[0] = canvas.scrollSpeed;
            canvas.crate.set(canvas.player.x, canvas.player.y, 0f, 0f, 1, 0);
        });
        phone.until("the catch", () -> canvas.crate.state == 2);
        assertTrue((Boolean) Phone.field(game, "slowed"));
        // Once the crate is caught, the speed falls below 0.6 of its earlier value and is at most
        // 0.05.
        assertTrue(canvas.scrollSpeed < speed[0] * 0.6f);
        assertFalse(canvas.scrollSpeed > 0.05f);
    }

    @Test
    public void beatingTheStoredHighScoreShowsTheBannerForThirtyFrames() throws Exception {
        phone.onEventThread(() -> {
            // A stored high score of 3 lets any run pass it quickly, and the banner timer must be
            // seen at 30 once the score is above 3.
            GameCanvas.state = 2;
            canvas.score = 3;
            canvas.saveScore("3");
        });
        phone.startRun();
        phone.until("the banner", () -> canvas.score > 3 && canvas.newScoreTimer == 30);
    }
}
