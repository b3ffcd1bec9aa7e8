/*
 * Runs a mobile game's screens on one full-screen canvas: a splash, an ad page, the main menu,
 * options, help, about, a pause panel and game over. Actual play is handed to GameScreen. The
 * static state field picks what paint draws and where the pointer and key callbacks are routed,
 * while selection holds the highlighted item on the current screen. The constructor fetches an ad,
 * opens the score store and builds GameScreen before loadAssets, whose final resetGame writes to
 * GameScreen. run must be started on its own thread to repaint every 50 ms and to start or stop
 * the music.
 */
package SellaNor;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Plays play objects over a fixed 320x480 logical layout. Positions are fractions of screenWidth
 * and screenHeight, and menu hit boxes use the same pixel expressions as the drawing code, so a
 * change to one must be matched in the other.
 */
public final class SellaNorCanvas extends Canvas implements Runnable {
	private MIDlet midlet;

	/**
	 * Logical screen size that every layout and fraction is computed against; the constructor sets
	 * it again to the same values, independent of the real canvas size.
	 */
	float screenWidth = 320;
	float screenHeight = 480;
	int timeLimit = 50;
	/**
	 * Counts splash-screen paints; once it passes 15, paint switches from the splash to the ad
	 * screen.
	 */
	private int introFrames = 0;

	/**
	 * Index of the highlighted item, read by paint and the key and touch handlers; its meaning
	 * depends on state (for example 1 to 4 on the main menu for exit, about, run, options), and 0
	 * means nothing is highlighted.
	 */
	int selection = 3;
	/**
	 * Set to 50 by resetGame, or 40 when no high score is stored yet; it is only written here and
	 * is read elsewhere.
	 */
	int spawnDelay = 0;
	int ticks;
	int score;
	/**
	 * Leftward distance per step in screen fractions; keyPressed subtracts it from each stone's x
	 * when a jump starts.
	 */
	float scrollSpeed = 0.03f;
	float gravity = 0.001f;
	float jumpSpeed = 0.08f;

	private GameScreen gameScreen;
	private Image fontStrip;
	private Image gameOverImage;
	private Image panelImage;
	private Image scoreImage;
	private Image scoreLabelImage;
	private Image[] exitImages;
	private Image[] aboutImages;
	Image[] runImages;
	private Image[] optionsImages;
	private Image[] helpImages;
	private Image[] continueImages;
	private Image[] homeImages;
	private Image uiBackground;
	private Image helpImage;
	private Image manoImage;
	private Image pauseOverlay;
	Image waterDropImage;
	Image boxImage;
	Image[] pauseImages;
	Image[] characterImages;
	private Image[] birdImages;
	Image[] brickImages;
	Image[] helicopterImages;
	Image[] stoneImages;
	Image[] backImages;
	Image[] policeImages;
	Image[] iconImages;
	Image[] newScoreImages;
	private Image[] soundImages;
	private Image backgroundImage;
	/**
	 * Ground pieces positioned by resetGame and realigned to the bottom edge by keyPressed when
	 * the hero jumps.
	 */
	Stone[] stones;
	Stone[] bushes;
	Stone[] clouds;

	Hero hero;
	Drop[] drops;
	Drop[] particles;
	Drop[] debris;
	Drop rocket;
	Drop flash;
	Drop coin;
	Random random = new Random();

	private RecordStore recordStore = null;
	private int highScore;

	/**
	 * Screen identifiers compared against state; 0 is the splash shown after initAds, and the
	 * values 15 and 16 are also written literally in keyPressed, so they must stay equal to
	 * CHOICE_STATE and EXIT_STATE.
	 */
	static int MENU_STATE = 2;
	static int GAME_READY_STATE = 1;
	static int HELP_STATE = 5;
	static int OPTIONS_STATE = 4;
	static int ABOUT_STATE = 14;
	static int GAME_STATE = 12;
	static int GAME_OVER_STATE = 13;
	static int CHOICE_STATE = 15;
	static int EXIT_STATE = 16;
	/**
	 * Static, so every canvas instance and GameScreen see and change the same current screen.
	 */
	static int state;

	/** Key codes of the left and right soft keys. */
	private static final int KEY_SOFT1 = -6;
	/**
	 * Right soft key; it pauses during play, goes back on menu screens, and skips or quits on the
	 * ad screen.
	 */
	private static final int KEY_SOFT2 = -7;

	private Image aboutUsImage;
	public Image[] skyImages;
	public Player musicPlayer;
	/**
	 * Read by run each tick to start or stop the music, and toggled from options, the pause panel
	 * and the star key.
	 */
	private boolean soundOn;
	/**
	 * Last six hex digits of the current time in milliseconds, appended to the ad request.
	 */
	private String requestToken;
	/**
	 * Inserted into the ad request URL as adRequestUrl is built in initAds.
	 */
	private String adZone = "100";
	private String adImageUrl;
	private String adClickUrl;
	private Image adImage;
	private Image adFallbackImage;
	private String adRequestUrl;
	private Image downloadAdImage;
	private Image skipAdImage;
	private Image exitAdImage;
	/**
	 * Layout size for the ad screen only, fixed at 320x480 in initAds; the other screens use
	 * screenWidth and screenHeight.
	 */
	private int canvasWidth;

	private int canvasHeight;

	/**
	 * Returns the text after each occurrence of chars up to the next one. A first pass counts the
	 * occurrences to size the array, and a second pass slices. With "a'b'c'd" and "'", the count
	 * is 3 and the result is b, c, d; text before the first delimiter is dropped, and the last
	 * entry runs to the end.
	 */
	private static String[] splitString(String string, String chars) {
		int count = 0;
		for (String remaining = string; remaining.indexOf(chars) != -1;) {
			remaining = remaining.substring(remaining.indexOf(chars) + chars
					.length());
			count++;
		}
		String[] splitString = new String[count];
		count = 0;
		// Each pass keeps the delimiter at the front of remaining, so the next indexOf finds it at
		// 0 and the segment count matches the first pass.
		for (String remaining = string; remaining.indexOf(chars) != -1;) {
			int start = remaining.indexOf(chars);
			int end = remaining.indexOf(chars, start + 1);
			if (end != -1) {
				splitString[count] = remaining.substring(start
						+ chars.length(), end);
				remaining = remaining.substring(end);
				count++;
			} else {
				// No further delimiter: take the rest and drop only the first character, which
				// ends the loop because no delimiter is left.
				splitString[count] = remaining.substring(start
						+ chars.length());
				remaining = remaining.substring(start + 1);
				count++;
			}
		}
		return splitString;
	}

	/**
	 * Downloads the whole body in 1024-byte chunks into memory, then decodes it as one image;
	 * connection and stream are closed in finally even when decoding throws.
	 */
	private static Image loadImageFromUrl(String uri) throws IOException {
		DataInputStream dataInputStream = null;
		javax.microedition.io.HttpConnection httpConn = null;
		byte[] data = null;
		try {
			httpConn = (javax.microedition.io.HttpConnection) javax.microedition.io.Connector
					.open(uri);
			dataInputStream = new DataInputStream(httpConn.openInputStream());
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int read;
			while ((read = dataInputStream.read(chunk)) != -1) {
				buffer.write(chunk, 0, read);
			}
			data = buffer.toByteArray();
			return Image.createImage(data, 0, data.length);
		} finally {
			if (httpConn != null)
				httpConn.close();
			if (dataInputStream != null)
				dataInputStream.close();
		}
	}

	/**
	 * Reads an HTTP body as text, one byte per char, so only single-byte characters come through
	 * intact. A response other than 200 throws IOException. A known Content-Length bounds the
	 * loop; otherwise it reads until end of stream.
	 */
	private static String fetchText(String url) throws IOException {
		StringBuffer sb = new StringBuffer();
		javax.microedition.io.HttpConnection c = null;
		InputStream is = null;
		int ch;
		try {
		c = (javax.microedition.io.HttpConnection) javax.microedition.io.Connector
				.open(url);
		is = c.openInputStream();
		long len = c.getLength();
		int rc;
		if ((rc = c.getResponseCode()) != javax.microedition.io.HttpConnection.HTTP_OK) {
			throw new IOException("HTTP response code: " + rc);
		}
		if (len != -1) {
			for (int i = 0; i < len; i++) {
				if ((ch = is.read()) != -1) {
					sb.append((char) ch);
				}
			}
		} else {
			while ((ch = is.read()) != -1) {
				is.available();
				sb.append((char) ch);
			}
		}
		} finally {
			if (is != null)
				is.close();
			if (c != null)
				c.close();
		}
		return sb.toString();
	}

	/**
	 * Opens the ad's click URL if an ad image was downloaded, or a fixed store page otherwise; any
	 * failure of the platform request is ignored.
	 */
	private void openStore() {
		try {
			if(adImage!=null){
				midlet.platformRequest(adClickUrl);
			} else {
			midlet.platformRequest("http://store.ovi.com/content/269939");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Loads a bundled image from the jar root; any failure yields null instead of an exception.
	 */
	private static Image loadImage(String relativePath) {
		try {
			return Image.createImage("/" + relativePath);
		} catch (Exception e) {
			return null;
		}
	}

	
	/**
	 * Builds the ad request, then splits the reply on single quotes. The first quoted URL with the
	 * expected prefix becomes the click target and the second the image. Any failure leaves
	 * adImage null, so the bundled fallback is shown. It ends by moving to the splash (state 0)
	 * and loading the ad screen's buttons.
	 */
	private void initAds(){
		canvasWidth = 320;
		canvasHeight = 480;
		// Hex time string trimmed to its last six digits; a nine-digit string keeps only digits
		// four to nine.
		requestToken = Long.toString(System.currentTimeMillis(), 16);
		if (this.requestToken.length() > 6)
			this.requestToken = this.requestToken.substring(this.requestToken
					.length() - 6);
		adRequestUrl = "http://" + adZone
				+ "&n=" + requestToken;
		try {
			String fetchedText = fetchText(adRequestUrl);
			String adCodeArray[] = splitString(fetchedText, "'");
			int linkCount = 0;
			for (int i = 0; i < adCodeArray.length; i++) {
				if (adCodeArray[i]
						.startsWith("http://www.aditute.com/openx-server/www/")) {
					// Only the first two matching links are used; further matches only raise
					// linkCount.
					if (linkCount == 0)
						adClickUrl = adCodeArray[i];
					if (linkCount == 1)
						adImageUrl = adCodeArray[i];
					linkCount++;
				}
			}
			adImage = loadImageFromUrl(adImageUrl);
		} catch (Exception e) {
		}
		// Screen 0 is the splash, which paint advances to the ad screen after a few frames.
		state = 0;
		downloadAdImage = loadImage("downloadAD.png");
		skipAdImage = loadImage("skipAD.png");
		adFallbackImage = loadImage("add0.jpg");
		exitAdImage = loadImage("ExitAD.png");
	}

	private static void drawCentered(Graphics g, Image img, int centreX,
			int centreY) {
		g.drawImage(img, centreX, centreY, Graphics.VCENTER | Graphics.HCENTER);
	}

	private static void drawTopLeft(Graphics g, Image img, int startX,
			int startY) {
		g.drawImage(img, startX, startY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Strict bounds: a touch exactly on the left or top edge, or at startX + width, counts as
	 * outside.
	 */
	private static boolean isInside(int touchX, int touchY, int startX,
			int startY, int width, int height) {
		if (touchX > startX && touchX < startX + width) {
			if (touchY > startY && touchY < startY + height) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Order matters: GameScreen must exist before loadAssets, because loadAssets ends in
	 * resetGame, which clears gameScreen.gameOver. Failures in the ad fetch, the record store or
	 * asset loading are swallowed so the canvas is still built.
	 */
	public SellaNorCanvas(MIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		screenWidth = 320;
		screenHeight = 480;
		soundOn = true;
		introFrames = 0;
		initAds();
		try {
			// Created if absent; if opening fails, recordStore stays null, and getHighScore then
			// keeps returning its last cached value.
			recordStore = RecordStore.openRecordStore("GOGO", true);
		} catch (Exception error) {
		}
		try {
			gameScreen = new GameScreen(this);
			loadAssets();
		} catch (Exception error) {
		}
	}

	/**
	 * Loads every bundled image and slices sprite sheets into frames, allocates the object pools,
	 * prepares the MIDI player and then calls resetGame. Everything sits in one try, so the first
	 * exception skips all later loads and leaves those fields null.
	 */
	private void loadAssets() {
		try {
			fontStrip = SellaNorCanvas.loadImage("font_strip.png");
			backImages = new Image[2];
			backImages[0] = SellaNorCanvas.loadImage("backde.png");
			backImages[1] = SellaNorCanvas.loadImage("back.png");
			continueImages = new Image[2];
			continueImages[0] = SellaNorCanvas.loadImage("contde.png");
			continueImages[1] = SellaNorCanvas.loadImage("continue.png");
			exitImages = new Image[2];
			exitImages[0] = SellaNorCanvas.loadImage("exitde.png");
			exitImages[1] = SellaNorCanvas.loadImage("exit.png");
			helpImages = new Image[2];
			helpImages[0] = SellaNorCanvas.loadImage("helpde.png");
			helpImages[1] = SellaNorCanvas.loadImage("help.png");
			homeImages = new Image[2];
			homeImages[0] = SellaNorCanvas.loadImage("homede.png");
			homeImages[1] = SellaNorCanvas.loadImage("home.png");
			optionsImages = new Image[2];
			optionsImages[0] = SellaNorCanvas.loadImage("optionsde.png");
			optionsImages[1] = SellaNorCanvas.loadImage("options.png");
			runImages = new Image[2];
			runImages[0] = SellaNorCanvas.loadImage("runde.png");
			runImages[1] = SellaNorCanvas.loadImage("run.png");
			pauseImages = new Image[2];
			pauseImages[0] = SellaNorCanvas.loadImage("pause0.png");
			pauseImages[1] = SellaNorCanvas.loadImage("pause1.png");
			newScoreImages = new Image[2];
			newScoreImages[0] = SellaNorCanvas.loadImage("newscore0.png");
			newScoreImages[1] = SellaNorCanvas.loadImage("newscore1.png");
			soundImages = new Image[4];
			soundImages[0] = SellaNorCanvas.loadImage("soundonse.png");
			soundImages[1] = SellaNorCanvas.loadImage("soundonde.png");
			soundImages[2] = SellaNorCanvas.loadImage("soundoffse.png");
			soundImages[3] = SellaNorCanvas.loadImage("soundoffde.png");
			aboutImages = new Image[2];
			aboutImages[0] = SellaNorCanvas.loadImage("aboutde.png");
			aboutImages[1] = SellaNorCanvas.loadImage("aboutsel.png");
			gameOverImage = SellaNorCanvas.loadImage("game_over.jpg");
			pauseOverlay = SellaNorCanvas.loadImage("game-pouse.png");
			panelImage = SellaNorCanvas.loadImage("box1.png");
			uiBackground = SellaNorCanvas.loadImage("uibg.jpg");
			helpImage = SellaNorCanvas.loadImage("help.jpg");
			manoImage = SellaNorCanvas.loadImage("mano.png");
			aboutUsImage = SellaNorCanvas.loadImage("aboutus.png");
			backgroundImage = SellaNorCanvas.loadImage("bg320.jpg");
			SellaNorCanvas.loadImage("black.png");
			brickImages = new Image[5];
			brickImages[0] = SellaNorCanvas.loadImage("brick1.png");
			brickImages[1] = SellaNorCanvas.loadImage("brick2.png");
			brickImages[2] = SellaNorCanvas.loadImage("brick3.png");
			brickImages[3] = SellaNorCanvas.loadImage("brick4.png");
			brickImages[4] = SellaNorCanvas.loadImage("brickwall.png");
			waterDropImage = SellaNorCanvas.loadImage("waterdrop.png");
			scoreImage = SellaNorCanvas.loadImage("score.png");
			scoreLabelImage = SellaNorCanvas.loadImage("scoredraw.png");
			helicopterImages = new Image[2];
			Image heliImage = loadImage("heli.png");
			// Heli sheet is two frames side by side; each frame is half the sheet's width and its
			// full height.
			helicopterImages[0] = Image.createImage(heliImage, 0, 0, heliImage
					.getWidth() / 2, heliImage.getHeight(), Sprite.TRANS_NONE);
			helicopterImages[1] = Image.createImage(heliImage, heliImage
					.getWidth() / 2, 0, heliImage.getWidth() / 2, heliImage
					.getHeight(), Sprite.TRANS_NONE);
			policeImages = new Image[3];
			Image policeImage = SellaNorCanvas.loadImage("police.png");
			// Three equal frames across the sheet; with a 150-pixel sheet they start at x 0, 50
			// and 100.
			policeImages[0] = Image.createImage(policeImage, 0 * policeImage
					.getWidth()
					/ 3, 0, policeImage.getWidth() / 3, policeImage.getHeight(),
					Sprite.TRANS_NONE);
			policeImages[1] = Image.createImage(policeImage, 1 * policeImage
					.getWidth()
					/ 3, 0, policeImage.getWidth() / 3, policeImage.getHeight(),
					Sprite.TRANS_NONE);
			policeImages[2] = Image.createImage(policeImage, 2 * policeImage
					.getWidth()
					/ 3, 0, policeImage.getWidth() / 3, policeImage.getHeight(),
					Sprite.TRANS_NONE);
			skyImages = new Image[3];
			// Unlike loadImage, this throws if the resource is missing, which aborts the rest of
			// loadAssets.
			skyImages[0] = Image.createImage("/sky0.jpg");
			// Slots 1 and 2 hold copies of the one sky image, so clouds can use index % 3 without
			// extra files.
			skyImages[1] = Image.createImage(skyImages[0]);
			skyImages[2] = Image.createImage(skyImages[0]);
			boxImage = SellaNorCanvas.loadImage("box.png");
			iconImages = new Image[5];
			for (int index = 0; index < iconImages.length; index++) {
				iconImages[index] = SellaNorCanvas.loadImage("g" + index + ".png");
			}
			 rocket = new Drop();
			 flash = new Drop();
			 drops = new Drop[20];
			for (int index = 0; index < drops.length; index++) {
				 drops[index] = new Drop();
			}
			 particles = new Drop[100];

			for (int index = 0; index < particles.length; index++) {
				 particles[index] = new Drop();
			}
			 coin = new Drop();
			 debris = new Drop[30];

			for (int index = 0; index < debris.length; index++) {
				 debris[index] = new Drop();
			}
			 bushes = new Stone[6];
			 clouds = new Stone[6];

			// Bushes and clouds share this loop, so the two arrays must be the same length.
			for (int index = 0; index < clouds.length; index++) {
				 bushes[index] = new Stone();
				 clouds[index] = new Stone();
			}
			 stoneImages = new Image[12];

			 stoneImages[0] = Image.createImage("/stone1.png");
			 stoneImages[1] = Image.createImage("/stone2.png");
			 stoneImages[2] = Image.createImage("/stone3.png");
			 stoneImages[3] = Image.createImage("/stone4.png");
			 stoneImages[4] = Image.createImage("/stone5.png");
			 stoneImages[5] = Image.createImage("/stone6.png");
			 stoneImages[6] = Image.createImage("/stone7.png");
			 stoneImages[7] = Image.createImage("/stone8.png");
			 // Slots 8 to 11 are copies of stones 6 and 8, so index % 12 always finds an image;
			 // with 8 stones only slots 0 to 7 are used by resetGame.
			 stoneImages[8] = Image.createImage(stoneImages[5]);
			 stoneImages[9] = Image.createImage(stoneImages[7]);
			 stoneImages[10] = Image.createImage(stoneImages[9]);
			 stoneImages[11] = Image.createImage(stoneImages[10]);
			 hero = new Hero();

			 stones = new Stone[8];

			for (int index = 0; index < stones.length; index++) {
				 stones[index] = new Stone();
			}
			loadCharacterImages();
			loadBirdImages();
			try {
				musicPlayer = Manager.createPlayer(getClass()
						.getResourceAsStream("/gogo.mid"), "audio/midi");
			} catch (Exception e) {
				System.out.println("sound ~~~~~~~~~" + e);
			}
			 // Places all pooled objects and resets speeds once assets exist, so the first game
			 // starts from a known layout.
			 resetGame();
		} catch (Exception e) {
			System.out.println("__hhhh______" + e);
		}
	}

	/**
	 * Puts every play object back at its starting place and resets speed, gravity and score. It
	 * runs at load time and again whenever play restarts. It needs stoneImages, skyImages and
	 * gameScreen to be loaded, and it reads the record store to pick spawnDelay.
	 */
	final void resetGame() {
		 ticks = 0;
		 spawnDelay = 50;
		 gameScreen.gameOver = false;
		if (getHighScore() == 0) {
			 spawnDelay = 40;
		}
		// Stones sit edge to edge from the left. x is index times the image width as a fraction of
		// 320, and y centres the image on the bottom edge: a 60-pixel-high stone gives (480 - 30)
		// / 480 = 0.9375.
		for (int index = 0; index < stones.length; index++) {
			 stones[index].imageIndex = index
					% stoneImages.length;
			float x = index
					* (stoneImages[ stones[index].imageIndex]
							.getWidth() / screenWidth);
			float y = (screenHeight - stoneImages[ stones[index].imageIndex]
					.getHeight() / 2)
					/ screenHeight;
			 stones[index].set(x, y,
					stones[index].imageIndex);
		}
		for (int index = 0; index < clouds.length; index++) {
			 clouds[index].set(index
					* (skyImages[0].getWidth() / screenWidth),
					0, index % 3);
		}
		// Drops and particles are parked at -100, off screen, until play reuses them.
		for (int index = 0; index < drops.length; index++) {
			 drops[index].set(-100, -100,
					0, 0, index, 0);
		}
		for (int index = 0; index < particles.length; index++) {
			 particles[index].set(-100, -100,
					0, 0, 0, 0);
		}

		 rocket.set(-2, 0.1f, 0.1f, 0, 0,
				0);
		 flash.set(-2, -2, 0, 0.01f, 0,
				0);
		 coin.set(-2, 0.5f, 0.01f, 0, 0, 50);
		for (int index = 0; index < debris.length; index++) {
			 debris[index].set(-2, -2, 0,
					0.01f, 0, 0);
		}
		 hero.set(0.1f, 0.2f, 0);
		 scrollSpeed = 0.03f;
		 // Negative, because y grows downward; keyPressed copies this into hero.velocityY when a
		 // jump starts.
		 jumpSpeed = -0.08f;
		 gravity = 0.01f;
		 score = 0;
	}

	/**
	 * Completes a touch; 2 tells each handler this is a release, matched against the 0 passed on
	 * press and the 1 passed on drag. On the ad screen the centred ad and the download button open
	 * the store, and the bottom-right button skips to the menu or quits.
	 */
	public final void pointerReleased(int x, int y) {
		if (state == CHOICE_STATE || state == EXIT_STATE) {
			if (isInside(x, y, canvasWidth / 2
					- adFallbackImage.getWidth() / 2, canvasHeight / 2
					- adFallbackImage.getHeight() / 2, adFallbackImage
					.getWidth(), adFallbackImage.getHeight())) {
				openStore();
			}
			if (isInside(x, y, 0, canvasHeight
					- downloadAdImage.getHeight(), downloadAdImage
					.getWidth(), downloadAdImage.getHeight())) {
				openStore();
			}
			if (isInside(x, y, canvasWidth
					- skipAdImage.getWidth(), canvasHeight
					- skipAdImage.getHeight(), skipAdImage.getWidth(),
					skipAdImage.getHeight())) {
				// The two checks are exclusive in effect: after CHOICE_STATE becomes MENU_STATE,
				// the EXIT_STATE test below fails.
				if (state == CHOICE_STATE) {
					state = MENU_STATE;
				}
				if (state == EXIT_STATE) {
					midlet.notifyDestroyed();
					return;
				}
			}
		} else if (state == MENU_STATE) {
			handleMainMenuTouch(2, x, y);
		}

		else if (state == OPTIONS_STATE) {
			handleOptionsTouch(2, x, y);
		}

		else if (state == HELP_STATE) {
			handleHelpTouch(2, x, y);
		}

		else if (state == GAME_OVER_STATE) {
			handleGameOverTouch(2, x, y);
		} else if (state == ABOUT_STATE) {
			handleAboutTouch(2, x, y);
		} else if (state == GAME_STATE) {
			handlePauseTouch(2, x, y);
		} else if (state == GAME_READY_STATE) {
			gameScreen.handleTouch(2, x, y);
		}
	}

	/**
	 * Only gameplay uses drags; menu screens act on press and release alone.
	 */
	protected final void pointerDragged(int x, int y) {
		if (state == GAME_READY_STATE) {
			gameScreen.handleTouch(1, x, y);
		}
	}

	/**
	 * Press phase: handlers mark which button is under the finger; the matching release decides
	 * whether it fires.
	 */
	public final void pointerPressed(int x, int y) {
		if (state == MENU_STATE) {
			handleMainMenuTouch(0, x, y);
		}

		else if (state == OPTIONS_STATE) {
			handleOptionsTouch(0, x, y);
		}

		else if (state == HELP_STATE) {
			handleHelpTouch(0, x, y);
		}

		else if (state == GAME_OVER_STATE) {
			handleGameOverTouch(0, x, y);
		} else if (state == ABOUT_STATE) {
			handleAboutTouch(0, x, y);
		} else if (state == GAME_STATE) {
			handlePauseTouch(0, x, y);
		} else if (state == GAME_READY_STATE) {
			gameScreen.handleTouch(0, x, y);
		}
	}

	protected final void keyReleased(int keyCode) {
		getGameAction(keyCode);
	}

	/**
	 * Re-tests the back button on every call, so a release acts only if the finger is still on it;
	 * the button is drawn at the bottom-right corner, using the pause image's size for its offset.
	 */
	private boolean handleAboutTouch(int TouchCondition, int x, int y) {
		selection = 0;
		// Hit test by centre and half size: the back button's centre is its draw point, since
		// paint uses VCENTER | HCENTER.
		if (overlaps((int) (screenWidth
				- pauseImages[selection % 2].getWidth()) + 5,
				(int) (screenHeight - pauseImages[selection % 2]
						.getHeight()), backImages[0].getWidth() / 2,
				backImages[0].getHeight() / 2, x, y, 5)) {
			selection = 1;
		}
		if (TouchCondition == 2) {
			switch (selection) {
			case 1:
				state = MENU_STATE;
				selection = 3;
			}
		}
		return true;
	}

	/**
	 * Routes a key to the current screen. During play it handles jumping and pausing; on menu
	 * screens UP and DOWN move selection with wraparound, and FIRE acts on it. The right soft key
	 * backs out, and on the ad screen the soft keys open the store or skip.
	 */
	protected final void keyPressed(int keyCode) {
		int KeyValue = keyCode;
		getGameAction(keyCode);
		if (state == GAME_READY_STATE) {
			// During play, game actions come from gameScreen, not from this canvas.
			int keyState = gameScreen.getGameAction(KeyValue);
			// key code 103 ('g') also counts as a jump
			if (KeyValue == 103) {
				keyState = Canvas.KEY_NUM5;
			}
			if (keyState == Canvas.FIRE || keyState == Canvas.UP
					|| keyState == Canvas.KEY_NUM5) {
				// A jump is only allowed when the hero is on the ground and health is not
				// negative.
				if (!hero.inAir && hero.health >= 0) {
					// Before the jump, stones are snapped to the bottom edge: y is 1 minus half
					// the image height as a fraction, so a 60-pixel stone gets 1 - 0.0625 =
					// 0.9375.
					for (int index = 0; index < stones.length; index++) {
						stones[index].y = 1.0f - stoneImages[stones[index].imageIndex]
								.getHeight() / screenHeight / 2.0f;
					}
					// Shifts each stone left by one step and, where a stone overlaps the hero
					// (hero radius is half a character frame's height), resets the hero's frame
					// and vertical speed.
					for (int index = 0; index < stones.length; index++) {
						stones[index].x = stones[index].x - scrollSpeed;
						if (GameScreen.overlaps(stones[index].x, stones[index].y,
								stoneImages[stones[index].imageIndex].getWidth()
										/ screenWidth / 2.0f,
								stoneImages[stones[index].imageIndex].getHeight()
										/ screenHeight / 2.0f, hero.x, hero.y,
								characterImages[0].getHeight() / screenHeight / 2.0f)) {
							hero.set(hero.x, hero.y, 0);
							hero.velocityY = 0;
							hero.inAir = false;
						}
					}
					// The jump is then always applied: upward speed from jumpSpeed, a 0.05 lift so
					// the hero is clear of the ground test, and gameScreen's jump timer restarted.
					hero.inAir = true;
					hero.velocityY = jumpSpeed;
					hero.y = hero.y - 0.05f;
					gameScreen.jumpTimer = 0;
					gameScreen.jumping = true;
				}
				selection = 0;
			}
			// Right soft key opens the pause panel with Continue highlighted.
			if (KeyValue == KEY_SOFT2) {
				state = GAME_STATE;
				selection = 1;
			}
		} else if (state == MENU_STATE) {
			// Main menu items top to bottom are 1 exit, 2 about, 3 run, 4 options; UP from 1 wraps
			// to 4 and DOWN from 4 wraps to 1.
			int keyState = getGameAction(KeyValue);

			switch (keyState) {

			case Canvas.FIRE:
				switch (selection) {
				case 1:
					state = EXIT_STATE;
					break;
				case 2:
					state = ABOUT_STATE;
					selection = 0;
					break;

				// Starting a run builds a fresh GameScreen each time; if the constructor throws
				// IOException, state stays on the menu.
				case 3:
					try {
						selection = 0;
						gameScreen = new GameScreen(this);
						state = GAME_READY_STATE;
						gameScreen.start();
						break;
					} catch (IOException e) {
					}
					break;
				case 4:
					selection = 1;
					state = OPTIONS_STATE;
					break;
				}

				break;
			case Canvas.UP:
				if (selection != 1)
					selection--;
				else
					selection = 4;
				break;
			case Canvas.DOWN:
				if (selection != 4)
					selection++;
				else
					selection = 1;
				break;
			}

		}

		else if (state == OPTIONS_STATE) {
			// UP and DOWN only cycle between 1 (sound) and 2 (help); FIRE also handles 3 (back),
			// which is set by touch.
			int keyState = getGameAction(KeyValue);
			switch (keyState) {

			case Canvas.FIRE:

				switch (selection) {

				case 1:
					selection = 1;
					if (soundOn) {
						soundOn = false;
					} else {
						soundOn = true;
					}
					break;

				case 2:
					selection = 0;
					state = SellaNorCanvas.HELP_STATE;
					break;

				case 3:
					selection = 1;
					state = SellaNorCanvas.MENU_STATE;
					break;
				}
				break;

			case Canvas.UP:
				if (selection != 1) {
					selection--;
				} else {
					selection = 2;
				}
				break;

			case Canvas.DOWN:
				if (selection != 2) {
					selection++;
				} else {
					selection = 1;
				}
				break;

			}

			if (KeyValue == KEY_SOFT2) {
				state = SellaNorCanvas.MENU_STATE;
				selection = 3;

			}
		}

		else if (state == HELP_STATE) {
			// FIRE or the right soft key returns to options; only the soft key also sets selection
			// back to sound.
			int keyState = getGameAction(KeyValue);
			switch (keyState) {
			case Canvas.FIRE:
				state = SellaNorCanvas.OPTIONS_STATE;
				break;
			default:
				break;

			}

			if (KeyValue == KEY_SOFT2) {
				state = SellaNorCanvas.OPTIONS_STATE;
				selection = 1;
			}
		}

		else if (state == GAME_OVER_STATE) {
			// UP and DOWN both select 1, so FIRE restarts the run; selection 2 (menu) comes from
			// touch. A restart reuses the existing GameScreen.
			int keyState = getGameAction(KeyValue);
			switch (keyState) {
			case Canvas.FIRE:
				switch (selection) {

				case 1:
					gameScreen.start();
					state = GAME_READY_STATE;
					break;

				case 2:
					state = MENU_STATE;
					selection = 3;
					break;
				}
				break;
			case Canvas.UP:
				selection = 1;
				break;
			case Canvas.DOWN:
				selection = 1;
				break;
			}

			if (KeyValue == KEY_SOFT2) {
				state = MENU_STATE;
				selection = 3;
			}
		} else if (state == ABOUT_STATE) {
			int keyState = getGameAction(KeyValue);
			switch (keyState) {
			case Canvas.FIRE:
				state = MENU_STATE;
				selection = 3;
				break;
			default:
				break;
			}

			if (KeyValue == KEY_SOFT2) {
				state = MENU_STATE;
				selection = 3;
			}

		} else if (state == GAME_STATE) {
			// Pause panel items are 1 continue, 2 home, 3 sound, wrapping at both ends; 4 (back)
			// is set only by touch.
			int keyState = getGameAction(KeyValue);
			switch (keyState) {

			case Canvas.FIRE:
				switch (selection) {
				case 1:
					state = GAME_READY_STATE;
					selection = 0;
					break;
				case 2:
					state = MENU_STATE;
					selection = 3;
					break;
				case 3:
					soundOn = !soundOn;
					selection = 3;
					break;
				}
				break;

			case Canvas.UP:
				if (selection != 1) {
					selection--;
				} else {
					selection = 3;
				}
				break;
			case Canvas.DOWN:
				if (selection != 3) {
					selection++;
				} else {
					selection = 1;
				}
				break;
			}

			if (KeyValue == KEY_SOFT2) {
				state = MENU_STATE;
				selection = 3;

			}
			// Star toggles sound while paused, whatever item is highlighted.
			if (KeyValue == KEY_STAR) {
				if (soundOn)
					soundOn = false;
				else
					soundOn = true;
			}
		} else if (state == CHOICE_STATE || state == EXIT_STATE) {
			// Left soft key opens the store; right soft key skips the ad or, on the exit ad, ends
			// the MIDlet.
			if (KeyValue == KEY_SOFT1) {
				openStore();
			}
			if (KeyValue == KEY_SOFT2) {
				switch (state) {
				case 15:
					state = MENU_STATE;
					break;
				case 16:
					midlet.notifyDestroyed();
					break;
				}

			}

		}
	}

	/**
	 * Draws number with an 11-cell font strip, where digit d comes from cell d, each glyph placed
	 * one cell right of the last. With a 220-pixel strip the cells are 20 pixels, so 305 takes x
	 * 60, 0 and 100 from the strip and draws at x, x+20 and x+40.
	 */
	final void drawNumber(Graphics graphics, int number, int x, int y) {
		String numberDisplay = "" + number;
		int location = 0;
		for (int i = 0; i < numberDisplay.length(); ++i) {
			char character = numberDisplay.charAt(i);
			int charX = character - 48;
			graphics.drawRegion(fontStrip, charX * fontStrip.getWidth() / 11,
					0, fontStrip.getWidth() / 11, fontStrip.getHeight(),
					Sprite.TRANS_NONE, x + location * fontStrip.getWidth() / 11,
					y, 0);
			location += 1;
		}
	}

	/**
	 * Clears to black, then draws the screen for the current state. Button positions here must
	 * match the hit tests in the touch handlers. The highlighted image for selection is drawn over
	 * the plain one. The splash branch also counts frames and moves to the ad screen.
	 */
	public final void paint(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, getWidth(), getHeight());
		// Pause panel: Continue, Home and Sound are stacked under the panel top, 10, 30 and 50
		// pixels down plus one, two and three button heights.
		if (state == GAME_STATE) {
			g.drawImage(uiBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(pauseOverlay, (int) screenWidth / 2
					- pauseOverlay.getWidth() / 2, 5, Graphics.TOP | Graphics.LEFT);
			g.drawImage(panelImage, (int) (screenWidth / 2 - panelImage
					.getWidth() / 2), (int) screenHeight / 2
					- panelImage.getHeight() / 2 + 10, Graphics.TOP | Graphics.LEFT);
			g.drawImage(continueImages[0], (int) (screenWidth / 2),
					(int) screenHeight / 2 - panelImage.getHeight() / 2 + 10
							+ continueImages[0].getHeight(),
					Graphics.VCENTER | Graphics.HCENTER);
			g.drawImage(homeImages[0], (int) (screenWidth / 2),
					(int) screenHeight / 2 - panelImage.getHeight() / 2 + 30
							+ 2 * continueImages[0].getHeight(),
					Graphics.VCENTER | Graphics.HCENTER);
			if (soundOn)
				g.drawImage(soundImages[0], (int) (screenWidth / 2) + 1,
						(int) screenHeight / 2 - panelImage.getHeight() / 2 + 50
								+ 3 * continueImages[0].getHeight(),
						Graphics.VCENTER | Graphics.HCENTER);
			else
				g.drawImage(soundImages[2], (int) (screenWidth / 2) + 1,
						(int) screenHeight / 2 - panelImage.getHeight() / 2 + 50
								+ 3 * continueImages[0].getHeight(),
						Graphics.VCENTER | Graphics.HCENTER);
			g.drawImage(backImages[0], (int) (screenWidth
					- pauseImages[0].getWidth()) + 5, (int) (screenHeight - pauseImages[0]
					.getHeight()), Graphics.VCENTER | Graphics.HCENTER);
			switch (selection) {
			case 1:
				g.drawImage(continueImages[1], (int) (screenWidth / 2),
						(int) screenHeight / 2 - panelImage.getHeight() / 2 + 10
								+ continueImages[0].getHeight(),
						Graphics.VCENTER | Graphics.HCENTER);
				break;
			case 2:
				g.drawImage(homeImages[1], (int) (screenWidth / 2),
						(int) screenHeight / 2 - panelImage.getHeight() / 2 + 30
								+ 2 * continueImages[0].getHeight(),
						Graphics.VCENTER | Graphics.HCENTER);
				break;
			case 3:
				if (soundOn)
					g.drawImage(soundImages[1], (int) (screenWidth / 2) + 1,
							(int) screenHeight / 2 - panelImage.getHeight() / 2 + 50
									+ 3 * continueImages[0].getHeight(),
							Graphics.VCENTER | Graphics.HCENTER);
				else
					g.drawImage(soundImages[3], (int) (screenWidth / 2) + 1,
							(int) screenHeight / 2 - panelImage.getHeight() / 2 + 50
									+ 3 * continueImages[0].getHeight(),
							Graphics.VCENTER | Graphics.HCENTER);
				break;
			case 4:
				g.drawImage(backImages[1], (int) (screenWidth
						- pauseImages[selection % 2].getWidth()) + 5,
						(int) (screenHeight - pauseImages[selection % 2].getHeight()),
						Graphics.VCENTER | Graphics.HCENTER);
				break;
			default:
				break;
			}
		} else if (state == OPTIONS_STATE) {
			g.drawImage(uiBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

			g.drawImage(panelImage, (int) (screenWidth / 2 - panelImage
					.getWidth() / 2), 60, Graphics.TOP | Graphics.LEFT);
			g.drawImage(scoreImage, (int) (screenWidth / 2 - scoreImage
					.getWidth() / 2), 80, Graphics.TOP | Graphics.LEFT);
			g.drawImage(scoreLabelImage, (int) (screenWidth / 2 - scoreImage
					.getWidth() / 2), 130, Graphics.TOP | Graphics.LEFT);
			g.drawImage(helpImages[0], (int) (screenWidth / 2), 285, Graphics.VCENTER
					| Graphics.HCENTER);
			g.drawImage(backImages[0], (int) (screenWidth
					- pauseImages[0].getWidth()) + 5, (int) (screenHeight - pauseImages[0]
					.getHeight()), Graphics.VCENTER | Graphics.HCENTER);
			if (soundOn)
				g.drawImage(soundImages[0], (int) (screenWidth / 2), 210,
						Graphics.VCENTER | Graphics.HCENTER);
			else
				g.drawImage(soundImages[2], (int) (screenWidth / 2), 210,
						Graphics.VCENTER | Graphics.HCENTER);
			switch (selection) {
			case 1:
				if (soundOn)
					g.drawImage(soundImages[1], (int) (screenWidth / 2), 210,
							Graphics.VCENTER | Graphics.HCENTER);
				else
					g.drawImage(soundImages[3], (int) (screenWidth / 2), 210,
							Graphics.VCENTER | Graphics.HCENTER);
				break;
			case 2:
				g.drawImage(helpImages[1], (int) (screenWidth / 2), 285,
						Graphics.VCENTER | Graphics.HCENTER);
				break;
			case 3:
				g.drawImage(backImages[1], (int) (screenWidth
						- pauseImages[0].getWidth()) + 5, 
						(int) (screenHeight - pauseImages[0].getHeight()),
						Graphics.VCENTER | Graphics.HCENTER);
				break;
			default:
				break;
			}
			// Centres the high score: the offset is the digit count times strip width / 20, about
			// half a cell per digit.
			String stringHighSc = "" + getHighScore();
			float stringHighScX = stringHighSc.length()
					* (fontStrip.getWidth() / 20);
			drawNumber(g, getHighScore(), (int) (screenWidth / 2 - stringHighScX), 134);	
		}

		else if (state == HELP_STATE) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, (int) screenWidth, (int) screenHeight);
			g.drawImage(helpImage, (int) (screenWidth / 2) - 120,
					(int) (screenHeight / 2) - 200, Graphics.TOP
							| Graphics.LEFT);
			g.drawImage(backImages[selection % 2], (int) (screenWidth
					- pauseImages[selection % 2].getWidth()) + 5,
					(int) (screenHeight - pauseImages[selection % 2]
							.getHeight()), Graphics.VCENTER | Graphics.HCENTER);
		}

		else if (state == MENU_STATE) {

			// Menu buttons are centred near the right edge, spaced by multiples of the exit
			// button's height plus 100, 110 or 120.
			g.drawImage(uiBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			g
					.drawImage(exitImages[0], (int) (screenWidth
							- exitImages[0].getWidth() + 30), (int) (exitImages[0]
							.getHeight()), Graphics.VCENTER | Graphics.HCENTER);
			g.drawImage(aboutImages[0],
					(int) (screenWidth - aboutImages[0].getWidth() + 30),
					((int) (exitImages[0].getHeight()) * 2 + 100),
					Graphics.VCENTER | Graphics.HCENTER);
			g.drawImage(runImages[0],
					(int) (screenWidth - runImages[0].getWidth() + 30),
					((int) (exitImages[0].getHeight()) * 3 + 110),
					Graphics.VCENTER | Graphics.HCENTER);

			g.drawImage(optionsImages[0],
					(int) (screenWidth - optionsImages[0].getWidth() + 35),
					((int) (exitImages[0].getHeight()) * 4 + 120),
					Graphics.VCENTER | Graphics.HCENTER);

			switch (selection) {
			case 1:
				g.drawImage(exitImages[1],
						(int) (screenWidth - exitImages[0].getWidth() + 30),
						(int) (exitImages[0].getHeight()),
						Graphics.VCENTER | Graphics.HCENTER);
				break;
			case 2:
				g
						.drawImage(aboutImages[1], (int) (screenWidth
								- aboutImages[0].getWidth() + 30),
								((int) (exitImages[0].getHeight()) * 2 + 100),
								Graphics.VCENTER | Graphics.HCENTER);
				break;
			case 3:
				g
						.drawImage(runImages[1], (int) (screenWidth
								- runImages[0].getWidth() + 30),
								((int) (exitImages[0].getHeight()) * 3 + 110),
								Graphics.VCENTER | Graphics.HCENTER);
				break;
			case 4:
				g
						.drawImage(optionsImages[1], (int) (screenWidth
								- optionsImages[0].getWidth() + 35),
								((int) (exitImages[0].getHeight()) * 4 + 120),
								Graphics.VCENTER | Graphics.HCENTER);
				break;
			default:
				break;
			}
		} else if (state == GAME_OVER_STATE) {

			g.drawImage(uiBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			g
					.drawImage(gameOverImage, (int) (screenWidth / 2 - gameOverImage
							.getWidth() / 2), 5, Graphics.TOP | Graphics.LEFT);
			g.drawImage(panelImage, (int) (screenWidth / 2 - panelImage
					.getWidth() / 2),  (int) (screenHeight / 2 - panelImage
					.getHeight() / 2 + 10), Graphics.TOP | Graphics.LEFT);
			g.drawImage(scoreImage, (int) (screenWidth / 2 - scoreImage
					.getWidth() / 2),  (int) (screenHeight / 2 - panelImage
					.getHeight() / 2) + scoreImage.getHeight(),
					Graphics.TOP | Graphics.LEFT);
			g.drawImage(scoreLabelImage, (int) (screenWidth / 2 - scoreImage
					.getWidth() / 2),  (int) (screenHeight / 2 - panelImage
					.getHeight() / 2) + 10 + 2 * scoreImage.getHeight(),
					Graphics.TOP | Graphics.LEFT);
			g
					.drawImage(backImages[0],  (int) (screenWidth
							- pauseImages[selection % 2].getWidth()) + 5,  (int) (screenHeight - pauseImages[selection
							% 2].getHeight()), Graphics.VCENTER
							| Graphics.HCENTER);
			g.drawImage(runImages[0],
					((int) screenWidth / 2 + runImages[0].getWidth() / 2 - 45),
					 (int) (screenHeight / 2 - panelImage.getHeight() / 2) + 4 * scoreImage.getHeight() + 2,
					Graphics.VCENTER | Graphics.HCENTER);

			switch (selection) {
			case 1:
				g
						.drawImage(runImages[1],
								((int) screenWidth / 2 + runImages[0].getWidth() / 2 - 45),
								 (int) (screenHeight / 2 - panelImage.getHeight() / 2) + 4 * scoreImage.getHeight() + 2,
								Graphics.VCENTER | Graphics.HCENTER);
				break;
			case 2:
				g.drawImage(backImages[1],  (int) (screenWidth
						- pauseImages[selection % 2].getWidth()) + 5,  (int) (screenHeight - pauseImages[selection
						% 2].getHeight()), Graphics.VCENTER
						| Graphics.HCENTER);
				break;
			}
			// Score is centred on the panel with the same half-width estimate used for the high
			// score.
			String stringSc = "" + score;
			float stringScX = stringSc.length() * (fontStrip.getWidth() / 20);
			drawNumber(g, score, (int) (screenWidth / 2 - stringScX),
					(int) (screenHeight / 2 - panelImage.getHeight() / 2)
							+ 2 * scoreImage.getHeight() + 15);
						} else if (state == ABOUT_STATE) {
			g.setColor(255, 0, 255);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(uiBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(backImages[0],  (int) (screenWidth
					- pauseImages[0].getWidth()) + 5,  (int) (screenHeight - pauseImages[0]
					.getHeight()), Graphics.VCENTER | Graphics.HCENTER);
			g.drawImage(aboutUsImage, (int) (screenWidth / 2)
					,  (int) (screenHeight / 2), Graphics.VCENTER
					| Graphics.HCENTER);

			switch (selection) {
			case 1:
				g
						.drawImage(backImages[1],  (int) (screenWidth
								- pauseImages[1].getWidth()) + 5,  (int) (screenHeight
								- pauseImages[1].getHeight()), Graphics.VCENTER
								| Graphics.HCENTER);
				break;
			default:
				break;
			}
		} else if (state == GAME_READY_STATE) {
			gameScreen.paint(g);
		} else if (state == CHOICE_STATE || state == EXIT_STATE) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, canvasWidth, canvasHeight);
			if (adImage != null)
				drawCentered(g, adImage, canvasWidth / 2, canvasHeight / 2);
			else
				drawCentered(g, adFallbackImage, canvasWidth / 2,
						canvasHeight / 2);
			drawTopLeft(g, downloadAdImage, 0, canvasHeight
					- downloadAdImage.getHeight());
			if (state == CHOICE_STATE) {
				drawTopLeft(g, skipAdImage, canvasWidth
						- skipAdImage.getWidth(), canvasHeight
						- skipAdImage.getHeight());
			}
			if (state == EXIT_STATE) {
				drawTopLeft(g, exitAdImage, canvasWidth
						- skipAdImage.getWidth(), canvasHeight
						- skipAdImage.getHeight());
			}
		} else if (state == 0) {
			// Splash lasts until this counter passes 15, about 16 paints of the 50 ms loop, then
			// the ad screen follows.
			introFrames++;
			g.drawImage(manoImage, (int) (screenWidth / 2),
					(int) (screenHeight / 2), Graphics.VCENTER
							| Graphics.HCENTER);

			if (introFrames > 15)
				state = CHOICE_STATE;
		}
	}

	/**
	 * Drives the canvas: every 50 ms it asks for a repaint, loops the music during play with sound
	 * on, and stops it otherwise. Every exception is swallowed so the loop never ends, including
	 * when musicPlayer could not be created.
	 */
	public final void run() {
		while (true) {
			try {
				Thread.sleep(50L);
				repaint();
				if (state == GAME_READY_STATE) {
					if (soundOn) {
						// Loop count -1 repeats the track indefinitely; the start call is repeated
						// each tick while playing.
						musicPlayer.setLoopCount(-1);
						musicPlayer.start();
					} else {
						musicPlayer.stop();
					}

				} else {
					musicPlayer.stop();
				}

			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Cuts 14 frames from the character sheet. Each starts at i times width / 14 and is a fixed 30
	 * pixels wide, so the sheet must be at least 14 * 30 = 420 pixels wide for the last frame to
	 * fit.
	 */
	private void loadCharacterImages() {
		 characterImages = new Image[14];
		Image sampleChar = loadImage("ch.png");

			for (int i = 0; i < characterImages.length; i++) {
				 characterImages[i] = Image.createImage(
						sampleChar, i * sampleChar.getWidth() / characterImages.length, 0, 30,
						sampleChar.getHeight(), Sprite.TRANS_NONE);
			}
	}

	private void loadBirdImages() {
		 birdImages = new Image[5];
		SellaNorCanvas.loadImage("b0.png");

		// Five equal frames across the bird sheet; a 200-pixel sheet gives 40-pixel frames
		// starting at 0, 40, 80, 120 and 160.
		Image spriteBird1 = SellaNorCanvas.loadImage("bird.png");
		for (int index = 0; index < birdImages.length; index++) {
			 birdImages[index] = Image.createImage(spriteBird1,
					index * (spriteBird1.getWidth() / birdImages.length), 0,
					spriteBird1.getWidth() / birdImages.length, spriteBird1
							.getHeight(), Sprite.TRANS_NONE);
		}
	}

	/**
	 * Press marks run (1) or back (2); the run test comes second, so it wins if the boxes overlap.
	 * On release, run restarts the current GameScreen and back goes to the menu, each only if the
	 * finger is still on that button; selection is cleared afterwards.
	 */
	private boolean handleGameOverTouch(int TouchCondition, int x, int y) {

		if (TouchCondition == 0) {
			selection = 0;

			if (overlaps((int) (screenWidth
					- pauseImages[selection % 2].getWidth()) + 5,
					(int) (screenHeight - pauseImages[selection % 2]
							.getHeight()), backImages[0].getWidth() / 2,
					+backImages[0].getHeight() / 2, x, y, 5)) {
				selection = 2;
			}
			if (overlaps((int) (screenWidth / 2
					+ runImages[0].getWidth() / 2 - 45), (int) (screenHeight
					/ 2 - panelImage.getHeight() / 2 + 4 * scoreImage
					.getHeight()) + 2, runImages[0].getWidth() / 2,
					runImages[0].getHeight() / 2, x, y, 5)) {
				selection = 1;
			}
		}
		if (TouchCondition == 2) {
			switch (selection) {
			case 1:
				if (overlaps((int) (screenWidth / 2
						+ runImages[0].getWidth() / 2 - 45), (int) (screenHeight
						/ 2 - panelImage.getHeight() / 2 + 4 * scoreImage
						.getHeight()) + 2, runImages[0].getWidth() / 2,
						runImages[0].getHeight() / 2, x, y, 5)) {
					gameScreen.start();
					state = GAME_READY_STATE;

				}
				break;
			case 2:
				if (overlaps((int) (screenWidth
						- pauseImages[0].getWidth()) + 5,
						(int) (screenHeight - pauseImages[0].getHeight()),
						backImages[0].getWidth() / 2, backImages[0].getHeight() / 2,
						x, y, 5)) {
					state = MENU_STATE;
				}
				break;
			case 3:
				state = MENU_STATE;
				break;
			}
			selection = 0;
		}

		return true;
	}

	/**
	 * Press marks continue (1), home (2), sound (3) or back (4), a later match overriding an
	 * earlier one. On release, the first three act only if the finger is still on the same button,
	 * back acts at once, and selection is then cleared.
	 */
	private boolean handlePauseTouch(int TouchCondition, int x, int y) {
		if (TouchCondition == 0) {
			selection = 0;
			if (overlaps((int) (screenWidth / 2), (int) (screenHeight / 2
					- panelImage.getHeight() / 2 + 10 + continueImages[0]
					.getHeight()), continueImages[0].getWidth() / 2,
					continueImages[0].getHeight() / 2, x, y, 5)) {
				selection = 1;
			}
			if (overlaps((int) (screenWidth / 2), (int) (screenHeight / 2
					- panelImage.getHeight() / 2 + 30 + 2 * continueImages[0]
					.getHeight()), homeImages[0].getWidth() / 2, homeImages[0].getHeight() / 2, x, y, 5)) {
				selection = 2;

			}
			if (overlaps((int) (screenWidth / 2), (int) (screenHeight / 2
					- panelImage.getHeight() / 2 + 50 + 3 * continueImages[0]
					.getHeight()), soundImages[0].getWidth() / 2, soundImages[0].getHeight() / 2, x, y, 5)) {
				selection = 3;

			}
			if (overlaps((int) (screenWidth
					- pauseImages[selection % 2].getWidth()) + 5,
					(int) (screenHeight - pauseImages[selection % 2]
							.getHeight()), backImages[0].getWidth() / 2, backImages[0].getHeight() / 2,
					x, y, 5)) {
				selection = 4;
			}
		}
		if (TouchCondition == 2) {
			switch (selection) {
			case 1:
				if (overlaps((int) (screenWidth / 2), (int) (screenHeight
						/ 2 - panelImage.getHeight() / 2 + 10 + continueImages[0]
						.getHeight()), continueImages[0].getWidth() / 2,
						continueImages[0].getHeight() / 2, x, y, 5)) {
					state = GAME_READY_STATE;
				}
				break;
			case 2:
				if (overlaps((int) (screenWidth / 2), (int) (screenHeight
						/ 2 - panelImage.getHeight() / 2 + 30 + 2 * continueImages[0]
						.getHeight()), homeImages[0].getWidth() / 2, homeImages[0].getHeight() / 2, x, y, 5)) {
					state = MENU_STATE;
				}
				break;
			case 3:
				if (overlaps((int) (screenWidth / 2), (int) (screenHeight
						/ 2 - panelImage.getHeight() / 2 + 50 + 3 * continueImages[0]
						.getHeight()), soundImages[0].getWidth() / 2, soundImages[0].getHeight() / 2, x, y, 5)) {
					if (soundOn)
						soundOn = false;
					else
						soundOn = true;
				}
				break;
			case 4:
				state = MENU_STATE;
				break;
			}
			selection = 0;
		}

		return true;
	}

	/**
	 * Hit boxes match the positions paint uses for the four menu buttons. A release acts only if
	 * it lands on the button marked at press: run builds a new GameScreen and starts it, the
	 * others switch state. Selection is then cleared.
	 */
	private boolean handleMainMenuTouch(int TouchCondition, int x, int y) {

		if (TouchCondition == 0) {
			selection = 0;
			if (overlaps(screenWidth - exitImages[0].getWidth() + 30,
					(exitImages[0].getHeight()), exitImages[0].getWidth() / 2,
					exitImages[0].getHeight() / 2, x, y, 5)) {
				selection = 1;

			}
			if (overlaps(screenWidth - aboutImages[0].getWidth() + 30, 100
					+ 2 * exitImages[0].getHeight(), aboutImages[0].getWidth() / 2,
					aboutImages[0].getHeight() / 2, x, y, 5)) {
				selection = 2;

			}
			if (overlaps(screenWidth - runImages[0].getWidth() + 30, 110
					+ 3 * exitImages[0].getHeight(), runImages[0].getWidth() / 2,
					runImages[0].getHeight() / 2, x, y, 5)) {
				selection = 3;

			}
			if (overlaps(screenWidth - optionsImages[0].getWidth() + 35, 120
					+ 4 * exitImages[0].getHeight(), optionsImages[0].getWidth() / 2,
					optionsImages[0].getHeight() / 2, x, y, 5)) {
				selection = 4;

			}

		}

		if (TouchCondition == 2) {
			switch (selection) {
			// exitGame.
			case 1:
				if (overlaps(screenWidth - exitImages[0].getWidth() + 30,
						(exitImages[0].getHeight()),
						exitImages[0].getWidth() / 2,
						exitImages[0].getHeight() / 2, x, y, 5)) {
					state = EXIT_STATE;

				}
				break;
			case 2:
				if (overlaps(screenWidth - aboutImages[0].getWidth() + 30, 100
						+ 2 * exitImages[0].getHeight(), aboutImages[0].getWidth() / 2,
						aboutImages[0].getHeight() / 2, x, y, 5)) {
					state = ABOUT_STATE;

				}
				break;
			case 3:
				if (overlaps(screenWidth - runImages[0].getWidth() + 30, 110
						+ 3 * exitImages[0].getHeight(), runImages[0].getWidth() / 2,
						runImages[0].getHeight() / 2, x, y, 5)) {
					try {
						gameScreen = new GameScreen(this);
						state = GAME_READY_STATE;
						gameScreen.start();

					} catch (IOException e) {
					}
				}
				break;

			case 4:
				if (overlaps(screenWidth - optionsImages[0].getWidth() + 35, 120
						+ 4 * exitImages[0].getHeight(), optionsImages[0].getWidth() / 2,
						optionsImages[0].getHeight() / 2, x, y, 5)) {
					state = OPTIONS_STATE;

				}
				break;

			}
			selection = 0;

		}

		return true;
	}

	/**
	 * Press marks back (3), help (2) or sound (1), later tests overriding earlier ones. On
	 * release, sound and help act only if the finger is still on them, back acts at once, and
	 * selection is cleared.
	 */
	private boolean handleOptionsTouch(int TouchCondition, int x, int y) {

		if (TouchCondition == 0) {
			selection = 0;
			if (overlaps((int) (screenWidth
					- pauseImages[selection % 2].getWidth()) + 5,
					(int) (screenHeight - pauseImages[selection % 2]
							.getHeight()), backImages[0].getWidth() / 2, backImages[0].getHeight() / 2,
					x, y, 5)) {
				selection = 3;

			}
			if (overlaps(screenWidth / 2, 285, helpImages[0].getWidth() / 2,
					helpImages[0].getHeight() / 2, x, y, 5)) {
				selection = 2;

			}

			if (overlaps((int) (screenWidth / 2), 210, soundImages[0].getWidth() / 2,
					soundImages[0].getHeight() / 2, x, y, 5)) {
				selection = 1;

			}

		}

		if (TouchCondition == 2) {

			switch (selection) {
			case 1:

				if (overlaps((int) (screenWidth / 2), 210, soundImages[0].getWidth() / 2,
						soundImages[0].getHeight() / 2, x, y, 5)) {
					if (soundOn)
						soundOn = false;
					else
						soundOn = true;
				}
				break;
			case 2:
				if (overlaps(screenWidth / 2, 285, helpImages[0].getWidth() / 2,
						helpImages[0].getHeight() / 2, x, y, 5)) {
					state = HELP_STATE;
				}
				break;
			case 3:
				state = MENU_STATE;
				break;

			}
			selection = 0;
		}

		return true;
	}

	/**
	 * Like the about screen, it re-tests the back button on each call; a release on it returns to
	 * options.
	 */
	private boolean handleHelpTouch(int TouchCondition, int x, int y) {
		selection = 0;
		if (overlaps((int) (screenWidth
				- pauseImages[selection % 2].getWidth()) + 5,
				(int) (screenHeight - pauseImages[selection % 2].getHeight()),
				backImages[0].getWidth() / 2, backImages[0].getHeight() / 2,
				x, y, 5)) {
			selection = 1;
		}

		if (TouchCondition == 2) {
			switch (selection) {
			case 1:
				state = OPTIONS_STATE;
			}
			selection = 0;
		}

		return true;
	}

	/**
	 * Centre-distance test: the point hits when it lies within the half sizes plus 5 on each axis.
	 * With centre (250, 40), half sizes 40 by 20 and a touch at (288, 58), the gaps are 38 <= 45
	 * and 18 <= 25, so it hits.
	 */
	private static boolean overlaps(float centreX1, float centreY1,
			float halfWidth1, float halfHeight1, float centreX2,
			float centreY2, float allowance) {

		if ((Math.abs(centreX2 - centreX1) <= (halfWidth1 + 5))
				&& (Math.abs(centreY2 - centreY1) <= (halfHeight1 + 5))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads every record in order and parses each as an integer, so the last record wins;
	 * storeRecord only appends higher scores, so that is the best. The buffer grows to fit larger
	 * records. Any failure, including a missing store or a non-numeric record, leaves the
	 * previously cached value.
	 */
	public final int getHighScore() {
		try {
			byte[] record = new byte[5];
			for (int i = 1; i <= recordStore.getNumRecords(); i++) {
				if (recordStore.getRecordSize(i) > record.length) {
					record = new byte[recordStore.getRecordSize(i)];
				}

				int size = recordStore.getRecord(i, record, 0);
				highScore = Integer.parseInt(new String(record, 0, size));
			}
		} catch (Exception error) {
		}
		return highScore;
	}

	/**
	 * Appends record as a new entry only when the current score beats the stored best; the text
	 * saved is the argument, not score, so callers must pass the score's digits for getHighScore
	 * to parse it.
	 */
	public final void storeRecord(String record) {
		if (score > getHighScore()) {
			byte[] bytes = record.getBytes();
			try {
				recordStore.addRecord(bytes, 0, bytes.length);
			} catch (Exception error) {
			}
		}
	}
}
