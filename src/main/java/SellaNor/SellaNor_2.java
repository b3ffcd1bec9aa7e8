/*
 * Runs the game as a MIDlet: the first startApp builds, shows and threads the canvas, and pauseApp
 * stops the music when the shared GameCanvas.state is 1, setting it to 12.
 */
package SellaNor;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SellaNor_2 extends MIDlet{
	private GameCanvas gameCanvas;
	public boolean gamestart;

	public void startApp() {
		try {
			// Because of gamestart, a later startApp call does not create a second canvas or
			// thread.
			if (!gamestart) {
				gameCanvas = new GameCanvas(this);
				Display.getDisplay(this).setCurrent(gameCanvas);
				new Thread(gameCanvas).start();
				gamestart = true;
			}
		} catch (Exception e) {
		}
	}

	protected void pauseApp() {
		try {
			if (GameCanvas.state == 1) {
				GameCanvas.state = 12;
				gameCanvas.music.stop();
			}
		} catch (Exception e) {
		}
	}

	protected void destroyApp(boolean unconditional) {        
	}
}
