/*
 * Runs a collectible from spawn to collection. spawn picks a random velocity and a random variant
 * that decides its look, size and reward. updateAgainst is the per-frame entry point: it adds the
 * scroll offset, lets update move the pickup in tenths of a pixel and call move for look cycling
 * and edge handling, then moves the hit box and tests it against the player. active gates all of
 * this; collecting the pickup or losing it off-screen clears it, and spawn sets it again.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Collectible thrown out at a random velocity. It bounces off a 0 to 160 box up to 5 times, is
 * dropped once it leaves 0 to 176, and is collected on touching any player hit box.
 */
public class Pickup extends Mover
{
    public boolean active;
    public int hitFlag;
    /**
     * Frame lists by variant. Variants 2 to 4 are the weapon looks that move cycles through.
     */
    private static int[][][] frames;
    private int fracY;
    private int fracX;
    private int kind;
    private int variant;
    private int drawWidth;
    private int drawHeight;
    /**
     * Created anew in each spawn and sized then by placeSprite, so it keeps the spawned variant's
     * size while the look cycles.
     */
    private Rect hitBox;
    private int startX;
    private int velX;
    private int velY;
    /**
     * Updates left before a weapon pickup shows its next look.
     */
    private int lifeTimer;
    /**
     * Edge bounces left. At 0 the pickup stops reflecting and is dropped once it leaves the
     * screen.
     */
    private int bounces;
    
    static {
        Pickup.frames = new int[][][] { { { 104, 0, 2 }, { 115, 0, 2 } }, { { 72, 0, 3 }, { 88, 0, 3 } }, { { 0, 0, 5 }, { 12, 0, 5 } }, { { 24, 0, 5 }, { 36, 0, 5 } }, { { 48, 0, 5 }, { 60, 0, 5 } }, { { 126, 0, 5 } } };
    }
    
    public Pickup() {
        this.active = false;
        this.hitFlag = 0;
        this.fracY = 0;
        this.fracX = 0;
        this.kind = 0;
        this.variant = 0;
        this.drawWidth = 0;
        this.drawHeight = 0;
        this.startX = 0;
        this.velX = 0;
        this.velY = 0;
        this.lifeTimer = 0;
        this.bounces = 0;
    }
    
    public void spawn( final int x, final int y, final int kind ) {
        this.hitBox = new Rect( 0, 0, 0, 0 );
        this.setPosition( x, y );
        this.startX = x;
        this.kind = kind;
        this.active = true;
        // Each component is 30 minus randomInt(60); for example 30 - 22 = 8.
        this.velX = 30 - GameCanvas.randomInt( 60 );
        this.velY = 30 - GameCanvas.randomInt( 60 );
        // keep a minimum speed of 15 in each direction
        if ( this.velX < 15 && this.velX > 0 ) {
            this.velX += 15;
        }
        else if ( this.velX > -15 && this.velX < 0 ) {
            this.velX -= 15;
        }
        if ( this.velY < 15 && this.velY > 0 ) {
            this.velY += 15;
        }
        else if ( this.velY > -15 && this.velY < 0 ) {
            this.velY -= 15;
        }
        this.lifeTimer = 20;
        this.bounces = 5;
        // Cases 0, 1 and 3 give variant 0, case 2 gives variant 1 and cases 4 to 6 give variant 5.
        // Any other value picks one of the three weapon variants at random.
        switch ( GameCanvas.randomInt( 15 ) ) {
            case 0:
            case 1:
            case 3: {
                this.variant = 0;
                break;
            }
            case 2: {
                this.variant = 1;
                break;
            }
            case 4:
            case 5:
            case 6: {
                this.variant = 5;
                break;
            }
            default: {
                this.variant = 2 + GameCanvas.randomInt( 3 );
                break;
            }
        }
        this.placeSprite( x, y );
    }
    
    public int update( final Graphics g, final int scrollX, final int scrollY ) {
        if ( super.running ) {
            this.fracX += this.velX;
            final int stepX = this.fracX / 10;
            this.fracX %= 10;
            this.fracY += this.velY;
            final int stepY = this.fracY / 10;
            this.fracY %= 10;
            this.posX += stepX;
            this.posY += stepY;
            // move runs after the step, so the bounce test sees the new position and can pull it
            // back inside before drawing.
            this.move();
            this.drawFrame( g, GameCanvas.pickupImage, this.posX + scrollX, this.posY + scrollY, Pickup.frames[this.variant], this.drawWidth, this.drawHeight );
        }
        return 0;
    }
    
    public void updateAgainst( final Graphics g, final GameScene player, final int scrollX, final int scrollY ) {
        if ( this.active ) {
            this.posX += scrollX;
            this.posY += scrollY;
            this.update( g, scrollX, scrollY );
            // The box sits one pixel right of the sprite and moves only after update, so the
            // collision test uses this frame's position.
            this.hitBox.setPosition( this.posX + 1, this.posY );
            this.handleCollision( player );
        }
    }
    
    public void move() {
        // weapon pickups cycle through their three looks
        if ( this.variant > 1 && this.variant != 5 ) {
            --this.lifeTimer;
            if ( this.lifeTimer < 0 ) {
                ++this.variant;
                if ( this.variant > 4 ) {
                    this.variant = 2;
                }
                this.lifeTimer = 40;
            }
        }
        if ( this.bounces > 0 ) {
            // The else-if chain handles one edge per update: the position is set one pixel inside
            // and that component is reversed. Example: posX -2 becomes 1, velX flips and bounces
            // drops from 5 to 4.
            if ( this.posX <= 0 ) {
                this.posX = 1;
                this.velX = -this.velX;
                --this.bounces;
            }
            else if ( this.posX >= 160 ) {
                this.posX = 159;
                this.velX = -this.velX;
                --this.bounces;
            }
            else if ( this.posY <= 0 ) {
                this.posY = 1;
                this.velY = -this.velY;
                --this.bounces;
            }
            else if ( this.posY >= 160 ) {
                this.posY = 159;
                this.velY = -this.velY;
                --this.bounces;
            }
        }
        else if ( this.posX <= 0 || this.posX >= GameConfig.screenWidth ) {
            this.deactivate();
        }
        else if ( this.posY <= 0 || this.posY >= 176 ) {
            this.deactivate();
        }
    }
    
    private void placeSprite( final int x, final int y ) {
        switch ( this.variant ) {
            case 0: {
                this.drawWidth = 11;
                this.drawHeight = 16;
                break;
            }
            case 2:
            case 3:
            case 4: {
                this.drawWidth = 12;
                this.drawHeight = 16;
                break;
            }
            case 5: {
                this.drawWidth = 14;
                this.drawHeight = 15;
                break;
            }
            // Variant 1 falls through to this 16 by 16 case.
            default: {
                this.drawWidth = 16;
                this.drawHeight = 16;
                break;
            }
        }
        this.hitBox.set( x, y, this.drawWidth, this.drawHeight );
    }
    
    private void deactivate() {
        this.active = false;
    }
    
    private void handleCollision( final GameScene player ) {
        // The method returns right after the reward, so only the first overlapping player box
        // counts and a pickup pays out once.
        for ( int i = 0; i < player.hitbox.length; ++i ) {
            if ( Rect.intersects( player.hitbox[i], this.hitBox ) ) {
                // Every variant gives 300 points and sets hitFlag to 3 before its own reward.
                ResultPanel.addScore( 300 );
                this.hitFlag = 3;
                this.deactivate();
                switch ( this.variant ) {
                    case 0: {
                        ResultPanel.countHit();
                        break;
                    }
                    case 1: {
                        ResultPanel.addLife();
                        break;
                    }
                    case 2:
                    case 3:
                    case 4: {
                        // Picking up the weapon type already in use raises its level. A different
                        // type only switches fireMode and keeps the level.
                        if ( player.fireMode == this.variant - 2 ) {
                            player.setWeapon( player.weapon + 1 );
                            break;
                        }
                        // fireMode is the variant minus 2, so variant 3 sets mode 1.
                        player.fireMode = this.variant - 2;
                        break;
                    }
                    case 5: {
                        player.chargeUp();
                        break;
                    }
                }
                return;
            }
        }
    }
}
