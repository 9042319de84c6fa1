/*
 * Drives the player ship, which moves, fires and draws itself once per frame. `loadStage` sets the
 * stats and the shared static sizes, speeds and `levelMap` that later calls read. `setState` turns
 * direction commands into velocities in tenths of a pixel. `paint` then moves the ship, renders
 * the live projectiles and the beam, draws the ship or its transition animation, and updates the
 * hitbox. Firing reuses fixed pools of bullets and missiles, and treats a slot whose `posX` is -40
 * as free. Damage, death and state changes share the `transitioning` flag, which blocks state
 * changes until a blink or transition animation clears it.
 */
import javax.microedition.lcdui.Graphics;

public class GameScene extends Mover {

	public int state = 0;
	public int weapon = 0;
	public int maxHealth = 0;
	public int mode = 0;

	public static int playerWidth = 0;
	public static int playerHeight = 0;

	public int velocityX = 0;
	public int velocityY = 0;
	/**
	 * Carries the leftover tenths of a pixel between frames in `move`, so fractional speeds still
	 * add up over time.
	 */
	private int subPixelX = 0;
	private int subPixelY = 0;
	private int reserved = 0;
	private int moveSpeedX;
	private int moveSpeedY;

	public int stage = 0;

	/**
	 * The single hitbox sits at offset (1, 8) from the ship position; `updateHitbox` and `paint`
	 * keep it there after each move.
	 */
	public Rect[] hitbox = new Rect[1];
	public  int ramDamage = 80;
	public int missileDamage = 120;

	public int health = 0;

	/**
	 * Holds the last accepted state; `setState` ignores a request equal to it.
	 */
	public int pendingState = 0;

	private int state2 = 0;
	public Enemy2[] bullets = new Enemy2[30];
	public Enemy2[] missiles = new Enemy2[4];

	public Boss beam = new Boss();

	public int bulletLimit = 10;

	public int fireCooldown = 6;
	/**
	 * Selects how `fire` shoots: 0 fires a spread of bullets plus missiles, 1 starts the beam, and
	 * 2 fires one bullet whose type depends on the weapon.
	 */
	public int fireMode = 1;
	public int fireRange = 20;

	public int beamDamage = 20;

	public boolean finished = false;

	private int blinkCounter = 0;
	public boolean transitioning = false;
	private boolean dead = false;

	public Layer playerSprite = new Layer();

	private static int[][] playerFrames = {
			{ 20, 0, 1 },
			{ 50, 0, 1 },
			{ 83, 0, 1 }
	};

	private static int frameOffsetX = 0;
	private static int frameOffsetY = 0;

	private static int[][] levelMap;
	private static int[][] stageMap = { { 0, 0, 4 } };

	/**
	 * Static, so every instance shares it; `chargeUp` caps it at 5 and `loadStage` sets it back to
	 * 3.
	 */
	public static int charge = 0;

	public GameScene() {
		// `playerWidth` is static and stays 0 until `loadStage` runs for stage 0, so this first
		// box can have a negative size until `loadStage` resets it to 10x10.
		hitbox[0] = new Rect(posX + 1, posY + 1, playerWidth - 2,
				playerHeight - 2);

		// missiles is filled in the same loop, so it must not be longer than bullets.
		for (int i = 0; i < this.bullets.length; ++i) {
			bullets[i] = new Enemy2(0, 0);

			if (i < missiles.length) {
				missiles[i] = new Enemy2(0, 0);
			}
		}
	}

	public void resetEnemies() {
		for (int i = 0; i < bullets.length; ++i) {
			bullets[i].reset();
			if (i < missiles.length) {
				missiles[i].reset();
			}
		}
	}

	/**
	 * Stats are only filled in for stage 0; any other stage keeps the health, sizes, speeds and
	 * `levelMap` from the previous call, and on a first call `levelMap` stays null.
	 */
	public void loadStage(int stage) {
		this.stage = stage;
		finished = false;
		state2 = 0;

		frameOffsetX = 31;
		frameOffsetY = 31;

		playerSprite.restart();

		missileDamage = 120;
		beamDamage = 20;
		charge = 3;

		switch (stage) {
		case 0:
			maxHealth = 500;
			health = maxHealth;
			mode = 1;
			playerWidth = 17;
			playerHeight = 32;
			levelMap = stageMap;
			moveSpeedX = 45;
			moveSpeedY = 45;
			fireCooldown = 3;
			fireRange = 40;
			beamDamage = 18;
			break;
		default:
			break;
		}

		// Runs after the switch so the box uses the stage's position, with a fixed 10x10 size.
		hitbox[0].set(posX + 1, posY + 8, 10, 10);
	}

	public void chargeUp() {
		charge++;
		if (charge > 5) {
			charge = 5;
		}
	}

	/**
	 * Uses up one charge if any remains; for example charge 1 returns true and leaves 0, and the
	 * next call returns false.
	 */
	public boolean tryConsumeCharge() {
		if (charge > 0) {
			charge--;
			return true;
		}

		charge = 0;
		return false;
	}

	/**
	 * While `transitioning` is set only -2 gets through. A request equal to the current or pending
	 * state is ignored, so repeating a direction does not reset the velocity. For example, state 1
	 * with speed 45 sets `velocityY` to -45, which is 4.5 pixels per frame upward.
	 */
	public void setState(int s) {
		if (transitioning && s != -2) return;

		if (state != s && pendingState != s) {
			state = s;
			switch (s) {
			case -1:
				// State -1 sets `transitioning`, which blocks every later request except -2 until
				// `paint` finishes the -1 animation.
				transitioning = true;
				pendingState = s;
				break;
			case -2: // intro
				velocityY = -moveSpeedY;
				velocityX = 0;
				pendingState = s;
				break;

			case 0: // stop
				velocityX = 0;
				velocityY = 0;
				pendingState = s;
				break;
			case 1: // up
				velocityY = -moveSpeedY;
				velocityX = 0;
				pendingState = s;
				break;
			case 2: // down
				velocityY = moveSpeedY;
				velocityX = 0;
				pendingState = s;
				break;
			case 3: // left
				velocityX = -moveSpeedX;
				velocityY = 0;
				pendingState = s;
				break;
			case 4: // right
				velocityX = moveSpeedX;
				velocityY = 0;
				pendingState = s;
				break;
			default:
				break;
			}

		}
	}

	public void setWeapon(int gun) {
		// A gun of 3 or more keeps the current weapon, but the beam and the limits below are still
		// re-applied for it.
		if (gun < 3) {
			weapon = gun;
		}

		beam.updateState(weapon);

		switch (weapon) {
		case 0:
			// bulletLimit bounds both the slot search and the paint loop, so it must not exceed
			// bullets.length (30).
			bulletLimit = 17;
			ramDamage = 40;
			break;
		case 1:
			bulletLimit = 24;
			ramDamage = 25;
			break;
		case 2:
			bulletLimit = 30;
			ramDamage = 25;
			break;
		}
	}

	public void reset() {
		pendingState = 0;
		beam.deactivate();

		// Position goes to the origin without clamping; the next `move` pulls it back inside the
		// play-area limits.
		posX = 0;
		dead = false;
		posY = 0;

		updateHitbox();
		resetMovement();
	}

	private void resetMovement() {
		velocityY = 0;
		velocityX = 0;
		subPixelX = 0;
		subPixelY = 0;
	}

	/**
	 * Any call, fatal or not, starts the blink in `drawPlayer`, which also blocks `setState` until
	 * the blink ends.
	 */
	public void setDead(boolean isDead) {
		dead = isDead;
		transitioning = true;
	}

	/**
	 * Returns 1 when health reaches zero or below and 0 otherwise; for example health 500 and
	 * damage 120 leaves 380 and returns 0.
	 */
	public int takeDamage(int damage) {
		health -= damage;
		if (health <= 0) {
			setDead(true);
			return 1;
		}
		setDead(false);
		return 0;
	}

	private void updateHitbox() {
		hitbox[0].setPosition(posX + 1, posY + 8);
	}

	public void fire() {
		// No shots while dead or while the ship is at or above the top edge (posY <= 0).
		if (posY > 0 && !dead) {
			switch (fireMode) {
			case 0:
				switch (weapon) {
				case 0:
					spawnBullet(0, posX + 2, posY, 0, 0);
					spawnBullet(0, posX + 7, posY, 0, 0);
					spawnBullet(0, posX + 12, posY, 0, 0);

					spawnMissiles(2);
					break;
				case 1:
					spawnMissiles(0);
					spawnBullet(7, posX + 1, posY, 0, 0);
					spawnBullet(0, posX + 3, posY, 0, 0);
					spawnBullet(0, posX + 11, posY, 0, 0);
					spawnBullet(9, posX + 10, posY, 0, 0);
					break;
				case 2:
					spawnBullet(7, posX - 3, posY, -20, 0);
					spawnBullet(7, posX + 1, posY, 0, 0);
					spawnBullet(0, posX + 4, posY, 0, 0);
					spawnBullet(0, posX + 10, posY, 0, 0);

					spawnBullet(9, posX + 13, posY, 0, 0);
					spawnBullet(9, posX + 17, posY, 20, 0);

					spawnMissiles(1);

					break;
				}

				break;
			case 1:
				// The beam is only started when it is inactive, so holding fire does not restart
				// it.
				if (!beam.active) {
					beam.setState(0, weapon);
				}
				break;
			case 2:
				switch (weapon) {
				case 2: 
					spawnBullet(6, posX - 4, posY - 8, 0, 0);
					break;
				case 0:
					spawnBullet(4, posX + 2, posY - 8, 0, 0);
					break;
				case 1:
					spawnBullet(5, posX - 1, posY - 8, 0, 0);
					break;

				}
				break;
			}
		}
	}

	/**
	 * Searches only the first `bulletLimit` slots and returns the slot index used, or -1 when all
	 * are busy, in which case the shot is dropped.
	 */
	public int spawnBullet(int bulletType, int startX, int startY, int offsetX,
			int offsetY) {
		for (int i = 0; i < bulletLimit; ++i) {
			if (bullets[i].posX == -40) {
				bullets[i].setup(bulletType, startX, startY, offsetX, offsetY);
				return i;
			}
		}
		return -1;
	}

	/**
	 * Each pattern needs its slots free: type 2 uses slot 0, type 0 needs slots 0 and 1, and type
	 * 1 needs all four; otherwise nothing spawns.
	 */
	public void spawnMissiles(int type) {
		switch (type) {
		case 2:
			if (missiles[0].posX == -40) {
				missiles[0].setup(8, posX + 5, posY + 10, 0, 0);

			}
			break;
		case 0:
			if (missiles[0].posX == -40 && missiles[1].posX == -40) {
				missiles[0].setup(8, posX - 8, posY + 10, 0, 0);
				missiles[1].setup(8, posX + 18, posY + 10, 0, 0);
			}
			break;
		case 1:
			int free = 0;
			// spawn only when all slots are free
			for (free = 0; free < missiles.length; ++free) {
				if (missiles[free].posX != -40) {
					break;
				}
			}
			if (free == missiles.length) {
				// spawn all, and will be offset
				missiles[0].setup(8, posX - 1, posY + 10, 0, 0);
				missiles[1].setup(8, posX + 11, posY + 10, 0, 0);

				missiles[2].setup(8, posX - 14, posY + 18, 0, 0);
				missiles[3].setup(8, posX + 24, posY + 18, 0, 0);
			}
			break;
		}
	}

	private void move(int vx, int vy) {
		// In state -1 the ship does not move at all, not even by the external shift.
		if (state != -1) {
			// check if we need to add an extra pixel
			subPixelX += velocityX;
			// Position moves in tenths of a pixel. A speed of 45 gives 4 pixels with 5 carried,
			// and the next frame 50 gives 5. Negative speeds carry negative remainders.
			int dx = subPixelX / 10;
			// Java's % keeps the sign of the dividend, so a speed of -45 gives -4 pixels now with
			// -5 tenths carried.
			subPixelX %= 10;

			subPixelY += velocityY;
			int dy = subPixelY / 10;
			subPixelY %= 10;

			// When dead, the velocity still builds up in the remainders, but only the external
			// shift `vx`, `vy` moves the ship.
			if (dead) {
				dx = 0;
				dy = 0;
			}

			posX = posX + dx + vx;
			posY = posY + dy + vy;

			// X is kept between leftLimit and rightLimit - playerWidth. The top limit is skipped
			// in state -2, so the intro can start above it. The bottom keeps a 3-pixel margin.
			if (posX <= GameConfig.leftLimit) {
				posX = GameConfig.leftLimit;
			}
			if (posX > GameConfig.rightLimit - playerWidth) {
				posX = GameConfig.rightLimit - playerWidth;
			}

			if (posY < GameConfig.topLimit && state != -2) {
				posY = GameConfig.topLimit;
			}

			if (posY + playerHeight + 3 > GameConfig.bottomLimit) {
				posY = GameConfig.bottomLimit - playerHeight - 3;
			}
		}
	}

	/**
	 * While `transitioning` is set, the ship is drawn only when the counter is even. Over 11
	 * frames that is 5 visible frames, after which the blink ends and a dead ship is reset and
	 * marked finished. The method returns 0 in every case.
	 */
	public int drawPlayer(Graphics g, int frms[][]) {
		if (super.visible) {
			if (transitioning) {
				blinkCounter++;
				if (blinkCounter % 2 == 0) {
					playerSprite.drawFrame(g, GameCanvas.spriteSheet, posX - 7,
							posY - 2, playerFrames, frameOffsetX, frameOffsetY);
					// draw normally with a blinking effect
					drawFrame(g, GameCanvas.spriteSheet, posX
							+ spriteOffsetX, posY + spriteOffsetY, frms,
							playerWidth, playerHeight);

					playerSprite.drawFrame(g, GameCanvas.spriteSheet, posX - 7,
							posY - 2, playerFrames, frameOffsetX, frameOffsetY);
				}

				if (blinkCounter > 10) {
					blinkCounter = 0;
					transitioning = false;

					// die
					if (dead) {
						dead = false;
						reset();
						finished = true;
					}
				}
			} else {
				// otherwise normal drawing
				drawFrame(g, GameCanvas.spriteSheet, posX + Layer.spriteOffsetX,
						posY + Layer.spriteOffsetY, frms, playerWidth,
						playerHeight);
				playerSprite.drawFrame(g, GameCanvas.spriteSheet, posX - 7,
						posY - 2, playerFrames, frameOffsetX, frameOffsetY);
			}
		}
		return 0;
	}

	public void paint(Graphics g, int vx, int vy) {
		int status = 0;
		// Moving first makes the projectiles, beam and ship in this frame all draw from the
		// updated position.
		move(vx, vy);
		// missiles is drawn in the same loop, so only its first bulletLimit entries are visited.
		for (int i = 0; i < this.bulletLimit; ++i) {
			if (bullets[i].posX > -40) {
				bullets[i].render(g, vx, vy);
			}
			if (i < missiles.length)
				if (missiles[i].posX > -40) {
					missiles[i].render(g, vx, vy);
				}
		}

		beam.draw(g, posX, posY, vx, vy - 2);

		switch (state) {
		case -1:
			status = drawMoving(g, GameCanvas.spriteSheet, levelMap, playerWidth,
					playerHeight, 80, 140, 0, -10);
			if (status >= 1) {
				// `transitioning` must be cleared before `setState(0)`, because `setState` rejects
				// everything but -2 while it is set. Setting `pendingState` to -1 afterwards makes
				// a later request for state -1 be ignored.
				transitioning = false;
				setState(0);
				pendingState = -1;
			}
			playerSprite.drawFrame(g, GameCanvas.spriteSheet, posX - 7,
					posY - 2, playerFrames, frameOffsetX, frameOffsetY);

			if (dead) {
				System.out.println("die");
				dead = false;
				reset();
				finished = true;
			}
			
			break;
		case 0:
		case 4:
		case 2:
		case 1:
		case 3:
		case -2:
			status = drawPlayer(g, levelMap);
			if (status >= 1) {
				if (state > 4) {
					restart();
					setState(pendingState);
				}
			}
			break;
		default:
			break;
		}

		// Keeps the hitbox on the position after this frame's move, so collision checks use the
		// drawn location.
		hitbox[0].setPosition(posX + 1, posY + 8);
	}
}
