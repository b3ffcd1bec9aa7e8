package SellaNor;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

import org.junit.Test;

/** J11: gogo.mid plays while the run goes on with sound on, and stops everywhere else. */
public class MusicTest {

    private static long framesPlayed() {
        long frames = 0;
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            for (Line line : AudioSystem.getMixer(info).getSourceLines()) {
                frames += ((SourceDataLine) line).getLongFramePosition();
            }
        }
        return frames;
    }

    @Test
    public void theMusicPlaysOnlyInTheRunWithSoundOn() throws Exception {
        Phone phone = Phone.start();
        Player music = phone.canvas.music;
        assertNotEquals(Player.STARTED, music.getState());
        phone.startRun();
        Phone.waitFor("the music", () -> music.getState() == Player.STARTED);
        long frames = framesPlayed();
        Phone.waitFor("audio on the line", () -> framesPlayed() > frames);

        phone.key(-7);
        Phone.waitFor("the music to stop in the pause menu", () -> music.getState() != Player.STARTED);
        phone.fire();
        Phone.waitFor("the music again", () -> music.getState() == Player.STARTED);

        // sound off in the pause menu, then back to the run
        phone.key(-7);
        phone.key(42);
        phone.fire();
        Thread.sleep(300);
        assertTrue(GameCanvas.state == 1 && music.getState() != Player.STARTED);

        // sound on again, and back to the main menu
        phone.key(-7);
        phone.key(42);
        phone.key(-7);
        Thread.sleep(300);
        assertTrue(GameCanvas.state == 2 && music.getState() != Player.STARTED);
    }
}
