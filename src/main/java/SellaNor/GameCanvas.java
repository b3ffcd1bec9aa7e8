/*
 * Runs a touch-and-key mobile game canvas: splash screen, ad screen, menus, pause and game-over
 * screens, and a stored high score, with actual play handed to GameCanvas2. The static int state
 * chooses what paint, the three pointer callbacks and keyPressed do. Play state GOGO_FRAMES
 * forwards to the GameCanvas2 instance, which is built with a reference to this canvas;
 * gameKeyPressed reaches the shared package-private images, positions and tuning values through
 * game.game. The constructor opens the record store, fetches the ad, creates GameCanvas2 and loads
 * assets, then resetGame runs; from there the flow is splash (0), ad screen (15), main menu, and
 * Exit passes through ad screen 16 before the MIDlet is destroyed. run repaints every 50 ms and
 * starts or stops the MIDI player according to state and soundOn.
 */
package SellaNor;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * run loops forever and never returns, so it has to be started on its own thread; the platform
 * calls paint and the input callbacks separately.
 */
public final class GameCanvas extends Canvas implements Runnable {

    // game states
    private static final int GOGO_FRAMES = 1;
    private static final int MAIN_MENU = 2;
    private static final int OPTION_MENU = 4;
    private static final int HELP_MENU = 5;
    private static final int PAUSE_MENU = 12;
    private static final int GAMEOVER_MENU = 13;
    private static final int ABOUT_MENU = 14;

    // pointer actions passed to the touch handlers
    private static final int POINTER_PRESSED = 0;
    /**
     * Pointer actions only matter to the menu handlers: pressed and dragged move the highlight,
     * and only POINTER_RELEASED performs the highlighted entry.
     */
    private static final int POINTER_DRAGGED = 1;
    private static final int POINTER_RELEASED = 2;

    // menu entries
    private static final int MAIN_MENU_EXIT = 1;
    /**
     * Entry values are unique only within one menu; menuSelection is read as an entry of whatever
     * menu the current state shows, and 0 means nothing is highlighted.
     */
    private static final int MAIN_MENU_ABOUT = 2;
    private static final int MAIN_MENU_RUN = 3;
    private static final int MAIN_MENU_OPTION = 4;
    private static final int OPTION_MENU_SOUND = 1;
    private static final int OPTION_MENU_HELP = 2;
    private static final int OPTION_MENU_BACK = 3;
    private static final int HELP_MENU_BACK = 1;
    private static final int PAUSE_MENU_CONTINUE = 1;
    private static final int PAUSE_MENU_HOME = 2;
    private static final int PAUSE_MENU_SOUND = 3;
    private static final int PAUSE_MENU_BACK = 4;
    private static final int GAMEOVER_MENU_RESTART = 1;
    private static final int GAMEOVER_MENU_TOMAIN = 2;
    private static final int GAMEOVER_MENU_EXIT = 3;
    private static final int ABOUT_TO_MAIN = 1;

    private MIDlet midlet;
    /**
     * run reads this on every tick: music plays only while this is true and state is GOGO_FRAMES.
     * Both the options and the pause menu toggle it.
     */
    private boolean soundOn;
    /**
     * Static, so it is shared by every GameCanvas instance. Values 0, 15 and 16 have no constant:
     * 0 is the splash screen, 15 the ad screen after it (skip goes to the main menu), 16 the ad
     * screen before exit (its button destroys the MIDlet).
     */
    static int state;
    /**
     * Logical screen size in pixels. Game positions are fractions of it, so an x of 0.5 lands at
     * pixel 120 and a y of 1.0 at the bottom edge.
     */
    float screenWidth = 240f;
    float screenHeight = 320f;
    
    int debrisTimer = 50;
    /**
     * Counts paint calls while in the splash state; paint leaves the splash after more than 15 of
     * them.
     */
    private int splashTimer = 0;
     /**
      * Starts on Run so the main menu first shows with Run highlighted.
      */
     int menuSelection = MAIN_MENU_RUN;
  
    /**
     * resetGame sets this to 50, or to 40 when no high score is stored yet.
     */
    int newScoreTimer = 0;
    int gapCount = 0;

    int score = 0;

    /**
     * These initial tuning values are overwritten by resetGame, which loadAssets calls at the end:
     * scroll 0.03 screen widths, jump speed -0.08, gravity 0.01.
     */
    float scrollSpeed = 0.03f;
    float gravity = 0.001f;
    float jumpSpeed = 0.08f;
    /**
     * Play-state logic and drawing. Choosing Run from the main menu replaces it with a fresh
     * instance before restarting it.
     */
    private GameCanvas2 game;
    private Image fontStrip;
    private Image gameOverImage;
    private Image boxImage;
    private Image scoreLabel;
    private Image scoreHeader;
    /**
     * Every two-element button array holds the normal image at index 0 and the highlighted one at
     * index 1. The menu painters draw [0] and then draw [1] over it for the selected entry.
     */
    private Image[] exitImages;
    private Image[] aboutImages;
    Image[] runImages;
    private Image[] optionImages;
    private Image[] helpImages;
    private Image[] continueImages;
    private Image[] homeImages;
    private Image bgImage;
    private Image helpBgImage;
    private Image manoImage;
    private Image pauseImage;
    Image waterdropImage;
    Image crateImage;
    Image[] pauseImages;
    Image[] charFrames;
    private Image[] birdFrames;
    Image[] brickImages;
    Image[] heliFrames;
    Image[] stoneImages;
    Image[] backImages;
    Image[] policeFrames;
    Image[] gemImages;
    Image[] newScoreImages;
    /**
     * Four images: 0 sound-on normal, 1 sound-on highlighted, 2 sound-off normal, 3 sound-off
     * highlighted.
     */
    private Image[] soundImages;
    private Image frontImage;
    /**
     * Positions are in screen fractions. The player stands on stones in gameKeyPressed, and each
     * stone's frame indexes stoneImages.
     */
    Position[] stones;
    Position[] clouds;
    Position[] farClouds;
    Particle player;
    /**
     * Fixed-size pools allocated in loadAssets (20 sparks, 100 debris, 30 gems). resetGame parks
     * their members off-screen instead of dropping them.
     */
    Box[] sparks;
    Box[] debris;
    Box[] gems;
    Box helicopter;
    Box shot;
    Box crate;
    Random random = new Random();
    /**
     * Stays null if opening fails; getHighScore then swallows the resulting exception and returns
     * the cached highScore.
     */
    private RecordStore recordStore = null;
    /**
     * Cache of the last score parsed from the record store, starting at 0; getHighScore returns it
     * even when reading fails.
     */
    private int highScore;
    private Image aboutUsImage;
    public Image[] skyImages;
    public Player music;
    /**
     * Last six hex digits of the current time, appended to the ad request.
     */
    private String adSeed;
    /**
     * The first part of the ad request address built in initAds.
     */
    private String adZone ="100";
    private String adImageUrl;
    private String adLink;
    private Image adImage;
    private Image adFallbackImage;
    private String adRequestUrl;
    private Image downloadAdImage;
    private Image skipAdImage;
    private Image exitAdImage;
    /**
     * Set to a fixed 240 x 320 in initAds and used only to lay out and hit-test the ad screens.
     */
    private int canvasWidth;
    private int canvasHeight;

// Returns the pieces that follow each delimiter, up to the next delimiter or the end
private static String[] splitString(String the_string, String the_delimiter) {
    // The array gets one slot per delimiter, so text before the first delimiter is dropped. For
    // "a'b'c" with "'" the count is 2 and the result is {"b","c"}.
    String[] result = new String[ occurrenceCount(the_string, the_delimiter) ];
    String str = the_string;

    int i = 0;
    int cutIndex;

    while ( (cutIndex = str.indexOf(the_delimiter)) != -1 ) {
        int nextIndex;
        // A further delimiter exists: the piece between the two is stored, and str is cut so it
        // begins at the second delimiter, which the next pass then finds at index 0.
        if ( (nextIndex = str.indexOf(the_delimiter, cutIndex + 1)) != -1 ) {
            result[i++] = str.substring(cutIndex + the_delimiter.length(), nextIndex);
            str = str.substring(nextIndex);
        } else {
            // Last delimiter: the rest is the final piece. No delimiter starts after cutIndex, so
            // the shortened str holds no match and the loop ends.
            result[i++] = str.substring(cutIndex + the_delimiter.length());
            str = str.substring(cutIndex + 1);
        }
    }

    return result;
}

/**
 * Counts non-overlapping matches by cutting the string just past each one; "a'b'c" with "'" gives
 * 2, which sizes splitString's result.
 */
private static int occurrenceCount(String source, String query) {
    int counter = 0;
    String str = source;
    int i;

    while ( (i = str.indexOf(query)) != -1) {
        counter++;
        str = str.substring(i + query.length());
    }

    return counter;
}

 /**
  * Buffers the whole HTTP body in memory, then decodes it as an image. Failures from opening,
  * reading or decoding propagate to the caller after the finally block has closed what was opened.
  */
 private static Image loadImageFromUrl(String url) throws IOException {
        HttpConnection c = null;
        DataInputStream is = null;
        byte[] bytes;
        Image image;
        try {
            c = (HttpConnection) Connector.open(url);
            long len = c.getLength();
            is = new DataInputStream(c.openInputStream());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            long total = 0;
            int n;
            // A negative length means no Content-Length, so the read runs to end of stream;
            // otherwise it stops once total reaches the announced length or the stream ends first.
            while ((len < 0 || total < len) && (n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                total += n;
            }
            bytes = out.toByteArray();
            // createImage throws if the bytes are not a decodable image format, so a non-image
            // body also ends up as an exception.
            image = Image.createImage(bytes, 0, bytes.length);
        } finally {
            if (c != null) {
                c.close();
            }
            if (is != null) {
                is.close();
            }
        }
        return image;
    }  

    
    /**
     * Returns an HTTP body as text with each byte mapped to one char in the range 0..255, with no
     * charset decoding. A status other than 200 becomes an IOException.
     */
    private static String fetchText(String url) throws IOException {

        StringBuffer sb = new StringBuffer();
        // The connection is opened outside the try, so a failure here propagates directly, and
        // there is nothing to close.
        HttpConnection connection = (HttpConnection)Connector.open(url);
        InputStream is = null;
        try {
        is = connection.openInputStream();
        long len = connection.getLength();
        int responseCode = connection.getResponseCode();

        // The stream is already open when the status is checked; for a non-200 status the finally
        // block still closes both stream and connection.
        if( responseCode == HttpConnection.HTTP_OK )
        {
            // With a known length, at most that many bytes are read, and an early end of stream
            // stops the loop without an error.
            if( len != -1 )
            {
                // Read exactly Content-Length bytes

                for( int i = 0 ; i < len ; i++ )
                {
                    int ch;

                    if ( ( ch = is.read() ) != -1 )
                    {
                        sb.append( (char) ch );
                    }
                    else
                    {
                        break;
                    }
                }
            }
            else
            {
                // Content-Length header was not specified

                // Continue reading data until the InputStream is exhausted
                int ch;

                // Without a length, bytes are appended until read returns -1.
                while ( ( ch = is.read() ) != -1 )
                {
                    is.available();

                    sb.append( (char) ch );
                }
            }

        }
        else
        {
            throw new IOException("HTTP response code: " + responseCode);

        }
        } finally {
            if (is != null) {
                is.close();
            }
            connection.close();
        }
        
        return sb.toString();

    }
    
    
     /**
      * adImage is only set after adImageUrl was parsed, and that parse also sets adLink first, so
      * a non-null adImage means adLink is available; otherwise a fixed store page is requested.
      * Any exception from platformRequest is discarded.
      */
     private void openStoreLink() {
        try {
            if (adImage != null) {
                
                midlet.platformRequest(adLink);
            } else {
                
            midlet.platformRequest("http://store.ovi.com/content/APP_ID");
            }
        } catch (Exception e) {
        }
    }
    
      /**
       * Paths are resolved from the jar root. Any failure yields null instead of an exception; for
       * the sprite sheets sliced in loadAssets, a null then makes the slicing throw and ends
       * loadAssets early.
       */
      private static Image loadResourceImage(String filename) {
        Image image = null;
        try {
            image = Image.createImage("/" + filename);
        } catch (Exception e) {
        }
        return image;
    }
  
 
    
    /**
     * Runs synchronously in the constructor, so the network request completes or fails before the
     * canvas is first shown. The ad screens fall back to adFallbackImage when adImage stays null.
     */
    private void initAds(){
        
        canvasWidth=240;
        canvasHeight=320;
       // The time in hex is cut to its last six digits; for example "1a2b3c4d5e" becomes "3c4d5e".
       adSeed = Long.toString(System.currentTimeMillis(), 16);

        if(adSeed.length() > 6){
        	adSeed = adSeed.substring(adSeed.length() - 6);
        }

        adRequestUrl = "http://" + adZone + "&n=" + adSeed;
        
        try {
            String fetchedText = fetchText(adRequestUrl);
   
            // Splitting on single quotes turns every quoted value in the response into a separate
            // piece, so quoted addresses can be picked out by prefix.
            String[] strArr = splitString(fetchedText, "'");

            int linkCount = 0;

            // The first piece with the ad server prefix is taken as the click-through link and the
            // second as the image address; later matches are counted but ignored.
            for (int i = 0; i<strArr.length; i++) {
                if (strArr[i].startsWith("http://www.adserver.example/openx-server/www/")) {
                    if (linkCount == 0) {
                       adLink=strArr[i];
                    }

                    if (linkCount == 1) {
                       adImageUrl=strArr[i];
                    }

                    ++linkCount;
                }
            }

            // If fewer than two matches were found, adImageUrl is still null, the load fails, and
            // the catch below leaves adImage null.
            adImage = loadImageFromUrl(adImageUrl);

        } catch (Exception e) {           
        }


// State 0 is the splash screen; paint moves on from it to ad screen 15.
state= 0;
        // Overlay buttons and the fallback picture for the ad screens; paint and pointerReleased
        // use their sizes for layout and hit areas.
        downloadAdImage=loadResourceImage("downloadAD.png");
        skipAdImage = loadResourceImage("skipAD.png");
        adFallbackImage = loadResourceImage("add0.jpg");
        exitAdImage=loadResourceImage("ExitAD.png");

    }
 private static void drawImageCentered(Graphics gc, Image image, int x, int y) {
        gc.drawImage(image, x, y, Graphics.VCENTER | Graphics.HCENTER);

    }

    /**
     * Anchor 0 is treated as TOP | LEFT by MIDP Graphics.
     */
    private static void drawImageTopLeft(Graphics gc,Image image, int x, int y){
        gc.drawImage(image, x, y, 0);

    }

    /**
     * Strict comparisons leave the edges outside: for x 0 and width 100, px 1 through 99 hit,
     * while 0 and 100 miss.
     */
    private static boolean pointInRect(int pointX, int pointY, int x, int y, int width, int height) {
        if ((pointX > x && pointX < x + width)) {
            if (pointY > y && pointY < y + height) {
                return true;

            } else {
                return false;
            }

        } else {
            return false;
        }

    }
    // ===== ONE-TIME INIT =====
    public GameCanvas(MIDlet midlet) {     
        this.midlet = midlet;
        // Full-screen mode lets the game use the whole display, including the softkey area.
        this.setFullScreenMode(true);
        screenWidth = 240f;
        screenHeight = 320f;
        soundOn = true;
        splashTimer = 0;

        try {
            // Creates the "GOGO" store on first run. A failure leaves recordStore null, and the
            // high score then reads as the cached 0.
            recordStore = RecordStore.openRecordStore("GOGO", true);
          
        } catch (Exception e) {
        }
        try{
        // Order matters here. resetGame, called at the end of loadAssets, touches game.slowed, so
        // game has to exist before loadAssets runs. An exception in initAds or from the
        // GameCanvas2 constructor skips asset loading entirely.
        initAds();
        game = new GameCanvas2(this);
        loadAssets();
        } catch (Exception e) {

        }
    }

    private void loadAssets() {
        try {
            // Load sprite sheets and background/front images
            fontStrip = loadResourceImage("font_strip.png");
            // Each button gets its normal image first and its highlighted image second, matching
            // how the menu painters index them.
            backImages=new Image[2];
            backImages[0]=loadResourceImage("backde.png");  
            backImages[1]=loadResourceImage("back.png");
            continueImages=new Image[2];
            continueImages[0]=loadResourceImage("contde.png");
            continueImages[1]=loadResourceImage("continue.png");
            exitImages=new Image[2];
            exitImages[0]=loadResourceImage("exitde.png");
            exitImages[1]=loadResourceImage("exit.png");
            helpImages=new Image[2];
            helpImages[0]=loadResourceImage("helpde.png");
            helpImages[1]=loadResourceImage("help.png");
            homeImages=new Image[2];
            homeImages[0]=loadResourceImage("homede.png");
            homeImages[1]=loadResourceImage("home.png");
            optionImages=new Image[2];
            optionImages[0]=loadResourceImage("optionsde.png");
            optionImages[1]=loadResourceImage("options.png");
            runImages= new Image[2];
            runImages[0]=loadResourceImage("runde.png");
            runImages[1]=loadResourceImage("run.png");
            pauseImages=new Image[2];
            pauseImages[0]=loadResourceImage("pause0.png");
            pauseImages[1]=loadResourceImage("pause1.png");
            newScoreImages=new Image[2];
            newScoreImages[0]=loadResourceImage("newscore0.png");
            newScoreImages[1]=loadResourceImage("newscore1.png");
            soundImages = new Image[4];
            soundImages[0] = loadResourceImage("soundonse.png");
            soundImages[1] = loadResourceImage("soundonde.png");
            soundImages[2] = loadResourceImage("soundoffse.png");
            soundImages[3] = loadResourceImage("soundoffde.png");
            aboutImages = new Image[2];
            aboutImages[0] = loadResourceImage("aboutde.png");
            aboutImages[1] = loadResourceImage("aboutsel.png");
            gameOverImage = loadResourceImage("game_over.jpg");
            pauseImage = loadResourceImage("game-pouse.png");
            boxImage = loadResourceImage("box1.png");
            frontImage = loadResourceImage("front_240.jpg");
            bgImage = loadResourceImage("uibg.jpg");
            this.helpBgImage = loadResourceImage("help.jpg");
            manoImage = loadResourceImage("mano.png");
            aboutUsImage=loadResourceImage("aboutus.png");
            brickImages = new Image[5];
            brickImages[0] = loadResourceImage("brick1.png");
            brickImages[1] = loadResourceImage("brick2.png");
            brickImages[2] = loadResourceImage("brick3.png");
            brickImages[3] = loadResourceImage("brick4.png");
            brickImages[4] = loadResourceImage("brickwall.png");
            waterdropImage = loadResourceImage("waterdrop.png");
            scoreLabel = loadResourceImage("score.png");
            scoreHeader=loadResourceImage("scoredraw.png");
           
            // Helicopter frames from a single strip (2 frames)
            heliFrames = new Image[2];
            Image imgSrc = loadResourceImage("heli.png");
            // The helicopter sheet is cut into left and right halves, each the full height of the
            // sheet.
            heliFrames[0] = Image.createImage(imgSrc, 0, 0, imgSrc.getWidth() / 2, imgSrc.getHeight(), Sprite.TRANS_NONE);
            heliFrames[1] = Image.createImage(imgSrc, imgSrc.getWidth() / 2, 0, imgSrc.getWidth() / 2, imgSrc.getHeight(), Sprite.TRANS_NONE);
            // Police frames
            policeFrames = new Image[3];
            Image imgSrc1 = loadResourceImage("police.png");
            // The police sheet is cut into thirds; a 96 px wide sheet gives frames at x 0, 32 and
            // 64, each 32 px wide.
            policeFrames[0] = Image.createImage(imgSrc1, 0 * imgSrc1.getWidth() / 3, 0, imgSrc1.getWidth() / 3, imgSrc1.getHeight(), Sprite.TRANS_NONE);
            policeFrames[1] = Image.createImage(imgSrc1, 1 * imgSrc1.getWidth() / 3, 0, imgSrc1.getWidth() / 3, imgSrc1.getHeight(), Sprite.TRANS_NONE);
            policeFrames[2] = Image.createImage(imgSrc1, 2 * imgSrc1.getWidth() / 3, 0, imgSrc1.getWidth() / 3, imgSrc1.getHeight(), Sprite.TRANS_NONE);

            skyImages = new Image[3];
            // Unlike loadResourceImage, Image.createImage with a path throws when the file is
            // missing, which skips the rest of loadAssets through the catch. Slots 1 and 2 are
            // copies of the first sky image.
            skyImages[0] = Image.createImage("/sky0.jpg");
             skyImages[1] = Image.createImage(skyImages[0]);
             skyImages[2] =Image.createImage(skyImages[0]);
            crateImage = loadResourceImage("box.png");
            gemImages = new Image[5];
            // Gem images are loaded by index from g0.png to g4.png.
            for (int i = 0; i < gemImages.length; i++) {
                gemImages[i] = loadResourceImage("g" + i + ".png");
            }
            helicopter = new Box();
            shot = new Box();
            sparks = new Box[20];
            for (int i = 0; i < sparks.length; i++) {
                sparks[i] = new Box();
            }
            debris = new Box[100];
            for (int i = 0; i < debris.length; i++) {
                debris[i] = new Box();
            }
            crate = new Box();
            gems = new Box[30];
            for (int i = 0; i < gems.length; i++) {
                gems[i] = new Box();
            }
            clouds = new Position[6];
            farClouds = new Position[6];
            // The loop uses farClouds.length to fill both cloud arrays, which works because both
            // were created with 6 elements.
            for (int i = 0; i < farClouds.length; i++) {
                clouds[i] = new Position();
                farClouds[i] = new Position();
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
            // Slots 8 to 11 are copies: 8 of stone 6, and 9, 10 and 11 all end up as copies of
            // stone 8.
            stoneImages[8] = Image.createImage(stoneImages[5]);
            stoneImages[9] = Image.createImage(stoneImages[7]);
            stoneImages[10] = Image.createImage(stoneImages[9]);
            stoneImages[11] = Image.createImage(stoneImages[10]);
            player = new Particle();
            stones = new Position[8];
            for (int i = 0; i < stones.length; i++) {
                stones[i] = new Position();
            }
            loadCharFrames();
             loadBirdFrames();
            // Creates the MIDI player once. run starts and stops it, but nothing here prefetches
            // or realizes it first.
            music = Manager.createPlayer(this.getClass().getResourceAsStream("/gogo.mid"), "audio/midi");
            // Runs last because it positions the stones, clouds and pools and reads image sizes
            // created above.
            this.resetGame();

        } catch (Exception e) {
            System.out.println("__hhhh______" + e);
        }

    }

    /**
     * Returns the shared world to its starting layout: stones side by side along the bottom,
     * clouds along the top, and every pooled object off-screen.
     */
    final void resetGame() {
        gapCount = 0;
         newScoreTimer = 50;
        game.slowed = false;
        // No stored high score yet (0) shortens the new-score timer from 50 to 40.
        if (getHighScore() == 0) {
            newScoreTimer = 40;
        }
        for (int i = 0; i < stones.length; i++) {           
            // frame is i % 12, but i only runs from 0 to 7, so the stones use frames 0 to 7 in
            // order.
            stones[i].frame = i % this.stoneImages.length;
            // x advances one image width per stone, in screen fractions, and y puts the stone's
            // centre half its height above the bottom. A 60 x 40 stone gives x steps of 0.25 and y
            // = (320 - 20) / 320 = 0.9375.
            stones[i].setPosition(i * (stoneImages[stones[i].frame].getWidth() / this.screenWidth), (this.screenHeight - this.stoneImages[stones[i].frame].getHeight() / 2) / this.screenHeight, stones[i].frame);
        }
        for (int i = 0; i < farClouds.length; i++) {
            // Far clouds sit edge to edge one sky-image width apart at 10% of the screen height,
            // cycling frames 0, 1 and 2.
            farClouds[i].setPosition(i * (this.skyImages[0].getWidth() / this.screenWidth), 0.1f, i % 3);
        }
         for (int i = 0; i < sparks.length; i++) {
             // -100 is far outside the 0..1 screen range, so pooled items start hidden until the
             // game logic moves them.
             sparks[i].set(-100, -100, 0, 0, i, 0);
        }
        for (int i = 0; i < debris.length; i++) {
             debris[i].set(-100, -100, 0, 0, 0, 0);
        }

        // An x of -2 is two screen widths left of the screen, keeping the helicopter, shot, crate
        // and gems out of view at the start.
        helicopter.set(-2f, 0.1f, 0.1f, 0, 0, 0);
        shot.set(-2f, -2f, 0, 0.01f, 0, 0);
        
        crate.set(-2f, 0.5f, 0.01f, 0, 0, 50);

        for (int i = 0; i < gems.length; i++) {            
             gems[i].set(-2f, -2f, 0, 0.01f, 0, 0);
        }

        player.setPosition(0.1f, 0.2f, 0f);

        scrollSpeed = 0.03f;
        // Negative jump speed means upward motion, since y grows toward the bottom (1.0);
        // gameKeyPressed also lifts the player by 0.05 when a jump starts.
        jumpSpeed = -0.08f;
        gravity = 0.01f;
        score = 0;
    }

    // ===== INPUT HANDLING =====
    public final void pointerReleased(int px, int py) {
        // The ad screens (15 and 16) react only to release. The tappable ad area has the size of
        // the fallback image even when a downloaded ad is shown.
        if (state == 15 || state == 16){

            if (pointInRect(px, py, canvasWidth / 2 - adFallbackImage.getWidth() / 2, canvasHeight / 2 - adFallbackImage.getHeight() / 2, adFallbackImage.getWidth(), adFallbackImage.getHeight())) {
                openStoreLink();
            }

           if (pointInRect(px, py, 0, canvasHeight - downloadAdImage.getHeight(), downloadAdImage.getWidth(), downloadAdImage.getHeight())) {
                openStoreLink();

            } 
            // The bottom-right button skips to the main menu on screen 15 and destroys the MIDlet
            // on screen 16; only one of the two checks can match, because screen 15 changes state
            // to MAIN_MENU first.
            if (pointInRect(px, py, canvasWidth-skipAdImage.getWidth(), canvasHeight-skipAdImage.getHeight(), skipAdImage.getWidth(), skipAdImage.getHeight())) {
                if (state == 15) {
                    state = MAIN_MENU;                    
                }
                if (state == 16) {
                  midlet.notifyDestroyed();
                }
                
                
            }
        

        }else{
        // Other states forward the release to the play logic or to the handler of the current
        // menu; unlisted states, such as the splash, ignore it.
        switch (state) {
            case GOGO_FRAMES:
                this.game.handlePointer(POINTER_RELEASED, px, py);
                break;
            case MAIN_MENU:
                handleMainMenuTouch(POINTER_RELEASED, px, py);
                break;
            case OPTION_MENU:
                handleOptionsTouch(POINTER_RELEASED, px, py);
                break;
            case HELP_MENU:
                handleHelpTouch(POINTER_RELEASED, px, py);
                break;
            case PAUSE_MENU:
                handlePauseTouch(POINTER_RELEASED, px, py);
                break;
            case GAMEOVER_MENU:
                handleGameOverTouch(POINTER_RELEASED, px, py);
                break;
            case ABOUT_MENU:
                handleAboutTouch(POINTER_RELEASED, px, py);
                break;
        }
        }
    }

    // ===== TOUCH HANDLING =====
    protected final void pointerDragged(int x, int y) {
        // Drags only update the highlight in menus; the ad and splash states ignore them.
        switch (state) {
            case GOGO_FRAMES:
                this.game.handlePointer(POINTER_DRAGGED, x, y);
                break;
            case MAIN_MENU:
                handleMainMenuTouch(POINTER_DRAGGED, x, y);
                break;
            case OPTION_MENU:
                handleOptionsTouch(POINTER_DRAGGED, x, y);
                break;
            case HELP_MENU:
                handleHelpTouch(POINTER_DRAGGED, x, y);
                break;
            case PAUSE_MENU:
                handlePauseTouch(POINTER_DRAGGED, x, y);
                break;
            case GAMEOVER_MENU:
                handleGameOverTouch(POINTER_DRAGGED, x, y);
                break;
            case ABOUT_MENU:
                handleAboutTouch(POINTER_DRAGGED, x, y);
                break;
        }
    }

    public final void pointerPressed(int px, int py) {
        // Presses highlight the entry under the finger; the action waits for the release.
        switch (state) {
            case GOGO_FRAMES:
                this.game.handlePointer(POINTER_PRESSED, px, py);
                break;
            case MAIN_MENU:
                handleMainMenuTouch(POINTER_PRESSED, px, py);
                break;
            case OPTION_MENU:
                handleOptionsTouch(POINTER_PRESSED, px, py);
                break;
            case HELP_MENU:
                handleHelpTouch(POINTER_PRESSED, px, py);
                break;
            case PAUSE_MENU:
                handlePauseTouch(POINTER_PRESSED, px, py);
                break;
            case GAMEOVER_MENU:
                handleGameOverTouch(POINTER_PRESSED, px, py);
                break;
            case ABOUT_MENU:
                handleAboutTouch(POINTER_PRESSED, px, py);
                break;
        }
    }

    // ===== SCREEN KEYS =====
    protected final void keyReleased(int keyCode) {
        // Key releases trigger no action in any state.
        getGameAction(keyCode);
    }

    private boolean handleAboutTouch(int pointerAction, int px, int py) {
        menuSelection = 0;
        // menuSelection was just reset to 0, so this uses pause image 0 to place the back button,
        // the same position aboutMenu draws it at.
        if (hitCanvas(((int) (screenWidth - pauseImages[menuSelection % 2].getWidth())) + 5, ((int) (screenHeight - pauseImages[menuSelection % 2].getHeight())), backImages[0].getWidth() / 2, backImages[0].getHeight() / 2, px, py, 5)) {
            menuSelection = ABOUT_TO_MAIN;
        }
        if (pointerAction == POINTER_RELEASED) {
            switch (menuSelection) {
                case ABOUT_TO_MAIN:
                    state = MAIN_MENU;
                    menuSelection = 0;
                    break;
            }
        }
        return true;
    }

    /**
     * Key presses go to the game or to the current menu. Screens 15 and 16 take -6 to open the ad
     * link and -7, the right softkey in this file's comments, to skip or exit.
     */
    protected final void keyPressed(int keyCode) {
        getGameAction(keyCode);
        switch (state) {
            case GOGO_FRAMES:
                gameKeyPressed(keyCode);
                break;
            case MAIN_MENU:
                menu(keyCode);
                break;
            case OPTION_MENU:
                option_menu(keyCode);
                break;
            case HELP_MENU:
                help_menu(keyCode);
                break;
            case PAUSE_MENU:
                pause_menu(keyCode);
                break;
            case GAMEOVER_MENU:
                game_over_menu(keyCode);
                break;
            case ABOUT_MENU:
                about_menu(keyCode);
                break;

            case 15:
            case 16:

                if (keyCode == -6) {
                    openStoreLink();
                }
                if (keyCode == -7) {
                    if (state == 15) {
                        state = MAIN_MENU;
                    }
                    if (state == 16) {
                        midlet.notifyDestroyed();
                    }

                }

                break;  
        }
    }

    private void gameKeyPressed(int keyCode) {
        // host is the GameCanvas that the play logic holds in its game field, and the stones,
        // images and player tuning are read through it.
        GameCanvas host = game.game;
        int action = game.getGameAction(keyCode);
        if (action == FIRE || action == UP) {
            // A jump can start only while the player is not already jumping and has a stone index
            // of 0 or more.
            if (!host.player.jumping && host.player.stoneIndex >= 0) {
                for (int i = 0; i < host.stones.length; i++) {
                    // Each stone is snapped so that its bottom edge meets the screen bottom: a 40
                    // px tall stone gets y = 1 - 40 / 320 / 2 = 0.9375.
                    host.stones[i].y = 1.0f - host.stoneImages[host.stones[i].frame].getHeight() / host.screenHeight / 2.0f;
                }
                for (int i = 0; i < host.stones.length; i++) {
                    host.stones[i].x = host.stones[i].x - host.scrollSpeed;
                    // Each stone scrolls left by scrollSpeed. It is then tested, using
                    // half-extents, against a player radius of half the character frame height; on
                    // overlap the player is placed at zero vertical speed.
                    if (GameCanvas2.collides(host.stones[i].x, host.stones[i].y,
                            host.stoneImages[host.stones[i].frame].getWidth() / host.screenWidth / 2.0f,
                            host.stoneImages[host.stones[i].frame].getHeight() / host.screenHeight / 2.0f,
                            host.player.x, host.player.y,
                            host.charFrames[0].getHeight() / host.screenHeight / 2.0f)) {
                        host.player.setPosition(host.player.x, host.player.y, 0.0f);
                        host.player.velocityY = 0.0f;
                        host.player.jumping = false;
                    }
                }
                // start a jump
                host.player.jumping = true;
                host.player.velocityY = host.jumpSpeed;
                host.player.y = host.player.y - 0.05f;
                game.fallDistance = 0.0f;
                game.resetPending = true;
            }
            host.menuSelection = 0;
        }
        // In play, -7 opens the pause menu with Continue highlighted.
        if (keyCode == -7) {
            state = PAUSE_MENU;
            host.menuSelection = PAUSE_MENU_CONTINUE;
        }
    }

    /**
     * A centre-based box test with inclusive edges: w1 and h1 are half sizes, widened by
     * dimensionFactor. An 80 x 40 button centred at (195, 244) with a margin of 5 hits for x from
     * 150 to 240 and y from 219 to 269.
     */
    private static boolean hitCanvas(float x1, float y1, float w1, float h1, float x2, float y2, float dimensionFactor) {
        if ((Math.abs(x2 - x1) <= w1 + dimensionFactor) && (Math.abs(y2 - y1) <= h1 + dimensionFactor)) {
            return true;
        } else {
            return false;
        }
    }

    // HUD
    final void drawNumber(Graphics g, int value, int x, int y) {
        // The font strip holds 11 equal cells, and each digit is copied from cell (c - '0'). With
        // a 110 px strip, 42 draws '4' from source x 40 at x and '2' from source x 20 at x + 10.
        String s = "" + value;
        for (int st = 0; st < s.length(); st++) {
            char c = s.charAt(st);
            g.drawRegion(fontStrip, (c - '0') * fontStrip.getWidth() / 11, 0,
                    fontStrip.getWidth() / 11, fontStrip.getHeight(), Sprite.TRANS_NONE,
                    x + st * fontStrip.getWidth() / 11, y, 0);
        }
    }

    // ===== RENDERING =====
    public final void paint(Graphics g) {
        // The whole display is cleared to black first, so screens that do not cover it, such as
        // the splash, leave black around the image.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        switch (state) {
            case 0:
                // Each paint in state 0 advances the splash timer; the sixteenth paint switches to
                // ad screen 15.
                splashTimer++;
                g.drawImage(manoImage, (int) (screenWidth / 2), (int) (screenHeight / 2), Graphics.HCENTER | Graphics.VCENTER);
                if (splashTimer > 15) {
                    state = 15;

                }
                break;

            case GOGO_FRAMES:
                game.paint(g);
                break;
            case MAIN_MENU:
                mainMenu(g);
                break;
            case OPTION_MENU:
                option_menu(g);
                break;
            case HELP_MENU:
                help_menu(g);
                break;
            case PAUSE_MENU:
                pauseMenu(g);
                break;
            case GAMEOVER_MENU:
                gameOverMenu(g);
                break;
            case ABOUT_MENU:
                aboutMenu(g);
                break;

            case 15:
            case 16:
                // Ad screen layout: the ad (or the fallback) centred, the download button at
                // bottom left, and skip (15) or exit (16) at bottom right.
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
               if (adImage != null) {
                    drawImageCentered(g, adImage, this.canvasWidth / 2, this.canvasHeight / 2);
                } else {
                    drawImageCentered(g, adFallbackImage, this.canvasWidth / 2, this.canvasHeight / 2);
                }                
                drawImageTopLeft(g,downloadAdImage, 0, this.canvasHeight - this.downloadAdImage.getHeight());
                if (state == 15) {
                    drawImageTopLeft(g,skipAdImage, this.canvasWidth - this.skipAdImage.getWidth(), this.canvasHeight - this.skipAdImage.getHeight());
                }
                if (state == 16) {
                    // The exit button is placed using the skip button's size, so it covers the
                    // area that pointerReleased tests for both screens.
                    drawImageTopLeft(g,exitAdImage, this.canvasWidth - this.skipAdImage.getWidth(), this.canvasHeight - this.skipAdImage.getHeight());
                }
                break;        

        }
    }

    /**
     * Positions here must match the centres that handleMainMenuTouch tests (199,35 / 195,193 /
     * 195,244 / 188,294), or taps will miss the drawn buttons.
     */
    private void mainMenu(Graphics g) {
        g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(frontImage, 0, 39, 0);
        g.drawImage(exitImages[0], 199, 35, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(aboutImages[0], 195, 193, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(runImages[0], 195, 244, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(optionImages[0], 188, 294, Graphics.VCENTER | Graphics.HCENTER);
        switch (menuSelection) {
            case MAIN_MENU_EXIT:
                g.drawImage(exitImages[1], 199, 35, Graphics.VCENTER | Graphics.HCENTER);
                break;
            case MAIN_MENU_ABOUT:
                g.drawImage(aboutImages[1], 195, 193, Graphics.VCENTER | Graphics.HCENTER);
                break;
            case MAIN_MENU_RUN:
                g.drawImage(runImages[1], 195, 244, Graphics.VCENTER | Graphics.HCENTER);
                break;
            case MAIN_MENU_OPTION:
                g.drawImage(optionImages[1], 188, 294, Graphics.VCENTER | Graphics.HCENTER);
                break;
        }
    }

    /**
     * The options screen shows the high score plus the sound, help and back entries; the sound
     * image reflects the current soundOn value.
     */
    private void option_menu(Graphics g) {
        g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(boxImage, (int) (screenWidth / 2) - (boxImage.getWidth() / 2), 50, 0);
        g.drawImage(scoreLabel, (int) (screenWidth / 2) - (scoreLabel.getWidth() / 2), 70, 0);
        g.drawImage(scoreHeader, (int) (screenWidth / 2) - (scoreLabel.getWidth() / 2), 120, 0);
        g.drawImage(helpImages[0], (int) (screenWidth / 2), 275, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(backImages[0], ((int) (screenWidth - pauseImages[0].getWidth()) + 5), ((int) (screenHeight - pauseImages[0].getHeight())), Graphics.VCENTER | Graphics.HCENTER);
        if (soundOn) {
            g.drawImage(soundImages[0], (int) (screenWidth / 2), 200, Graphics.VCENTER | Graphics.HCENTER);
        } else {
            g.drawImage(soundImages[2], (int) (screenWidth / 2), 200, Graphics.VCENTER | Graphics.HCENTER);
        }
        switch (menuSelection) {
            case OPTION_MENU_SOUND:
                if (soundOn) {
                    g.drawImage(soundImages[1], (int) (screenWidth / 2), 200, Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    g.drawImage(soundImages[3], (int) (screenWidth / 2), 200, Graphics.VCENTER | Graphics.HCENTER);
                }
                break;
            case OPTION_MENU_HELP:
                g.drawImage(helpImages[1], 1 + (int) (screenWidth / 2), 275, Graphics.VCENTER | Graphics.HCENTER);
                break;
            case OPTION_MENU_BACK:
                g.drawImage(backImages[1], ((int) (screenWidth - pauseImages[0].getWidth()) + 5), ((int) (screenHeight - pauseImages[0].getHeight())), Graphics.VCENTER | Graphics.HCENTER);
                break;
        }

        String os = "" + getHighScore();
        // rw is half a font cell per digit, so the number is centred on the screen. A 110 px strip
        // gives 110 / 20 = 5; three digits give rw 15, drawn from x 105 to 135 around 120.
        float rw = os.length() * (fontStrip.getWidth() / 20);
        drawNumber(g, getHighScore(), (int) ((screenWidth / 2) - (rw)), 125);
    }

    private void help_menu(Graphics g) {
        g.drawImage(helpBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // menuSelection % 2 picks the highlighted back image when Back (1) is selected and the
        // normal one when nothing (0) is selected.
        g.drawImage(backImages[menuSelection % 2], ((int) (screenWidth - pauseImages[menuSelection % 2].getWidth())) + 5, ((int) (screenHeight - pauseImages[menuSelection % 2].getHeight())), Graphics.VCENTER | Graphics.HCENTER);
    }

    /**
     * The pause screen draws sound with a 1 px offset in its normal image and none in its
     * highlighted one; the touch handler tests it at the screen centre.
     */
    private void pauseMenu(Graphics g) {
        g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(pauseImage, (int) (screenWidth / 2) - (pauseImage.getWidth() / 2), 25, 0);
        g.drawImage(boxImage, (int) (screenWidth / 2 - boxImage.getWidth() / 2), 70, 0);
        g.drawImage(continueImages[0], (int) (screenWidth / 2), 100, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(homeImages[0], (int) (screenWidth / 2), 150, Graphics.VCENTER | Graphics.HCENTER);
        if (soundOn) {
            g.drawImage(soundImages[0], 1 + (int) (screenWidth / 2), 200, Graphics.VCENTER | Graphics.HCENTER);
        } else {
            g.drawImage(soundImages[2], 1 + (int) (screenWidth / 2), 200, Graphics.VCENTER | Graphics.HCENTER);
        }
        g.drawImage(backImages[0], ((int) (screenWidth - pauseImages[0].getWidth())) + 5, ((int) (screenHeight - pauseImages[0].getHeight())), Graphics.VCENTER | Graphics.HCENTER);
        switch (menuSelection) {
            case PAUSE_MENU_CONTINUE:
                g.drawImage(continueImages[1], (int) (screenWidth / 2), 100, Graphics.VCENTER | Graphics.HCENTER);

                break;
            case PAUSE_MENU_HOME:
                g.drawImage(homeImages[1], (int) (screenWidth / 2), 150, Graphics.VCENTER | Graphics.HCENTER);
                break;
            case PAUSE_MENU_SOUND:
                if (soundOn) {
                    g.drawImage(soundImages[1], (int) (screenWidth / 2), 200, Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    g.drawImage(soundImages[3], (int) (screenWidth / 2), 200, Graphics.VCENTER | Graphics.HCENTER);
                }
                break;
            case PAUSE_MENU_BACK:
                g.drawImage(backImages[1], ((int) (screenWidth - pauseImages[menuSelection % 2].getWidth())) + 5, ((int) (screenHeight - pauseImages[menuSelection % 2].getHeight())), Graphics.VCENTER | Graphics.HCENTER);

                break;
        }
    }

    private void gameOverMenu(Graphics g) {
        g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(gameOverImage, (int) (screenWidth / 2) - (gameOverImage.getWidth() / 2), 20, 0);
        g.drawImage(boxImage, (int) (screenWidth / 2) - (boxImage.getWidth() / 2), 85, 0);
        g.drawImage(scoreLabel, (int) (screenWidth / 2) - (scoreLabel.getWidth() / 2), 100, 0);
        g.drawImage(scoreHeader, (int) (screenWidth / 2) - (scoreLabel.getWidth() / 2), 140, 0);
        g.drawImage(backImages[0], ((int) (screenWidth - pauseImages[menuSelection % 2].getWidth())) + 5, ((int) (screenHeight - pauseImages[menuSelection % 2].getHeight())), Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(runImages[0], (int) (screenWidth / 2) - 2, 282, Graphics.VCENTER | Graphics.HCENTER);
        switch (menuSelection) {
            case GAMEOVER_MENU_TOMAIN:
                g.drawImage(backImages[1], ((int) (screenWidth - pauseImages[menuSelection % 2].getWidth())) + 5, ((int) (screenHeight - pauseImages[menuSelection % 2].getHeight())), Graphics.VCENTER | Graphics.HCENTER);
                break;
            case GAMEOVER_MENU_RESTART:
                g.drawImage(runImages[1], (int) (screenWidth / 2) - 2, 282, Graphics.VCENTER | Graphics.HCENTER);
                break;
        }
        // The score shown is this canvas's score field, centred the same way as the high score in
        // the options screen.
        String oss = "" + this.score;
        float rw = oss.length() * (fontStrip.getWidth() / 20);
        drawNumber(g, this.score, (int) ((screenWidth / 2) - (rw)), 145);
    }

    /**
     * The magenta fill shows only where the background image does not cover; the selection is also
     * printed to the console on every paint.
     */
    private void aboutMenu(Graphics g) {
        g.setColor(255, 0, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(bgImage, 0, 0, 0);
        g.drawImage(backImages[0], ((int) (screenWidth - pauseImages[0].getWidth())) + 5, ((int) (screenHeight - pauseImages[0].getHeight())), Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(aboutUsImage, (int) screenWidth / 2, (int) screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        System.out.println("mMenuSel" + menuSelection);
        switch (menuSelection) {
            case ABOUT_TO_MAIN:
                g.drawImage(backImages[1], ((int) (screenWidth - pauseImages[1].getWidth())) + 5, ((int) (screenHeight - pauseImages[1].getHeight())), Graphics.VCENTER | Graphics.HCENTER);
                break;
        }

    }

    // ===== LIFECYCLE =====
    public final void run() {
        // Each tick sleeps 50 ms, requests a repaint and then syncs the music: a loop count of -1
        // repeats indefinitely during play, and every other state stops it. Exceptions are
        // swallowed so the loop keeps running.
        while (true) {
            try {
                Thread.sleep(50);
                repaint();
                switch (state) {
                    case GOGO_FRAMES:
                        if (soundOn) {

                            music.setLoopCount(-1);
                            music.start();
                        } else {
                            music.stop();
                        }

                        break;
                    default:
                        music.stop();
                        break;

                }

            } catch (Exception e) {
            }
        }
    }

    private void loadCharFrames() {

        charFrames = new Image[14];
        // Split the sprite sheet into frames
        Image src = loadResourceImage("ch.png");
        for (int j = 0; j < charFrames.length; j++) {
            // Frame offsets are width / 14 apart, but every frame is cut 30 px wide; a 420 px
            // sheet gives offsets 0, 30, ... 390.
            int fx = j * src.getWidth() / charFrames.length;
            charFrames[j] = Image.createImage(src, fx, 0, 30, src.getHeight(), Sprite.TRANS_NONE);
        }
    }


    private void loadBirdFrames() {
        birdFrames = new Image[5];
        loadResourceImage("b0.png");
        Image imgSrc = loadResourceImage("bird.png");
        for (int i = 0; i < birdFrames.length; i++) {
            // Five equal slices; a 200 px sheet gives 40 px frames at 0, 40, 80, 120 and 160.
            int fx = (i) * (imgSrc.getWidth() / birdFrames.length);
            birdFrames[i] = Image.createImage(imgSrc, fx, 0, imgSrc.getWidth() / birdFrames.length, imgSrc.getHeight(), Sprite.TRANS_NONE);
        }
    }

    private boolean handleGameOverTouch(int pointerAction, int px, int py) {
        
        // The selection is recomputed from scratch on every pointer event, so moving off a button
        // clears its highlight.
        menuSelection = 0;
        if (hitCanvas(((int) (screenWidth - pauseImages[0].getWidth())) + 5, ((int) (screenHeight - pauseImages[0].getHeight())), backImages[0].getWidth() / 2, backImages[0].getHeight() / 2, px, py, 5)) {
            menuSelection = GAMEOVER_MENU_TOMAIN;
        }
        // Run is tested after Back, so if the two areas overlapped, restart would win.
        if (hitCanvas((screenWidth / 2.0f) - (2.0f), 282, runImages[0].getWidth() / 2, runImages[0].getHeight() / 2, px, py, 5)) {
            menuSelection = GAMEOVER_MENU_RESTART;
        }

        // On release the highlighted entry is performed, and the selection is then cleared for the
        // next touch.
        if (pointerAction == POINTER_RELEASED) {
            switch (menuSelection) {
                case GAMEOVER_MENU_TOMAIN:
                    state = MAIN_MENU;
                    break;
                case GAMEOVER_MENU_RESTART:
                    this.game.restart();
                    state = GOGO_FRAMES;
                    break;
                case GAMEOVER_MENU_EXIT:
                    state = MAIN_MENU;
                    break;
            }
            menuSelection = 0;
        }
        return true;
    }

    private boolean handlePauseTouch(int pointerAction, int px, int py) {
        // Continue, home and sound are tested at the screen centre, at the y values where
        // pauseMenu draws them.
        menuSelection = 0;
        if (hitCanvas((screenWidth / 2), 100, continueImages[0].getWidth() / 2, continueImages[0].getHeight() / 2, px, py, 5)) {
            menuSelection = PAUSE_MENU_CONTINUE;
        }
        if (hitCanvas((screenWidth / 2), 150, homeImages[0].getWidth() / 2, homeImages[0].getHeight() / 2, px, py, 5)) {
            menuSelection = PAUSE_MENU_HOME;
        }
        if (hitCanvas((screenWidth / 2), 200, soundImages[0].getWidth() / 2, soundImages[0].getHeight() / 2, px, py, 5)) {
            menuSelection = PAUSE_MENU_SOUND;
        }
        if (hitCanvas(((int) (screenWidth - pauseImages[menuSelection % 2].getWidth())) + 5, ((int) (screenHeight - pauseImages[menuSelection % 2].getHeight())), backImages[0].getWidth() / 2, backImages[0].getHeight() / 2, px, py, 5)) {
            menuSelection = PAUSE_MENU_BACK;
        }
        // Continue resumes play with the existing game; home and back both leave for the main
        // menu.
        if (pointerAction == POINTER_RELEASED) {
            switch (menuSelection) {
                case PAUSE_MENU_CONTINUE:
                    state = GOGO_FRAMES;
                    break;
                case PAUSE_MENU_HOME:
                    state = MAIN_MENU;
                    break;
                case PAUSE_MENU_SOUND:
                    soundOn = !soundOn;
                    break;
                case PAUSE_MENU_BACK:
                    state = MAIN_MENU;
                    break;
            }
            menuSelection = 0;
        }
        return true;
    }

    /**
     * Main menu hit areas use half of each normal image's size around the centres that mainMenu
     * draws at, plus a 5 px margin.
     */
    private boolean handleMainMenuTouch(int pointerAction, int px, int py) {
        menuSelection = 0;
        if (hitCanvas(199, 35, exitImages[0].getWidth() / 2, exitImages[0].getHeight() / 2, px, py, 5)) {
            menuSelection = MAIN_MENU_EXIT;
        }
        if (hitCanvas(195, 193, aboutImages[0].getWidth() / 2, aboutImages[0].getHeight() / 2, px, py, 5)) {
            menuSelection = MAIN_MENU_ABOUT;
        }
        if (hitCanvas(195, 244, runImages[0].getWidth() / 2, runImages[0].getHeight() / 2, px, py, 5)) {
            menuSelection = MAIN_MENU_RUN;
        }
        if (hitCanvas(188, 294, optionImages[0].getWidth() / 2, optionImages[0].getHeight() / 2, px, py, 5)) {
            menuSelection = MAIN_MENU_OPTION;
        }
        if (pointerAction == POINTER_RELEASED) {
            switch (menuSelection) {
                // Exit goes to ad screen 16, whose bottom-right button destroys the MIDlet.
                case MAIN_MENU_EXIT: {
                      state=16;
                    break;}
                case MAIN_MENU_ABOUT:
                    state = ABOUT_MENU;
                    break;
                case MAIN_MENU_RUN:
                    // The game is replaced before the state changes, so if the constructor throws,
                    // the state is left unchanged. If restart throws instead, the state is already
                    // GOGO_FRAMES.
                    try {
                        game = new GameCanvas2(this);
                        state = GOGO_FRAMES;
                        this.game.restart();
                    } catch (IOException ex) {
                    }

                    break;
                case MAIN_MENU_OPTION:
                    state = OPTION_MENU;
                    break;
            }
            menuSelection = 0;
        }
        return true;
    }

    /**
     * The help and sound centres here (121 and 123) sit slightly right of where option_menu draws
     * them (120).
     */
    private boolean handleOptionsTouch(int pointerAction, int px, int py) {
        menuSelection = 0;
        if (hitCanvas(((int) (screenWidth - pauseImages[menuSelection % 2].getWidth())) + 5, ((int) (screenHeight - pauseImages[menuSelection % 2].getHeight())), backImages[0].getWidth() / 2, backImages[0].getHeight() / 2, px, py, 5)) {
            menuSelection = OPTION_MENU_BACK;
        }
        if (hitCanvas((1 + screenWidth / 2), 275, helpImages[0].getWidth() / 2, helpImages[0].getHeight() / 2, px, py, 5)) {
            menuSelection = OPTION_MENU_HELP;
        }
        if (hitCanvas(((int) (screenWidth / 2)) + 3, 200, soundImages[0].getWidth() / 2, soundImages[0].getHeight() / 2, px, py, 5)) {
            menuSelection = OPTION_MENU_SOUND;
        }
        if (pointerAction == POINTER_RELEASED) {
            switch (menuSelection) {
                case OPTION_MENU_SOUND:
                    soundOn = !soundOn;
                    break;
                case OPTION_MENU_HELP:
                    state = HELP_MENU;
                    break;
                case OPTION_MENU_BACK:
                    state = MAIN_MENU;
                    break;
            }
            menuSelection = 0;
        }
        return true;
    }

    /**
     * Back on the help screen returns to the options menu, not to the main menu.
     */
    private boolean handleHelpTouch(int pointerAction, int px, int py) {
        menuSelection = 0;
        if (hitCanvas(((int) (screenWidth - pauseImages[menuSelection % 2].getWidth())) + 5, ((int) (screenHeight - pauseImages[menuSelection % 2].getHeight())), backImages[0].getWidth() / 2, backImages[0].getHeight() / 2, px, py, 5)) {
            menuSelection = HELP_MENU_BACK;
        }
        if (pointerAction == POINTER_RELEASED) {
            switch (menuSelection) {
                case HELP_MENU_BACK:
                    state = OPTION_MENU;
                    break;
            }
            menuSelection = 0;
        }
        return true;
    }

    private void menu(int k) {
        int action = getGameAction(k);
        switch (action) {
            // UP and DOWN wrap around the four entries: UP from Exit (1) goes to Options (4), and
            // DOWN from Options goes back to Exit.
            case UP:
                if (menuSelection == MAIN_MENU_EXIT) {
                    menuSelection = MAIN_MENU_OPTION;
                } else {
                    menuSelection--;
                }
                break;
            case DOWN:
                if (menuSelection == MAIN_MENU_OPTION) {
                    menuSelection = MAIN_MENU_EXIT;
                } else {
                    menuSelection++;
                }
                break;
            // FIRE performs the highlighted entry and presets the selection for the screen it
            // opens, for example Sound when the options menu opens.
            case FIRE: {
                switch (menuSelection) {
                    case MAIN_MENU_RUN:
                        try {
                            game = new GameCanvas2(this);
                            state = GOGO_FRAMES;
                            this.game.restart();
                            menuSelection = MAIN_MENU_ABOUT;
                        } catch (IOException ex) {
                        }

                        break;
                    case MAIN_MENU_EXIT: {
                          state=16;
                        break;
                    }
                    case MAIN_MENU_ABOUT:
                       menuSelection=MAIN_MENU_ABOUT;
                        state = ABOUT_MENU;
                        break;
                    case MAIN_MENU_OPTION:
                        menuSelection = OPTION_MENU_SOUND;
                        state = OPTION_MENU;
                        break;
                }
            }
        }
    }

    private void option_menu(int k) {
        int action = getGameAction(k);
        switch (action) {
            // Keys cycle only between Sound (1) and Help (2); Back is reached with the -7 key
            // instead.
            case UP:
                if (menuSelection == OPTION_MENU_SOUND) {
                    menuSelection = OPTION_MENU_HELP;
                } else {
                    menuSelection--;
                }
                break;
            case DOWN:
                if (menuSelection == OPTION_MENU_HELP) {
                    menuSelection = OPTION_MENU_SOUND;
                } else {
                    menuSelection++;
                }
                break;
            case FIRE: {
                switch (menuSelection) {
                    case OPTION_MENU_SOUND: {
                        if (soundOn) {
                            soundOn = false;
                        } else {
                            soundOn = true;
                        }
                        break;
                    }
                    case OPTION_MENU_HELP: {
                        menuSelection = OPTION_MENU_HELP;
                        state = HELP_MENU;
                        break;
                    }
                    case OPTION_MENU_BACK: {
                        state = MAIN_MENU;
                        break;
                    }
                }
                // After any FIRE the selection is left on Help.
                menuSelection = OPTION_MENU_HELP;
            }
        }
        // -7 leaves the options menu with Run highlighted in the main menu.
        if (k == -7) {
            state = MAIN_MENU;
            menuSelection = MAIN_MENU_RUN;
        }
    }

    /**
     * FIRE or -7 both return to the options menu; -7 also highlights Sound there.
     */
    private void help_menu(int k) {
        int action = getGameAction(k);
        switch (action) {
            case FIRE:
                state = OPTION_MENU;
                break;
        }
        if (k == -7) { // right softkey can also be used
            state = OPTION_MENU;
            menuSelection = OPTION_MENU_SOUND;
        }
    }

    private void pause_menu(int k) {

        int action = getGameAction(k);
        switch (action) {
            // Keys cycle over Continue, Home and Sound (1 to 3); the Back entry (4) can only be
            // highlighted by touch.
            case UP:
                if (menuSelection == PAUSE_MENU_CONTINUE) {
                    menuSelection = PAUSE_MENU_SOUND;
                } else {
                    menuSelection--;
                }
                break;
            case DOWN:
                if (menuSelection == PAUSE_MENU_SOUND) {
                    menuSelection = PAUSE_MENU_CONTINUE;
                } else {
                    menuSelection++;
                }
                break;

            case FIRE:
                switch (menuSelection) {
                    case PAUSE_MENU_CONTINUE:
                        state = GOGO_FRAMES;
                        break;
                    case PAUSE_MENU_HOME:
                        state = MAIN_MENU;
                        menuSelection = MAIN_MENU_RUN;
                        break;
                    case PAUSE_MENU_SOUND:
                        soundOn = !soundOn;
                        break;
                }
                break;

        }
        // -7 on the pause screen goes to the main menu, not back to play.
        if (k == -7) { // right softkey can also be used
            state = MAIN_MENU;
            menuSelection = MAIN_MENU_RUN;
        }
        // The star key toggles sound in addition to the Sound entry.
        if (k == KEY_STAR) { // * key for sound on/off
            if (soundOn) {
                soundOn = false;
            } else {
                soundOn = true;
            }
        }
    }

    private void game_over_menu(int m) {

        int action = getGameAction(m);
        switch (action) {
            // UP and DOWN both select Restart, so keys cannot highlight the back-to-main entry.
            case UP:
                menuSelection = GAMEOVER_MENU_RESTART;
                break;
            case DOWN:
                menuSelection = GAMEOVER_MENU_RESTART;
                break;
            case FIRE:
                switch (menuSelection) {
                    case GAMEOVER_MENU_RESTART:
                        this.game.restart();
                        state = GOGO_FRAMES;
                        break;
                    case GAMEOVER_MENU_TOMAIN:
                        state = MAIN_MENU;
                        menuSelection = MAIN_MENU_RUN;
                        break;
                }
                break;

        }
        if (m == -7) { // right softkey can also be used
            state = MAIN_MENU;
            menuSelection = MAIN_MENU_RUN;
        }
    }

    /**
     * FIRE or -7 return to the main menu with Run highlighted.
     */
    private void about_menu(int m) {
        int action = getGameAction(m);
        switch (action) {
            case FIRE:
                state = MAIN_MENU;
                menuSelection = MAIN_MENU_RUN;
                break;
        }
        if (m == -7) { // right softkey can also be used
            state = MAIN_MENU;
            menuSelection = MAIN_MENU_RUN;
        }
    }

    /**
     * Reads records 1 through getNumRecords in order and parses each as a decimal number, so the
     * last record parsed wins. If a record ID is missing or holds no number, the exception stops
     * the loop and the value parsed before it is kept.
     */
    public final int getHighScore() {
        try {
            byte[] databuf = new byte[5];
            int numRecords = recordStore.getNumRecords();
            for (int i = 1; i <= numRecords; i++) {
                int size = recordStore.getRecordSize(i);
                // The buffer starts at 5 bytes and grows to fit a larger record.
                if (size > databuf.length) {
                    databuf = new byte[size];
                }
                int noBytesRead = recordStore.getRecord(i, databuf, 0);
                // Records "120" and then "340" give 340. saveScore appends only higher scores, so
                // the last record is the best one.
                highScore = Integer.parseInt(new String(databuf, 0, noBytesRead));
            }
        } catch (Exception e) {
        }
        return highScore;
    }

    /**
     * The comparison uses the score field, but the caller's string is what gets stored. Each new
     * best is appended as a new record rather than replacing the old one, and storage failures are
     * discarded.
     */
    public final void saveScore(String scoreWantToStore) {
        if (score > getHighScore()) {
            byte coredata[] = scoreWantToStore.getBytes();

            try {
                recordStore.addRecord(coredata, 0, coredata.length);
            } catch (Exception e) {
            }
        }
    }
   
}
