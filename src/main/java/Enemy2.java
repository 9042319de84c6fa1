/*
 * Drives one enemy shot from a per-kind table in setup through per-frame motion and drawing.
 * render is the per-frame entry point and dispatches on state. In state 1 it calls update, which
 * adds the accelerations to the velocities, moves in tenths of a pixel plus the scroll offset,
 * culls the shot once it leaves the play area and keeps hitBox on the sprite. The owner reads the
 * public fields kind, health, state, hitBox, exploding and finished, and calls setState to switch
 * a hit shot to the explosion or spark strip.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Pooled shot reused through setup and reset. State 1 moves and draws it. States 2 and 3 each
 * play a one-shot animation, then reset it and set finished. Reset parks it at x -40 until the
 * next setup.
 */
public class Enemy2 extends Mover
{
    /**
     * Sprite size in pixels, passed to drawFrame and used by the top-edge cull in update and by
     * the explosion offset in render.
     */
    private int width = 0;
    private int height = 0;
    public int kind = 0;
    public int health = 0;
    /**
     * Velocities are in tenths of a pixel per update, and accelX and accelY are added to them on
     * every update before the move.
     */
    private int velX = 0;
    private int accelY = 1;
    private int accelX = 1;
    private int tick = 0;
    public int state = 0;
    private int velY = 0;
    /**
     * Carried remainders of the tenth-pixel motion, so speeds under 10 still move the shot over
     * several updates. They keep the sign of the velocity because Java division truncates toward
     * zero.
     */
    private int fracX = 0;
    private int fracY = 0;
    public Rect hitBox;
    /**
     * Frame lists indexed by frameIndex, each handed whole to drawFrame. setup maps kind to
     * frameIndex, so kind 8 uses list 4 and kinds 4 to 6 use lists 5 to 7.
     */
    private static int[][][] frames = { { { 1, 32, 1 } }, { { 0, 0, 2 }, { 0, 9, 2 } }, { { 0, 18, 3 }, { 6, 18, 3 } }, { { 24, 0, 1 }, { 24, 13, 1 } }, { { 12, 0, 2 }, { 12, 13, 2 } }, { { 0, 118, 2 } }, { { 12, 27, 2 } }, { { 16, 119, 2 } }, { { 47, 121, 2 } }, { { 41, 121, 2 } } };
    private int frameIndex = 0;
    /**
     * Six-frame strip drawn in state 2 at explosionWidth by explosionHeight; sparkFrames is the
     * three-frame strip for state 3.
     */
    public static int[][] explosionFrames = { { 0, 93, 2 }, { 30, 93, 2 }, { 0, 68, 2 }, { 30, 68, 2 }, { 0, 43, 2 }, { 30, 43, 2 } };
    public static int[][] sparkFrames = { { 43, 27, 2 }, { 43, 11, 2 }, { 43, -3, 2 } };
    public static int explosionWidth = 30;
    public static int explosionHeight = 25;
    public static int sparkWidth = 14;
    public static int sparkHeight = 15;
    /**
     * render sets this to 1 once the shot is culled or its animation ends, and reset clears it, so
     * render sets it after calling reset.
     */
    public int finished = 0;
    private int delay = 0;
    public boolean exploding = false;
    
    public Enemy2( final int x, final int y ) {
        this.setPosition( x, y );
        // The given position is overwritten at once, so a new shot starts parked at x -40 like a
        // reset one. The hit box still takes the given x and y, with a size of 0 until setup.
        this.posX = -40;
        this.posY = 0;
        this.hitBox = new Rect( x, y - 1, this.width, this.height );
    }
    
    /**
     * Clears motion and exploding, then applies the per-kind stats. Kinds 1 and 2 use both start
     * velocities, and kinds 7 and 9 use only startVelX. A kind outside 0 to 9 keeps the previous
     * size, frame and hit box.
     */
    public void setup( final int kind, final int x, final int y, final int startVelX, final int startVelY ) {
        this.kind = kind;
        this.exploding = false;
        this.velX = 0;
        this.velY = 0;
        // state is assigned directly, so the setState call at the end sees no change and leaves
        // exploding false.
        this.state = 1;
        this.tick = 0;
        this.delay = 0;
        this.accelY = 1;
        this.accelX = 0;
        switch ( kind ) {
            case 0: {
                this.frameIndex = 0;
                this.width = 3;
                this.height = 11;
                this.health = 40;
                // Kind 0 starts at 8 pixels per update upward and speeds up by 0.2 each update, so
                // velY goes -82, -84 and so on.
                this.velY = -80;
                this.accelY = -2;
                this.hitBox.set( x, y, this.width, this.height );
                break;
            }
            case 1: {
                this.frameIndex = 1;
                this.width = 9;
                this.height = 9;
                this.health = 60;
                // The vertical acceleration follows the sign of startVelY, so the shot speeds up
                // in the direction it was fired. A startVelY of 0 counts as downward.
                if ( startVelY >= 0 ) {
                    this.accelY = 1;
                }
                else {
                    this.accelY = -1;
                }
                this.velX = startVelX;
                this.velY = startVelY;
                // Inset by one pixel on each side: a 7 by 7 box for the 9 by 9 sprite.
                this.hitBox.set( x + 1, y + 1, this.width - 2, this.height - 2 );
                break;
            }
            case 2: {
                this.frameIndex = 2;
                this.width = 6;
                this.height = 6;
                this.health = 70;
                this.velX = startVelX;
                this.velY = startVelY;
                if ( startVelY >= 0 ) {
                    this.accelY = 1;
                }
                else {
                    this.accelY = -1;
                }
                this.hitBox.set( x, y + 1, this.width, this.height - 2 );
                break;
            }
            case 3: {
                this.frameIndex = 3;
                this.width = 7;
                this.height = 13;
                this.health = 80;
                this.velX = 0;
                this.velY = 1;
                // Kind 3 falls. velY becomes 11, 21 and 31 on the first three updates, so with the
                // remainders carried it moves 1, 2, then 3 pixels.
                this.accelY = 10;
                // The box is 30 tall, 17 more than the sprite, so it also covers the 19-pixel
                // trail that update draws 13 pixels below the sprite.
                this.hitBox.set( x, y + 1, this.width, this.height + 17 );
                this.delay = 10;
                break;
            }
            case 4: {
                this.frameIndex = 5;
                this.width = 13;
                this.height = 15;
                this.health = 80;
                this.velY = -80;
                this.accelY = -2;
                this.hitBox.set( x, y, this.width, this.height );
                break;
            }
            case 5: {
                this.frameIndex = 6;
                this.width = 19;
                this.height = 16;
                this.health = 110;
                this.velY = -80;
                this.accelY = -2;
                this.hitBox.set( x, y, this.width, this.height );
                break;
            }
            case 6: {
                this.frameIndex = 7;
                this.width = 25;
                this.height = 17;
                this.health = 180;
                this.velY = -80;
                this.accelY = -4;
                this.hitBox.set( x, y, this.width, this.height );
                break;
            }
            case 7: {
                this.frameIndex = 8;
                this.width = 6;
                this.height = 12;
                this.health = 40;
                this.velY = -80;
                this.velX = startVelX;
                this.accelY = -2;
                // Kinds 7 and 9 differ only in frame and the sign of accelX, so one curves left and
                // the other right.
                this.accelX = -3;
                this.hitBox.set( x, y, this.width, this.height );
                break;
            }
            case 8: {
                this.frameIndex = 4;
                this.width = 5;
                this.height = 13;
                this.health = 150;
                this.velX = 0;
                this.velY = 80;
                // Kind 8 starts downward and is braked: velY runs 66, 52, 38, 24, 10, then -4 on
                // the sixth update, and it climbs after that.
                this.accelY = -14;
                // The box starts 18 pixels above the sprite and is 30 tall, taking in the trail
                // that update draws 19 pixels above it.
                this.hitBox.set( x, y - 18, this.width, 30 );
                break;
            }
            case 9: {
                this.frameIndex = 9;
                this.width = 6;
                this.height = 12;
                this.health = 40;
                this.velY = -80;
                this.velX = startVelX;
                this.accelY = -2;
                this.accelX = 3;
                this.hitBox.set( x, y, this.width, this.height );
                break;
            }
        }
        // Position is applied after the switch, so every kind starts exactly at x and y.
        this.setPosition( x, y );
        this.setState( this.state );
    }
    
    public int update( final Graphics g, final int scrollX, final int scrollY ) {
        if ( super.running ) {
            // Acceleration is applied before the move, so the first update already moves at the
            // start velocity plus one step of acceleration.
            this.velY += this.accelY;
            this.velX += this.accelX;
            // Only the positive side is capped, so a negative accelX keeps growing velX without
            // limit.
            if ( this.velX > 80 ) {
                this.velX = 80;
            }
            // velocities are in tenths of a pixel; the remainder is carried over
            this.fracX += this.velX;
            // Example: velY -82 gives fracY -82, a step of -8 and a remainder of -2.
            int step = this.fracX / 10;
            this.fracX %= 10;
            this.posX += step + scrollX;
            this.fracY += this.velY;
            step = this.fracY / 10;
            this.fracY %= 10;
            this.posY += step + scrollY;
            // A shot past the right edge, or more than 10 pixels past the left edge, is reset and
            // reported as -1, which render turns into finished.
            if ( this.posX >= GameConfig.screenWidth || this.posX <= -10 ) {
                this.reset();
                return -1;
            }
            // Vertically the shot is culled once its bottom edge reaches topLimit, or once its top
            // passes 10 pixels beyond bottomLimit.
            if ( this.posY + this.height <= GameConfig.topLimit || this.posY > GameConfig.bottomLimit + 10 ) {
                this.reset();
                return -1;
            }
            // The box follows the sprite's top-left corner, and kind 8 then moves it back up by 18
            // to keep its setup offset.
            this.hitBox.setPosition( this.posX, this.posY );
            switch ( this.kind ) {
                case 3: {
                    GfxUtil.drawImageClip( g, GameCanvas.splashImage, this.posX, this.posY + 13, 17, 0, 7, 19 );
                    this.hitBox.setPosition( this.posX, this.posY );
                    break;
                }
                case 8: {
                    GfxUtil.drawImageClip( g, GameCanvas.splashImage, this.posX - 1, this.posY - 19, 5, 24, 7, 19 );
                    this.hitBox.setPosition( this.posX, this.posY - 18 );
                    break;
                }
            }
            // A 1 from drawFrame is passed back to the caller; render only acts on a negative
            // result.
            if ( this.drawFrame( g, GameCanvas.splashImage, this.posX, this.posY, Enemy2.frames[this.frameIndex], this.width, this.height ) == 1 ) {
                return 1;
            }
        }
        return 0;
    }
    
    /**
     * Sets exploding only on entering state 2 or 3. Setting the current state again changes
     * nothing, and only setup clears exploding.
     */
    public void setState( final int state ) {
        if ( this.state != state ) {
            this.state = state;
            if ( state == 2 || state == 3 ) {
                this.exploding = true;
            }
        }
    }
    
    public void reset() {
        this.restart();
        // The hit box is zeroed so the parked shot keeps no area at its last position.
        this.hitBox.set( 0, 0, 0, 0 );
        this.posX = -40;
        this.posY = 0;
        this.finished = 0;
    }
    
    public void render( final Graphics g, final int scrollX, final int scrollY ) {
        // A local copy, so the animation offsets do not move the stored position.
        int posX = this.posX;
        switch ( this.state ) {
            case 1: {
                if ( this.update( g, scrollX, scrollY ) < 0 ) {
                    this.finished = 1;
                    break;
                }
                break;
            }
            case 2: {
                // When the shot is moving right, its explosion is drawn one sprite width further
                // right.
                if ( this.velX > 0 ) {
                    posX = this.posX + this.width;
                }
                // explosionHeight / 3 is 25 / 3 = 8. State 3 also uses this offset, not sparkHeight.
                if ( this.drawFrame( g, GameCanvas.splashImage, posX + scrollX, this.posY - Enemy2.explosionHeight / 3 + scrollY, Enemy2.explosionFrames, Enemy2.explosionWidth, Enemy2.explosionHeight ) == 1 ) {
                    // A 1 from drawFrame ends the animation here. reset runs first because it
                    // clears finished.
                    this.reset();
                    this.finished = 1;
                    break;
                }
                break;
            }
            case 3: {
                if ( this.velX > 0 ) {
                    // The spark shifts by half the sprite width instead, for example 4 pixels for
                    // a 9-wide kind 1 shot.
                    posX = this.posX + this.width / 2;
                }
                if ( this.drawFrame( g, GameCanvas.splashImage, posX + scrollX, this.posY - Enemy2.explosionHeight / 3 + scrollY, Enemy2.sparkFrames, Enemy2.sparkWidth, Enemy2.sparkHeight ) == 1 ) {
                    this.reset();
                    this.finished = 1;
                    break;
                }
                break;
            }
        }
    }
}
