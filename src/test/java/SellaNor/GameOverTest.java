/*
 * Drives runs to game over in each of three ways and checks what the game over screen stores in
 * and reads from the RecordStore "GOGO", using the phone and canvas shared by the class.
 * endsTheRun starts a run, waits for a landing and then changes the game inside one event-thread
 * task, so that no frame runs between reading the score and the change. lastRecord reports the
 * record count and the text of the newest record.
 */
package SellaNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** J5: the game over screen, the high score in the RecordStore "GOGO", and what ends a run. */
public class GameOverTest extends StartedPhone {
    /**
     * Returns "count:text", for example "3:100001"; the record count is used as the ID of the
     * newest record, since record IDs start at 1 and rise by one with each add.
     */
    private static String lastRecord() throws Exception {
        String[] last = new String[1];
        phone.onEventThread(() -> {
            try {
                RecordStore store = RecordStore.openRecordStore("GOGO", false);
                last[0] = store.getNumRecords() + ":" + new String(store.getRecord(store.getNumRecords()));
            } catch (Exception e) {
                // Runnable can't throw checked exceptions, so RecordStore failures are rethrown
                // unchecked.
                throw new AssertionError(e);
            }
        });
        return last[0];
    }

    private static void endsTheRun(Runnable cause) throws Exception {
        endsTheRun(cause, 1);
    }

    /**
     * frames limits how far the score may climb between the change and game over: with 1, a score
     * of 40 at the change may end at 41 but not at 42.
     */
    private static void endsTheRun(Runnable cause, int frames) throws Exception {
        phone.startRun();
        phone.waitForLanding();
        int[] score = new int[1];
        phone.onEventThread(() -> {
            score[0] = canvas.score;
            cause.run();
        });
        phone.until("game over", () -> GameCanvas.state == 13);
        // within those frames, not by some later fall
        assertTrue(canvas.score - score[0] <= frames);
    }

    @Test
    public void gameOverShowsTheScoreStoresItsRecordAndRunAgainOrBackFollow() throws Exception {
        // A y of 1.05 is past 1.0, the bottom edge from which RunTest's baseHeight places the
        // stones.
        endsTheRun(() -> canvas.player.y = 1.05f);
        int score = canvas.score;
        // the score is stored in the frame that ends the run, before that frame counts it up once more
        String record = lastRecord();
        assertTrue(record, record.equals("1:" + score) || record.equals("1:" + (score - 1)));
        // the digits of the score, centred at 145
        int digits = Integer.toString(score).length();
        // With a three-digit score the sample falls at 120 - 33 + 2 = 89, just inside the left
        // edge of the first digit.
        phone.assertColour(0xFFFFFF, 120 - digits * 11 + 2, 150);

        // From game over, UP then FIRE runs again (state 1), with the score started over below its
        // final value.
        phone.action(Canvas.UP);
        phone.fire();
        assertEquals(1, GameCanvas.state);
        assertTrue(canvas.score < score);
        phone.onEventThread(() -> canvas.player.y = 1.05f);
        phone.until("game over", () -> GameCanvas.state == 13);
        // A touch at 118,282 also runs again, while key -7 goes back to the main menu, state 2.
        phone.touch(118, 282);
        assertEquals(1, GameCanvas.state);
        phone.onEventThread(() -> canvas.player.y = 1.05f);
        phone.until("game over", () -> GameCanvas.state == 13);
        phone.key(-7);
        assertEquals(2, GameCanvas.state);
    }

    @Test
    public void theRunEndsOnFallingOnAStonesSideAndOnThePoliceShot() throws Exception {
        // no stone left to land on: gravity takes the runner past the bottom in eight frames
        endsTheRun(() -> {
            for (Position stone : canvas.stones) {
                stone.y = 2f;
            }
        }, 10);
        // the runner's top below the middle of the stone it overlaps
        endsTheRun(() -> canvas.player.y = canvas.stones[canvas.player.stoneIndex].y + 0.1f);
        endsTheRun(() -> canvas.shot.set(canvas.player.x, canvas.player.y, 0f, 0f, 0, -1));
    }

    @Test
    public void onlyAHigherScoreAddsARecordAndTheLastRecordIsTheHighScore() throws Exception {
        // Sets a high score of 100000, so the later saves are compared against a known value.
        phone.onEventThread(() -> {
            GameCanvas.state = 2;
            canvas.score = 100000;
            canvas.saveScore("100000");
        });
        String before = lastRecord();
        int records = Integer.parseInt(before.substring(0, before.indexOf(':')));
        phone.onEventThread(() -> {
            canvas.score = 99999;
            canvas.saveScore("99999");
            canvas.score = 100000;
            canvas.saveScore("100000");
        });
        // A lower score and an equal one add nothing, so both the count and the newest record stay
        // as they were.
        assertEquals(before, lastRecord());
        assertEquals(100000, canvas.getHighScore());
        phone.onEventThread(() -> {
            canvas.score = 100001;
            canvas.saveScore("100001");
        });
        assertEquals((records + 1) + ":100001", lastRecord());
        assertEquals(100001, canvas.getHighScore());

        // A record of 7 added by hand then becomes the high score, which shows that getHighScore
        // reads the newest record and not the largest one.
        phone.onEventThread(() -> {
            try {
                RecordStore.openRecordStore("GOGO", false).addRecord("7".getBytes(), 0, 1);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(7, canvas.getHighScore());
    }
}
