/*
 * Advances and draws one frame of the running game on every paint call. It raises the scroll speed
 * toward a 0.08 cap, moves the player under gravity, scrolls and recycles the stones and their
 * bricks, and runs the helicopter's shot or crate drop and the debris, gem and spark bursts, then
 * draws everything and the score. Nearly all state lives on the shared GameCanvas passed in; this
 * class keeps only brick positions, the gap counter and a few timers. handlePointer turns pointer
 * input into jumps, the pause request and the game-over menu choices, and restart parks the bricks
 * and calls game.resetGame. gameOver sets GameCanvas.state to 13, the state whose menu
 * handlePointer serves.
 */
package SellaNor;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Running-game canvas: every paint call advances one frame, then draws. Positions are fractions of
 * the screen size and mark sprite centres (VCENTER | HCENTER).
 */
public final class GameCanvas2 extends Canvas {

    /**
     * Left and right brick centres, as screen fractions. An x of -100 parks a brick far off the
     * left edge; both a hit and restart do this.
     */
    private float leftBrickX;
    /**
     * A starting y of 10 lies far below the bottom edge at 1.0, so no brick shows until paint
     * places one on a stone.
     */
    private float leftBrickY = 10.0f;
    private float rightBrickX;
    private float rightBrickY = 10.0f;
    /**
     * Running sum of the vertical shift applied to stones and clouds during a jump. handlePointer
     * sets it to 0 at each takeoff, and the shift only continues while it stays above 0.
     */
    float fallDistance = 0.0f;
    GameCanvas game;
    /**
     * Counts recycled stones since the last gap. When it passes 3 a gap is opened and it returns
     * to 0, so each run holds four stones, counted 0 to 3.
     */
    private int stonesSinceGap = 0;
    /**
     * Incremented once per paint. It picks the player, helicopter and new-score animation frames,
     * and paces the score while slowed.
     */
    private int frameCount = 1;
    /**
     * Index of the stone the brick follows. Any value of at least stones.length means it follows
     * none, and the follow step in paint then leaves the brick where it is.
     */
    private int leftBrickIndex = 20;
    private int rightBrickIndex = 20;
    
    /**
     * Chosen afresh on each helicopter pass. When true the pass releases the shot and the
     * helicopter is drawn; when false it drops the crate and the helicopter is not drawn.
     */
    private boolean dropShot;
    /**
     * Counts 1 to 2000, then returns to 0, a cycle of 2001 frames. The water drop shows during
     * values 0 to 499.
     */
    private int blinkTimer;
    
    /**
     * Set by spawnParticles. While it is true, paint moves the sparks and no new burst is spawned.
     * It stays true while any spark has y above 1.1.
     */
    private boolean sparksActive;
    /**
     * Stone the crate last landed on. It keeps the crate seated on that stone while jumps shift
     * the stones' heights.
     */
    private int landedIndex;
    /**
     * Set at each jump. The first stone contact afterwards restores base heights, then clears it.
     */
    boolean resetPending = false;
    /**
     * Set when the crate is caught and scrollSpeed is halved. It clears once speed climbs past
     * 0.05, and while set the score only rises every fourth frame.
     */
    boolean slowed = false;

    /**
     * Only keeps the shared GameCanvas; all images, sprites and counters used below are read
     * through it.
     */
    GameCanvas2(GameCanvas game) throws IOException {
        this.game = game;
    }

    /**
     * Music stop failures are ignored. gameOver does not leave paint, so the rest of the frame
     * still runs, and later checks in the same frame can call it again.
     */
    private void gameOver() {
        try {
            this.game.music.stop();
        } catch (Exception e) {
        }
        GameCanvas.state = 13;
        // The test is <=, so tying the high score also saves it. The score is passed as its
        // decimal string.
        if (this.game.getHighScore() <= this.game.score) {
            this.game.saveScore(this.game.score + "");
        }
    }

    protected final void paint(Graphics gfx) {
        this.frameCount++;
        // At 0.0001 per frame, the speed rises by 0.01 every 100 frames until the 0.08 cap below.
        this.game.scrollSpeed = this.game.scrollSpeed + 0.0001f;
        if (this.game.scrollSpeed > 0.05f && this.slowed) {
            this.slowed = false;
        }
        if (this.game.scrollSpeed > 0.08f) {
            this.game.scrollSpeed = 0.08f;
        }
        // Bricks scroll with the stones. A brick that follows a stone is repositioned again by the
        // follow step near the end of paint.
        this.leftBrickX -= this.game.scrollSpeed;
        this.rightBrickX -= this.game.scrollSpeed;
        // A y past 1.0 puts the player's centre below the bottom edge, which happens after falling
        // into a gap.
        if (this.game.player.y > 1.0f) {
            try {
                this.game.music.stop();
            } catch (Exception e) {
            }
            gameOver();
        }
        // At or above 0.1 the player is pinned at 0.11 and skips this frame's move, but gravity
        // still builds in velocityY.
        if (this.game.player.y > 0.1f) {
            this.game.player.y += this.game.player.velocityY;
        } else {
            this.game.player.y = 0.11f;
        }
        // velocityY grows by gravity every frame.
        this.game.player.velocityY += this.game.gravity;
        // Hitting a brick bursts the debris 0.01 apart upward from the brick's top. The
        // brick is parked at -100, and an index equal to stones.length stops the brick-follow step
        // below from moving it back.
        if (collides(this.leftBrickX, this.leftBrickY, this.game.brickImages[4].getWidth() / this.game.screenWidth, this.game.brickImages[4].getHeight() / this.game.screenHeight, this.game.player.x, this.game.player.y, (this.game.charFrames[0].getHeight() / this.game.screenHeight) / 2.0f)) {
            float offset = -(this.game.brickImages[4].getHeight() / this.game.screenHeight) / 2.0f;
            for (int j = 0; j < this.game.debris.length; j++) {
                offset += 0.01f;
                this.game.debris[j].x = this.leftBrickX;
                this.game.debris[j].y = this.leftBrickY + offset;
                // speedX lies in 0 to 0.1, so the pieces drift right against the scroll. The sign
                // of speedY comes from the sign of an int draw. state picks brickImages 0 to 3 as
                // the fragment image; index 4 is the whole brick.
                this.game.debris[j].speedX = this.game.random.nextFloat() / 10.0f;
                if (this.game.random.nextInt() > 0) {
                    this.game.debris[j].speedY = this.game.random.nextFloat() / 10.0f;
                } else {
                    this.game.debris[j].speedY = (-this.game.random.nextFloat()) / 10.0f;
                }
                this.game.debris[j].state = Math.abs(this.game.random.nextInt()) % 4;
            }
            this.leftBrickX = -100.0f;
            this.leftBrickIndex = this.game.stones.length;
            this.game.debrisTimer = 0;
        }
        // Same burst as for the left brick, using the right brick's position and index.
        if (collides(this.rightBrickX, this.rightBrickY, this.game.brickImages[4].getWidth() / this.game.screenWidth, this.game.brickImages[4].getHeight() / this.game.screenHeight, this.game.player.x, this.game.player.y, (this.game.charFrames[0].getHeight() / this.game.screenHeight) / 2.0f)) {
            float offset2 = -(this.game.brickImages[4].getHeight() / this.game.screenHeight) / 2.0f;
            for (int i = 0; i < this.game.debris.length; i++) {
                offset2 += 0.01f;
                this.game.debris[i].x = this.rightBrickX;
                this.game.debris[i].y = this.rightBrickY + offset2;
                this.game.debris[i].speedX = this.game.random.nextFloat() / 10.0f;
                if (this.game.random.nextInt() > 0) {
                    this.game.debris[i].speedY = this.game.random.nextFloat() / 10.0f;
                } else {
                    this.game.debris[i].speedY = (-this.game.random.nextFloat()) / 10.0f;
                }
                this.game.debris[i].state = Math.abs(this.game.random.nextInt()) % 4;
            }
            this.rightBrickX = -100.0f;
            this.rightBrickIndex = this.game.stones.length;
            this.game.debrisTimer = 0;
        }
        // debrisTimer counts frames since the last brick hit. Debris moves and is drawn only while it
        // stays below 50.
        this.game.debrisTimer++;
        for (int k = 0; k < this.game.debris.length && this.game.debrisTimer < 50; k++) {
            // Each piece scrolls with the stones, then adds its own speed. state cycles 0 to 3 to
            // animate the fragment image.
            this.game.debris[k].x = this.game.debris[k].x - this.game.scrollSpeed;
            this.game.debris[k].x = this.game.debris[k].x + this.game.debris[k].speedX;
            this.game.debris[k].y = this.game.debris[k].y + this.game.debris[k].speedY;
            this.game.debris[k].state++;
            this.game.debris[k].state %= 4;
        }
        // The helicopter moves by its own speedX. The wrap at 4 and the restart at -4 give a long
        // stretch off screen between passes.
        this.game.helicopter.x += this.game.helicopter.speedX;
        // The helicopter restarts at -4 only once both the shot and the crate have left the screen (x <
        // 0 or y > 1).
        if (this.game.helicopter.x > 4.0f && ((this.game.shot.x < 0.0f || this.game.shot.y > 1.0f) && (this.game.crate.x < 0.0f || this.game.crate.y > 1.0f))) {
            // Even ints, negatives included, choose the shot, which happens on roughly half the
            // passes.
            this.dropShot = this.game.random.nextInt() % 2 == 0;
            this.game.helicopter.x = -4.0f;
            this.game.helicopter.state = 0;
        }
        // The helicopter state limits the release to one per pass of the helicopter across 0.8.
        if (this.game.helicopter.x > 0.8f && this.game.helicopter.state == 0) {
            if (this.dropShot) {
                // The shot starts falling from the helicopter with speedY 0.01 and state 0. index
                // -1 marks it as not resting on a stone, so the pinning step below skips it.
                this.game.shot.set(this.game.helicopter.x, this.game.helicopter.y, 0.0f, 0.01f, 0, -1);
            } else {
                // The crate starts at the top edge. Because its update subtracts speedY, the -0.1
                // moves it down 0.1 per frame.
                this.game.crate.set(this.game.helicopter.x, 0.0f, 0.0f, -0.1f, 0, 0);
            }
            this.game.helicopter.state++;
        }
        // While the shot rests on a stone, its y is taken from that stone each frame before the
        // fall step, so it rides the stone through jump shifts.
        if (this.game.shot.index != -1) {
            this.game.shot.y = this.game.stones[this.game.shot.index].y + ((this.game.policeFrames[0].getHeight() / this.game.screenHeight) / 2.0f);
        }
        this.game.shot.y += this.game.shot.speedY;
        // speedY grows by 0.03 every frame, even after set zeroes it on a stone.
        this.game.shot.speedY += 0.03f;
        // speedX is 0 while falling from the helicopter, and scrollSpeed once seated, so a seated
        // shot moves with the stones.
        this.game.shot.x -= this.game.shot.speedX;
        // Any contact between the shot and the player ends the run.
        if (collides(this.game.shot.x, this.game.shot.y, (this.game.policeFrames[0].getWidth() / this.game.screenWidth) / 2.0f, (this.game.policeFrames[0].getHeight() / this.game.screenHeight) / 2.0f, this.game.player.x, this.game.player.y, (this.game.charFrames[0].getHeight() / this.game.screenHeight) / 2.0f)) {
            gameOver();
        }
        for (int j = 0; j < this.game.stones.length; j++) {
            // The stone's box here covers its lower half: centre y + h/4 and half height h/4, so
            // it spans y to y + h/2.
            if (collides(this.game.stones[j].x, this.game.stones[j].y + ((this.game.stoneImages[this.game.stones[j].frame].getHeight() / this.game.screenHeight) / 4.0f), (this.game.stoneImages[this.game.stones[j].frame].getWidth() / this.game.screenWidth) / 2.0f, (this.game.stoneImages[this.game.stones[j].frame].getHeight() / this.game.screenHeight) / 4.0f, this.game.shot.x, this.game.shot.y, (this.game.policeFrames[0].getWidth() / this.game.screenWidth) / 2.0f)) {
                // Shot state goes 0 to 1 on the first stone contact and to 2 on every later one.
                // It also indexes policeFrames, so that array needs at least three images. set
                // re-seats the shot on stone j at scroll speed.
                if (this.game.shot.state == 0) {
                    this.game.shot.state = 1;
                } else {
                    this.game.shot.state = 2;
                }
                // The shot is seated with its bottom on the stone's centre line y, and index j
                // ties it to that stone for the pinning step.
                this.game.shot.set(this.game.shot.x, this.game.stones[j].y - ((this.game.policeFrames[0].getHeight() / this.game.screenHeight) / 2.0f), this.game.scrollSpeed, 0.0f, this.game.shot.state, j);
            }
            // Only a falling crate (state 0) can land. State 1 marks it as seated, speedX becomes
            // the scroll speed, and index 0 restarts the gem timer.
            if (collides(this.game.stones[j].x, this.game.stones[j].y + ((this.game.stoneImages[this.game.stones[j].frame].getHeight() / this.game.screenHeight) / 4.0f), (this.game.stoneImages[this.game.stones[j].frame].getWidth() / this.game.screenWidth) / 2.0f, (this.game.stoneImages[this.game.stones[j].frame].getHeight() / this.game.screenHeight) / 4.0f, this.game.crate.x, this.game.crate.y, (this.game.crateImage.getHeight() / this.game.screenHeight) / 2.0f) && this.game.crate.state == 0) {
                this.landedIndex = j;
                this.game.crate.set(this.game.crate.x, (this.game.stones[j].y - ((this.game.crateImage.getHeight() / this.game.screenHeight) / 2.0f)) - 0.001f, this.game.scrollSpeed, 0.0f, 1, 0);
                for (int i = 0; i < this.game.gems.length; i++) {
                    // Each gem gets x and y speeds of up to 0.1 in either direction, and a start
                    // frame of 0 to 4, since the absolute value of a remainder by 5 is 0 to 4.
                    float speedX = this.game.random.nextFloat() * (this.game.random.nextInt() % 2 == 0 ? -0.1f : 0.1f);
                    float magnitude = this.game.random.nextFloat();
                    float sign = this.game.random.nextInt() % 2 == 0 ? -0.1f : 0.1f;
                    int frame = Math.abs(this.game.random.nextInt() % 5);
                    this.game.gems[i].set(this.game.crate.x, this.game.crate.y, speedX, magnitude * sign, frame, 0);
                }
            }
            // A stone past -0.8 is recycled to the right end. Stones form a ring in array order,
            // so stone 0 follows the last stone.
            if (this.game.stones[j].x < -0.8f) {
                int randomFrame = Math.abs(this.game.random.nextInt() % this.game.stoneImages.length);
                this.game.stones[j].frame = randomFrame;
                this.stonesSinceGap++;
                if (j > 0) {
                    // Abuts the previous stone edge to edge. For example, with widths of 0.2 and
                    // 0.3 of the screen, the new centre is 0.25 past the previous one. The width
                    // used is that of the frame just drawn.
                    this.game.stones[j].x = this.game.stones[j - 1].x + ((this.game.stoneImages[this.game.stones[j - 1].frame].getWidth() / this.game.screenWidth) + (this.game.stoneImages[this.game.stones[j].frame].getWidth() / this.game.screenWidth)) / 2.0f;
                } else {
                    this.game.stones[j].x = this.game.stones[this.game.stones.length - 1].x + ((this.game.stoneImages[this.game.stones[this.game.stones.length - 1].frame].getWidth() / this.game.screenWidth) + (this.game.stoneImages[this.game.stones[j].frame].getWidth() / this.game.screenWidth)) / 2.0f;
                }
                // Sets the base height, where the stone's bottom edge (y + h/2) sits exactly on
                // the screen bottom.
                this.game.stones[j].y = 1.0f - ((this.game.stoneImages[this.game.stones[j].frame].getHeight() / this.game.screenHeight) / 2.0f);
                if (this.stonesSinceGap > 3) {
                    if (this.game.gapCount != 0) {
                        // nextFloat is in [0, 1), and its remainder by 0.29999998 is in [0, 0.3),
                        // so later gaps are 0.4 to 0.7 wide. The first gap of a game is 0.2 and
                        // bumps gapCount.
                        this.game.stones[j].x += (new Random().nextFloat() % 0.29999998f) + 0.4f;
                    } else {
                        this.game.stones[j].x += 0.2f;
                        this.game.gapCount++;
                    }
                    this.stonesSinceGap = 0;
                    if (!this.sparksActive) {
                        // A spark burst is tried at the stone that starts the new run, but only
                        // when no burst is active.
                        spawnParticles(((this.game.stones[j].x - ((this.game.stoneImages[0].getWidth() / this.game.screenWidth) / 2.0f)) / 100.0f), this.game.stones[j].y, j);
                    }
                } else {
                    // A stone inside a run copies the previous stone's frame and height, so all
                    // four stones of a run look alike and stand level.
                    int previousIndex = j > 0 ? j - 1 : this.game.stones.length - 1;
                    this.game.stones[j].frame = this.game.stones[previousIndex].frame;
                    this.game.stones[j].y = j > 0 ? this.game.stones[j - 1].y : this.game.stones[this.game.stones.length - 1].y;
                }
                // stonesSinceGap 0 marks the first stone after a gap and 3 marks the last of its run.
                // Only frames above 8 carry a brick, which needs more than nine stone images.
                if (this.stonesSinceGap == 0 && this.game.stones[j].frame > 8) {
                    // The left brick starts inside the stone's left end, offset by half a brick.
                    // The follow step later pins it to the stone's edge itself.
                    this.leftBrickX = (this.game.stones[j].x - ((this.game.stoneImages[0].getWidth() / this.game.screenWidth) / 2.0f)) + ((this.game.brickImages[4].getWidth() / this.game.screenWidth) / 2.0f);
                    this.leftBrickY = this.game.stones[j].y - ((this.game.brickImages[4].getHeight() / this.game.screenHeight) / 2.0f);
                    this.leftBrickIndex = j;
                }
                if (this.stonesSinceGap == 3 && this.game.stones[j].frame > 8) {
                    // The right brick starts inside the stone's right end, half a brick in from
                    // the edge.
                    this.rightBrickX = this.game.stones[j].x + ((this.game.stoneImages[0].getWidth() / this.game.screenWidth) * 0.5f) - ((this.game.brickImages[4].getWidth() / this.game.screenWidth) / 2.0f);
                    this.rightBrickY = this.game.stones[j].y - ((this.game.brickImages[4].getHeight() / this.game.screenHeight) / 2.0f);
                    this.rightBrickIndex = j;
                }
            }
        }
        // stoneIndex ends as the last stone, in array order, that overlaps the player
        // horizontally, or -1 if none does. handlePointer only allows a jump while it is not -1.
        this.game.player.stoneIndex = -1;
        for (int j2 = 0; j2 < this.game.stones.length; j2++) {
            // Stones scroll here, after recycling, so a recycled stone moves on the same frame it
            // is placed.
            this.game.stones[j2].x = this.game.stones[j2].x - this.game.scrollSpeed;
            // This box spans from the stone's centre line y down one full image height.
            if (collides(this.game.stones[j2].x, this.game.stones[j2].y + ((this.game.stoneImages[this.game.stones[j2].frame].getHeight() / this.game.screenHeight) / 2.0f), (this.game.stoneImages[this.game.stones[j2].frame].getWidth() / this.game.screenWidth) / 2.0f, (this.game.stoneImages[this.game.stones[j2].frame].getHeight() / this.game.screenHeight) / 2.0f, this.game.player.x, this.game.player.y, (this.game.charFrames[0].getHeight() / this.game.screenHeight) / 2.0f)) {
                // If the player's top edge is below the stone's centre line, the contact came from
                // the side or below, and the run ends.
                if (this.game.player.y - ((this.game.charFrames[0].getHeight() / this.game.screenHeight) / 2.0f) > this.game.stones[j2].y) {
                    gameOver();
                }
                // Stands the player with its bottom edge 0.001 above the stone's centre line.
                this.game.player.setPosition(this.game.player.x, this.game.stones[j2].y - ((this.game.charFrames[0].getHeight() / this.game.screenHeight) / 2.0f) - 0.001f, 0.0f);
                this.game.player.jumping = false;
                // The first landing after a jump drops every stone back to its base height,
                // undoing the airborne shift below.
                for (int k2 = 0; k2 < this.game.stones.length && this.resetPending; k2++) {
                    this.game.stones[k2].y = 1.0f - ((this.game.stoneImages[this.game.stones[k2].frame].getHeight() / this.game.screenHeight) / 2.0f);
                }
                this.resetPending = false;
            }
            // This test is horizontal overlap only, with no height check.
            if (this.game.stones[j2].x - ((this.game.stoneImages[this.game.stones[j2].frame].getWidth() / this.game.screenWidth) / 2.0f) < this.game.player.x + ((this.game.charFrames[0].getWidth() / this.game.screenWidth) / 2.0f) && this.game.stones[j2].x + ((this.game.stoneImages[this.game.stones[j2].frame].getWidth() / this.game.screenWidth) / 2.0f) > this.game.player.x - ((this.game.charFrames[0].getWidth() / this.game.screenWidth) / 2.0f)) {
                this.game.player.stoneIndex = j2;
            }
        }
        if (this.game.player.stoneIndex == -1 && !this.game.player.jumping) {
            // With no stone under the player and no jump in progress, the fall starts at 0.1 per
            // frame and gravity adds to it. The player crosses y 1.0 within a few frames, and the
            // run ends.
            this.game.player.velocityY = 0.1f;
        }
        for (int l = 0; l < this.game.farClouds.length; l++) {
            // A far cloud that is two sky widths past the left edge is placed one sky width after
            // its ring predecessor.
            if (this.game.farClouds[l].x < (-(this.game.skyImages[0].getWidth() / this.game.screenWidth)) * 2.0f) {
                if (l > 0) {
                    this.game.farClouds[l].x = this.game.farClouds[l - 1].x + (this.game.skyImages[0].getWidth() / this.game.screenWidth);
                } else {
                    this.game.farClouds[l].x = this.game.farClouds[this.game.farClouds.length - 1].x + (this.game.skyImages[0].getWidth() / this.game.screenWidth);
                }
                this.game.farClouds[l].setPosition(this.game.farClouds[l].x, 0.0f, Math.abs(this.game.random.nextInt() % 3));
            }
            // Far clouds scroll at a quarter of the stone speed.
            this.game.farClouds[l].x = this.game.farClouds[l].x - (this.game.scrollSpeed / 4.0f);
        }
        // While airborne, the stones and far clouds shift by a third of velocityY and the near clouds
        // by a twelfth. This happens only while the summed shift in fallDistance stays positive.
        if (this.game.player.jumping) {
            this.fallDistance -= this.game.player.velocityY / 3.0f;
            for (int l2 = 0; l2 < this.game.stones.length && this.fallDistance > 0.0f; l2++) {
                this.game.stones[l2].y = this.game.stones[l2].y - (this.game.player.velocityY / 3.0f);
            }
            for (int l2 = 0; l2 < this.game.farClouds.length && this.fallDistance > 0.0f; l2++) {
                this.game.farClouds[l2].y = this.game.farClouds[l2].y - (this.game.player.velocityY / 3.0f);
                // clouds is indexed by farClouds' length here, and farClouds by clouds' length
                // in the sky drawing loop, so both arrays must be at least that long.
                this.game.clouds[l2].y = this.game.clouds[l2].y - (this.game.player.velocityY / 12.0f);
            }
        }
        // The crate follows the same sign rules: x drops by speedX, and y drops by speedY, so a
        // negative speedY moves it down.
        this.game.crate.x -= this.game.crate.speedX;
        this.game.crate.y -= this.game.crate.speedY;
        // A collected crate (state 2) is thrown up 0.3 once when the player catches it below, then falls
        // 0.1 per frame.
        if (this.game.crate.state == 2) {
            this.game.crate.speedY = -0.1f;
        }
        // While the player is airborne, the stones shift vertically, so a seated crate is
        // re-seated on its landing stone each frame.
        if (this.game.player.jumping && this.game.crate.state == 1) {
            this.game.crate.y = this.game.stones[this.landedIndex].y - ((this.game.crateImage.getHeight() / this.game.screenHeight) / 2.0f);
        }
        // Gems move for 20 frames after the timer resets and stay visible for 30 (see where they are drawn).
        for (int m = 0; m < this.game.gems.length && this.game.crate.index < 20; m++) {
            this.game.gems[m].state++;
            this.game.gems[m].x += this.game.gems[m].speedX;
            this.game.gems[m].y += this.game.gems[m].speedY;
        }
        // crate.index is the gem timer. Landing (index 0) and a new high score (index 0) restart
        // it. A catch sets it to 50, which hides the gems at once.
        this.game.crate.index++;
        if (collides(this.game.crate.x, this.game.crate.y, (this.game.crateImage.getWidth() / this.game.screenWidth) / 2.0f, (this.game.crateImage.getHeight() / this.game.screenHeight) / 2.0f, this.game.player.x, this.game.player.y, (this.game.charFrames[0].getHeight() / this.game.screenHeight) / 2.0f) && this.game.crate.state == 1) {
            // Catching a seated crate sets state 2 and speedY 0.3, so y rises 0.3 on the next
            // move. The speed is halved: for example 0.08 becomes 0.04, which needs 100 frames at
            // 0.0001 to pass 0.05 and clear slowed.
            this.game.crate.set(this.game.crate.x, this.game.crate.y, 0.0f, 0.3f, 2, 50);
            this.game.scrollSpeed = this.game.scrollSpeed / 2.0f;
            this.slowed = true;
        }
        if (this.leftBrickIndex < this.game.stones.length) {
            // Pins the left brick's centre to the stone's left edge. The width comes from
            // stoneImages[0], not from the stone's own frame.
            this.leftBrickX = this.game.stones[this.leftBrickIndex].x - ((this.game.stoneImages[0].getWidth() / this.game.screenWidth) / 2.0f);
            this.leftBrickY = this.game.stones[this.leftBrickIndex].y - ((this.game.brickImages[4].getHeight() / this.game.screenHeight) / 2.0f);
        }
        if (this.rightBrickIndex < this.game.stones.length) {
            // Places the right brick's centre 0.6 of a brick width past the stone's right edge.
            this.rightBrickX = this.game.stones[this.rightBrickIndex].x + ((this.game.stoneImages[0].getWidth() / this.game.screenWidth) / 2.0f) + ((this.game.brickImages[4].getWidth() / this.game.screenWidth) * 0.6f);
            this.rightBrickY = this.game.stones[this.rightBrickIndex].y - ((this.game.brickImages[4].getHeight() / this.game.screenHeight) / 2.0f);
        }
        for (int m2 = 0; m2 < this.game.clouds.length; m2++) {
            gfx.drawImage(this.game.skyImages[this.game.farClouds[m2].frame], (int) (this.game.farClouds[m2].x * this.game.screenWidth), 0, Graphics.TOP | Graphics.LEFT);
        }
        // Each later drawImage covers the earlier ones. The order is sky, stones, player, bricks,
        // debris, shot, crate, gems, helicopter, water drop, new-score banner, pause button,
        // score.
        for (int m2 = 0; m2 < this.game.stones.length; m2++) {
            gfx.drawImage(this.game.stoneImages[this.game.stones[m2].frame], (int) (this.game.stones[m2].x * this.game.screenWidth), (int) (this.game.stones[m2].y * this.game.screenHeight), Graphics.VCENTER | Graphics.HCENTER);
        }
        if (this.sparksActive) {
            boolean isDone = true;
            for (int n = 0; n < this.game.sparks.length; n++) {
                if (this.game.sparks[n].y > 1.1) {
                    isDone = false;
                }
                this.game.sparks[n].x = this.game.sparks[n].x - this.game.scrollSpeed;
                // Taken together, the two tests pass only when x is at or below 0. A spark
                // therefore adds its own speed and advances its state only after it has scrolled
                // to the left edge.
                if (!(this.game.sparks[n].x > 1.56f) && !(this.game.sparks[n].x > 0.0f)) {
                    this.game.sparks[n].state++;
                    this.game.sparks[n].x += this.game.sparks[n].speedX;
                    this.game.sparks[n].y += this.game.sparks[n].speedY;
                }
            }
            if (isDone) {
                this.sparksActive = false;
            }
        }
        // The player animation steps one frame per paint through all charFrames.
        gfx.drawImage(this.game.charFrames[this.frameCount % this.game.charFrames.length], (int) (this.game.player.x * this.game.screenWidth), (int) (this.game.player.y * this.game.screenHeight), Graphics.VCENTER | Graphics.HCENTER);
        // Parked bricks are still drawn, at -100 screen widths, which is off screen.
        gfx.drawImage(this.game.brickImages[4], (int) (this.leftBrickX * this.game.screenWidth), (int) (this.leftBrickY * this.game.screenHeight), Graphics.VCENTER | Graphics.HCENTER);
        gfx.drawImage(this.game.brickImages[4], (int) (this.rightBrickX * this.game.screenWidth), (int) (this.rightBrickY * this.game.screenHeight), Graphics.VCENTER | Graphics.HCENTER);
        for (int n = 0; n < this.game.debris.length && this.game.debrisTimer < 50; n++) {
            if (this.game.debris[n].x > -0.1f && this.game.debris[n].x < 1.1f) {
                gfx.drawImage(this.game.brickImages[this.game.debris[n].state], (int) (this.game.debris[n].x * this.game.screenWidth), (int) (this.game.debris[n].y * this.game.screenHeight), Graphics.VCENTER | Graphics.HCENTER);
            }
        }
        // Shot state 1 is shown for exactly one frame and then becomes 2.
        gfx.drawImage(this.game.policeFrames[this.game.shot.state], (int) (this.game.shot.x * this.game.screenWidth), (int) (this.game.shot.y * this.game.screenHeight), Graphics.VCENTER | Graphics.HCENTER);
        if (this.game.shot.state == 1) {
            this.game.shot.state = 2;
        }
        gfx.drawImage(this.game.crateImage, (int) (this.game.screenWidth * this.game.crate.x), (int) (this.game.screenHeight * this.game.crate.y), Graphics.VCENTER | Graphics.HCENTER);
        // Gems draw while the gem timer is under 30, and their state cycles the five gem images.
        for (int m2 = 0; m2 < this.game.gems.length && this.game.crate.index < 30; m2++) {
            gfx.drawImage(this.game.gemImages[this.game.gems[m2].state % 5], (int) (this.game.gems[m2].x * this.game.screenWidth), (int) (this.game.gems[m2].y * this.game.screenHeight), Graphics.VCENTER | Graphics.HCENTER);
        }
        if (this.dropShot) {
            gfx.drawImage(this.game.heliFrames[this.frameCount % 2], (int) (this.game.helicopter.x * this.game.screenWidth), (int) (this.game.helicopter.y * this.game.screenHeight), Graphics.VCENTER | Graphics.HCENTER);
        }
        this.blinkTimer++;
        if (this.blinkTimer > 2000) {
            this.blinkTimer = 0;
        }
        if (this.blinkTimer < 500) {
            // The drop jumps to a new random spot within the top-left tenth of the screen on every
            // frame it shows.
            gfx.drawImage(this.game.waterdropImage, (int) (this.game.screenWidth * (this.game.random.nextFloat() / 10.0f)), (int) (this.game.screenHeight * (this.game.random.nextFloat() / 10.0f)), Graphics.TOP | Graphics.LEFT);
        }
        // This fires only when newScoreTimer is exactly 50. After the reset it counts to 30 and
        // stops, so it does not fire again by itself.
        if (this.game.score > this.game.getHighScore() && this.game.newScoreTimer == 50) {
            this.game.newScoreTimer = 0;
            this.game.crate.index = 0;
            for (int n = 0; n < this.game.gems.length; n++) {
                float speedX = this.game.random.nextFloat() * (this.game.random.nextInt() % 2 == 0 ? -0.1f : 0.1f);
                float magnitude = this.game.random.nextFloat();
                float sign = this.game.random.nextInt() % 2 == 0 ? -0.1f : 0.1f;
                int frame = Math.abs(this.game.random.nextInt() % 5);
                this.game.gems[n].set(0.0f, 0.0f, speedX, magnitude * sign, frame, 0);
            }
        }
        if (this.game.newScoreTimer < 30) {
            // The banner alternates between two images each frame until newScoreTimer reaches 30.
            gfx.drawImage(this.game.newScoreImages[this.frameCount % 2], (int) (this.game.screenWidth / 2.0f), (int) (this.game.screenHeight / 2.0f), Graphics.VCENTER | Graphics.HCENTER);
            this.game.newScoreTimer++;
        }
        // The image is chosen by menuSelection % 2, so the button shows its highlighted form while
        // handlePointer reports the pointer over it (1).
        gfx.drawImage(this.game.pauseImages[this.game.menuSelection % 2], (int) (this.game.screenWidth - this.game.pauseImages[this.game.menuSelection % 2].getWidth()) + 10, (int) (this.game.screenHeight - this.game.pauseImages[this.game.menuSelection % 2].getHeight()) + 10, Graphics.VCENTER | Graphics.HCENTER);
        if (this.slowed) {
            // While slowed, the score rises once every fourth frame; otherwise it rises by one
            // each frame.
            if (this.frameCount % 4 == 0) {
                this.game.score++;
            }
        } else {
            this.slowed = false;
            this.game.score++;
        }
        // The score is drawn last, at the top-left corner.
        this.game.drawNumber(gfx, this.game.score, 0, 0);
    }

    private void spawnParticles(float x, float y, int index) {
        long currentTime = System.currentTimeMillis();
        // The last decimal digit of the clock decides the effect: even digits skip it. Digit 7
        // gives frame 1 and speedX -7 * jumpSpeed.
        if (currentTime % 10 % 2 == 0) {
            return;
        }
        this.sparksActive = true;
        for (int i = 0; i < this.game.sparks.length; i++) {
            // For example, with clock digit 7, speedX is -7 * jumpSpeed. If that exceeds
            // scrollSpeed, it is replaced by 2% of scrollSpeed. Every spark receives the same
            // values, starting at the stone's point.
            float speedX = (-(currentTime % 10)) * this.game.jumpSpeed;
            if (speedX > this.game.scrollSpeed) {
                speedX = this.game.scrollSpeed * 0.02f;
            }
            this.game.sparks[i].set(x, y, speedX, -0.03f, (int) ((currentTime % 10) % 3), index);
        }
    }

    // Overlap test between a box (centre x1/y1, half extents) and a square of half size halfWidth2 centred at x2/y2.
    static boolean collides(float x1, float y1, float halfWidth1, float halfHeight1, float x2, float y2, float halfWidth2) {
        // The edges are inclusive, and halfWidth2 serves both axes. For example, x1 0.5, hw1 0.1,
        // x2 0.65, hw2 0.05 gives 0.15 <= 0.15, so the test is true. Units only need to agree;
        // handlePointer passes pixels in state 1 and fractions in state 13.
        if (Math.abs(x2 - x1) <= halfWidth1 + halfWidth2 && Math.abs(y2 - y1) <= halfHeight1 + halfWidth2) {
            return true;
        }
        return false;
    }

	final boolean handlePointer(int action, int px, int py) {
		// Cleared on every pointer event, so the highlight lasts only while the latest event lies
		// over a button.
		game.menuSelection = 0;

		switch (GameCanvas.state) {
		case 1:

			// Pixel test with a 5-pixel margin, matching where paint draws the pause button.
			if (GameCanvas2.collides(game.screenWidth - game.pauseImages[0].getWidth() + 10, game.screenHeight
					- game.pauseImages[0].getHeight() + 10, game.pauseImages[0].getWidth() / 2, game.pauseImages[0]
					.getHeight() / 2, px, py, 5)) {
				game.menuSelection = 1;
			}

			// Action 2 over the pause button requests state 12.
			if (action == 2 && game.menuSelection == 1) {
				GameCanvas.state = 12;
				game.menuSelection = 0;
			}

			// A jump needs action 0 away from the pause button, no jump already in progress, and a
			// stone under the player.
			if (action == 0 && game.menuSelection != 1 && !game.player.jumping
					&& game.player.stoneIndex >= 0) {

				// All stones return to base height, dropping any shift left over from the previous
				// jump.
				for (int i = 0; i < game.stones.length; i++) {

					game.stones[i].y = 1.0f - (game.stoneImages[game.stones[i].frame].getHeight() / game.screenHeight / 2.0f);
				}

				// This loop also scrolls every stone one extra scrollSpeed step outside paint. It
				// tests full stone boxes, centred at y with half height h/2.
				for (int j = 0; j < game.stones.length; j++) {
					game.stones[j].x -= game.scrollSpeed;

					if (GameCanvas2.collides(game.stones[j].x, game.stones[j].y, game.stoneImages[game.stones[j].frame]
							.getWidth()
							/ game.screenWidth / 2.0f, game.stoneImages[game.stones[j].frame].getHeight()
							/ game.screenHeight / 2.0f, game.player.x, game.player.y,
							game.charFrames[0].getHeight() / game.screenHeight / 2.0f)) {

						game.player.setPosition(game.player.x, game.player.y, 0.0f);
						game.player.velocityY = 0.0f;
						game.player.jumping = false;
					}
				}
				// jumping ends true even if the loop above cleared it. fallDistance and resetPending
				// restart the airborne shift and the landing's height reset in paint.
				game.player.jumping = true;
				game.player.velocityY = game.jumpSpeed;
				// paint seats a standing player 0.001 above the stone; this lift leaves a 0.051
				// gap at takeoff.
				game.player.y -= 0.05f;
				fallDistance = 0.0f;
				resetPending = true;
			}

			break;

		case 13:

			// The game-over buttons are tested in screen fractions, so the pointer pixels are
			// divided by this canvas's size.
			if (GameCanvas2.collides(0.8f, 0.83f, game.backImages[0].getWidth() / game.screenWidth / 2.0f, game.backImages[0].getHeight() / game.screenHeight / 2.0f,
					(float) px / this.getWidth(), (float) py / this.getHeight(), 0.05f)) {
				game.menuSelection = 1;
			}

			if (GameCanvas2.collides(0.74f, -0.84f, game.runImages[0].getWidth() / game.screenWidth / 2.0f, game.runImages[0].getHeight() / game.screenHeight / 2.0f,
					(float) px / this.getWidth(), (float) py / this.getHeight(), 0.05f)) {
				game.menuSelection = 2;
			}

			// Action 2 commits the choice: 1 sets state 2, and 2 returns to the run through
			// restart.
			if (action == 2) {
				switch (game.menuSelection) {

				case 1:
					GameCanvas.state = 2;
					break;

				case 2:
					GameCanvas.state = 1;
					restart();
					break;

				}
				game.menuSelection = 0;
			}

			break;

		}

		return true;
	}

	/**
	 * Both bricks are parked off screen. The brick indices and this class's timers keep their
	 * values, so a brick whose index is below stones.length is moved beside that stone again on
	 * the next paint.
	 */
	final void restart() {
		this.rightBrickX = -100.0f;
		this.leftBrickX = -100.0f;
		GameCanvas.state = 1;
		game.resetGame();
	}

}
