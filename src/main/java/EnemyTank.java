import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* Ship that moves with the scroll position and fires at the scene's player position.
*****************************************************************************************
*/
public class EnemyTank
{
// constants ---------------------------------------------------------------------------
private int spriteWidth = 23,                                                 // sprite width
            spriteHeight = 23;                                                //   sprite height

public boolean active = false;                                             // spawned and used?
public boolean retreating = false;                                         // moved off screen?

public int frame = 0;                                                      // frame within animation
/**
 * Indexed by frame 0..7, as returned by getDirection.
 */
private int [][] frameTable;                                                  // references one of the frame tables below
private static int [][] idleFrames =                                             // source X,Y per direction
{
	{92,0},{0,0},{138,0},{46,0},{115,0},{161,0},{69,0},{23,0}
};
private static int [][] runFrames =
{
	{92,58},{0,58},{138,58},{46,58},{115,58},{161,58},{69,58},{23,58}
};
private static int [][] shootFrames =
{
	{55,0},{22,0},{0,0},{77,0},{44,0},{11,0},{66,0},{33,0}
};
private static int [][] hitFrames =
{
	{55,40},{22,40},{0,40},{77,40},{44,40},{11,40},{66,40},{33,40}
};
private static int [][] deathFrames =
{
	{52,119},{0,119},{78,119},{26,119},{65,119},{91,119},{66,119},{33,119}
};

/**
 * Shot origin per frame, relative to the sprite's top left.
 */
private static int [][] shotOffsets =                                            // shot origin per direction
{
	{6,10},{6,0},{0,6},{10,5},{0,10},{0,0},{10,10},{10,10},{0,0}
};

private int shotType = 2;                                                  // set based on kind
private int kind = 0;                                                      // see spawn()
public int health = 0;
private int startX = 0,                                                   // startup position
                     startY = 0;
/**
 * Recomputed each frame as startX + scrollX, so the ship moves with the scroll.
 */
public int posX = 0;                                                      // position after startup
private int posY = 0;
private int tickCounter = 0;                                               // for non-blocking timer
private int groundX = 0,                                                  // tile layer scroll at startup
            groundY = 0;
private ScrollLayer ground = null;                                         // tile layer carrying the ship
public boolean canShoot = true;                                           // shooting?
private int fireInterval = 0;                                              // ticks between shots
/**
 * A shot with posX -40 is free. Any shot further right is in flight.
 */
public Enemy2 [] shots = new Enemy2[3];                                   // shots fired by this ship

// hitboxes
public Rect hitbox;                                                    // hitbox coordinates for collision detection

// constructor ------------------------------------------------------
public EnemyTank()
{
	// init
	for (int i=0; i<shots.length; i++) shots[i] = new Enemy2(0, 0);

	hitbox = new Rect(0, 0, 0, 0);
}

// general ----------------------------------------------------------------------------
/**
 * Set up the ship of the given kind at the given start offset.
 */
public void spawn(int kind, int posX, int posY)
{
	// Kinds 0 to 4 set the frames, health and size. Any other kind keeps the previous kind's
	// values.
	this.kind = kind;

	frame = 0;

	startX = posX;
	startY = posY;
	this.posX = 0;
	this.posY = 0;

	tickCounter = 0;
	active = true;

	retreating = false;

	switch (kind)
	{
		case 0:
			frameTable = idleFrames;

			shotType = 1;
			health = 400;
			fireInterval = 50;
			canShoot = true;

			spriteWidth = 23;
			spriteHeight = 23;
			break;

		case 1:
			frameTable = runFrames;

			shotType = 1;
			health = 500;
			fireInterval = 50;
			canShoot = true;

			spriteWidth = 23;
			spriteHeight = 23;
			break;

		case 2:
			frameTable = shootFrames;

			shotType = 2;
			health = 500;
			fireInterval = 50;
			canShoot = true;

			spriteWidth = 11;
			spriteHeight = 11;
			break;

		case 3:
			frameTable = deathFrames;

			shotType = 2;
			health = 500;
			fireInterval = 50;
			canShoot = true;

			spriteWidth = 13;
			spriteHeight = 13;
			break;

		case 4:
			frameTable = hitFrames;

			shotType = 2;
			health = 350;
			fireInterval = 50;
			canShoot = true;

			spriteWidth = 11;
			spriteHeight = 11;
			break;
	}

	// The hitbox spans the sprite size, and its position is set every drawn frame.
	hitbox.set(0,0, spriteWidth-1,spriteHeight-1);

	setFrame(frame);                                               // apply initial settings
}

/**
 * Get heading from this ship to the given target (e.g. scene player).
 *
 * Heading is returned as 1:1 offset to frame/animation number.
 */
public int getDirection(int targetX, int targetY)
{
	// Tests run in order and the first match wins. Targets within the sprite's own box fall
	// through to 0. With a 23-pixel sprite, dx -5 and dy 30 give 4.
	final int dx = targetX - posX;
	final int dy = targetY - posY;

	if (dx < 0 && dy > spriteHeight)
	{
		return 4;
	}

	if (dx < spriteWidth && dy > spriteHeight)
	{
		return 0;
	}

	if (dx >= spriteWidth && dy > spriteHeight)
	{
		return 6;
	}

	if (dx >= spriteWidth && dy <= spriteHeight)
	{
		return 3;
	}

	if (dx < 0 && dy < 0)
	{
		return 5;
	}

	if (dx < 0 && dy <= spriteHeight)
	{
		return 2;
	}

	if (dx >= spriteWidth && dy < 0)
	{
		return 7;
	}

	if (dx < spriteWidth && dy < 0)
	{
		return 1;
	}

	return 0;
}

public void setFrame(int direction)
{
	if (frame != direction)
	{
		frame = direction;
	}
}

// update ------------------------------------------------------------------------------
/**
 * Move this ship below the screen and stop updating it.
 */
public void retreat()
{
	// Y = screenHeight+40 marks a retreated ship, and updateAndDraw checks it before despawning.
	hitbox.set(0,0, 0,0);
	posX = 0;
	posY = GameConfig.screenHeight+40;
	retreating = true;
}

public boolean updateAndDraw(Graphics g, Image gfx, int scrollX, int scrollY, int scrollXColumns, int scrollYRows, GameScene scene)
{
	if (active)
	{
		if (!retreating)
		{
			posX = startX+scrollX;
			posY = startY+scrollY;

			if (posY > GameConfig.bottomLimit)
			{
				retreat();
			}

			if (posY < -GameConfig.screenWidth)
			{
				retreat();
			}

			if (posX > GameConfig.screenWidth+40 || posX < -40)
			{
				retreat();
			}

			tickCounter++;

			// Re-aims every 15 ticks. Because tickCounter resets at fireInterval 50, this happens
			// at ticks 15, 30 and 45.
			if (tickCounter % 15 == 0)
			{
				setFrame( getDirection(scene.posX,scene.posY) );
			}

			// Fires every fireInterval ticks, but only if a shot slot is free.
			if (tickCounter >= fireInterval)
			{
				if (canShoot)
				{
					fireShot(scene.posX,scene.posY);
				}

				tickCounter = 0;
			}

			GfxUtil.drawImageClip(g,gfx, posX,posY, frameTable[frame][0],frameTable[frame][1], spriteWidth,spriteHeight);

			// set hitboxes
			hitbox.setPosition(posX, posY);
		}

		// shots
		for (int i=0; i<shots.length; i++)
		{
			if (shots[i].posX > -40)                                   // in use?
			{
				shots[i].render(g, scrollXColumns,scrollYRows);
			}
		}

		// despawn when everything leaves the screen
		if (posY == GameConfig.screenHeight+40)
		{
			// Returns false while any shot is still in flight. That skips checkHits and keeps the
			// ship active until all shots are back at -40.
			int count = 0;

			for (int i=0; i<shots.length; i++)
			{
				if (shots[i].posX != -40)
				{
					return false;
				}
				count++;
			}

			if (count == shots.length) active = false;
		}

		// check for collisions
		if (checkHits(scene) > 0)
		{
			// Any nonzero result counts, including -1 when a shot hit the player.
			return true;                                                     // ship was hit
		}

		return false;
	}

	return false;
}

/**
 * Set up the ship of the given kind above the play area, at a random x.
 */
public void spawn(int kind)
{
	spawn(kind, 0, 0);
	startX = GameCanvas.randomInt(GameConfig.screenWidth-spriteWidth);
	startY = -spriteHeight;
	ground = null;
}

/**
 * Carry the ship with the ground: by what the tile layer scrolled since the ship's first update.
 * When the layer's side sprites are on, the ship rides on one of them.
 */
public void update(ScrollLayer layer, EnemyTank [] tanks, boolean onSprites)
{
	if (ground == null)
	{
		ground = layer;
		groundX = layer.drawX;
		groundY = layer.drawY;

		for (int i=0; i<tanks.length && onSprites; i++)
		{
			if (tanks[i] == this) startX = layer.sprites[i % layer.sprites.length].x;
		}
	}
}

public void render(Graphics g, GameScene scene, int scrollXColumns, int scrollYRows)
{
	updateAndDraw(g, GameCanvas.tankImage, ground.drawX-groundX, ground.drawY-groundY, scrollXColumns, scrollYRows, scene);
}

// shooting and collision detection ----------------------------------------------------
private void fireShot(int playerX, int playerY)
{
	// aim at the player
	final int distX = playerX-posX;                                     // + right, - left
	// Aims 10 pixels above the player. For dx 60 and dy 70, sideStep is 20 and turnPt is 20 + 60/6
	// = 30.
	final int distY = playerY-10-posY;                                  // + player below us, - above
	final int sideStep = distX/3;
	final int turnPt = 20+(distY/6);

	for (int i=0; i<shots.length; i++)
	{
		// Uses the first free slot. When all three are busy, no shot is fired.
		if (shots[i].posX == -40)                                   // unused slot?
		{
			shots[i].setup(shotType, posX+shotOffsets[frame][0],posY+shotOffsets[frame][1], sideStep,turnPt);
			break;
		}
	}
}

private void explodeShots()
{
	for (int i=0; i<shots.length; i++)
	{
		if (shots[i].posX > -40) shots[i].setState(2);
	}
}

/**
 * Returns 1 if the ship was hit, 2 if destroyed by the effect, -1 if a shot hit the player, and 0
 * otherwise. At most one hit is handled per call.
 */
private int checkHits(GameScene scene)
{
	// One loop serves bullets, missiles and shots. Missiles and shots are only checked while i is
	// within their lengths.
	for (int i=0; i<scene.bulletLimit; i++)
	{
		// hit by bullet?
		if (scene.bullets[i].posX > 0 && !scene.bullets[i].exploding)
		{
			if (Rect.intersects(scene.bullets[i].hitBox,hitbox))
			{
				// Damage equals the bullet's health value.
				health -= scene.bullets[i].health;

				if (health <= 0)
				{
					scene.bullets[i].setState(2);
					retreat();
				}
				else scene.bullets[i].setState(3);

				return 1;
			}
		}

		// hit by missile?
		if (i < scene.missiles.length)
		{
			if (scene.missiles[i].posX > 0 && !scene.missiles[i].exploding)
			{
				if (Rect.intersects(scene.missiles[i].hitBox,hitbox))
				{
					health -= scene.missileDamage;

					if (health <= 0)
					{
						scene.missiles[i].setState(2);
						retreat();
					}
					else scene.missiles[i].setState(3);

					return 1;
				}
			}
		}

		// did our shot hit the player?
		if (i < shots.length)
		{
			if (shots[i].posX > 0 && !shots[i].exploding)
			{
				// During a transition the whole check ends here with 0.
				if (scene.transitioning) return 0;

				for (int j=0; j<scene.hitbox.length; j++)
				{
					if (Rect.intersects(scene.hitbox[j],shots[i].hitBox))
					{
						if (GameCanvas.cheatOn) return 0;              // invincible

						// A positive takeDamage result sets the shot to state 2, otherwise state
						// 3.
						if (scene.takeDamage(shots[i].health) > 0)
						{
							shots[i].setState(2);
						}
						else shots[i].setState(3);

						return -1;
					}
				}
			}
		}
	}

	// While flashing, each call costs 30 health and explodes all shots. It does not retreat the
	// ship, even at 0 health or less.
	if (GameCanvas.flashing)
	{
		explodeShots();
		health -= 30;
		return 1;
	}

	if (scene.beam.active && scene.fireMode == 1)
	{
		if (Rect.intersects(scene.beam.hitboxes[0],hitbox))
		{
			// Adds 5 points for every frame the effect overlaps the ship.
			ResultPanel.addScore(5);
			health -= scene.beamDamage;

			// Places the effect at a random point inside the sprite. A negative slot means none
			// was spawned.
			final int slot = scene.spawnBullet(2, posX+GameCanvas.randomInt(spriteWidth),posY+GameCanvas.randomInt(spriteHeight), 0,0);

			if (health <= 0)
			{
				retreat();

				if (slot >= 0) scene.bullets[slot].setState(2);

				return 2;
			}

			if (slot >= 0) scene.bullets[slot].setState(3);

			return 1;
		}
	}

	return 0;                                                      // nothing happened
}
}
