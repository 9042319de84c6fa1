/*
 * Plays one of four timed animations picked by state: a column that widens then narrows (0), a
 * flock of sprites that fly into formation (1), and a sprite that pauses then turns into a
 * shrinking downward strip (2 and 3). setState loads level tables and resets phase and timer. draw
 * is then called each frame; it renders, advances the phase and finally calls deactivate. The
 * hitboxes follow what each frame drew.
 */
import javax.microedition.lcdui.Graphics;

public class Boss
{
	private int span = 0;
	private int height = 0;
	public int state = 1;
	public int counter = 0;
	/**
	 * Start as zero-size boxes at (-50, -50); states 0, 2 and 3 use only the first.
	 */
	public Rect[] hitboxes = new Rect[4];
	/**
	 * Level for states 0 and 1, selecting rows of columnData and earthquake or the flock size.
	 */
	public int[] levels = { 0, 0};
	public int offsetX = 0;
	public int offsetY = 0;
	public int speed = 2;
	public int extent = 0;
	public int phase = 0;
	public boolean active = false;
	private int timer = 0;
	/**
	 * Per level: source x of the left half, starting span, and starting horizontal draw offset.
	 */
	private static int[][] columnData = { { 18, 15, 2 }, { 8, 35, -10 }, { 0, 51, -17 } };
	private static int[][] earthquake = { {35,77}, {0,77}, {0,48} };
	private static int[] earthquakeSpeed = { 8, 16, 29 };
	private static int[][] dog = { { 0, 48, 8 }, { 0, 64, 7 } };
	private static int[][] targetPos = { { -24, -28 }, {  13, -28 }, { -44, 6 }, {  33, 6 } };
	private int[][] currentPos = new int[4][2];
	private static int[][][] birdSpriteData = { { { 30, 0, 3 } }, { { 0, 0, 3 } } };
	private int dir = 0;
	public Layer[] sprites = new Layer[4];

	public Boss()
	{
        for(int i = 0; i < this.hitboxes.length; i = i + 1)
        {
            this.hitboxes[i] = new Rect(-50, -50, 0, 0);
        }
	}
	
	/**
	 * Only states 0 and 1 store fight; phase is cleared before the per-state setup.
	 */
	public void setState(int s, int fight)
	{
		this.state = s;
		if (this.state < 2)
		{
			this.levels[s] = fight;
		}
		this.phase = 0;
		switch (s)
		{
		case 0:
			// Levels 0, 1 and 2 give speed 2, 4 and 8.
			switch (this.levels[s])
			{
			case 0:
				this.speed = 2;
				break;
			case 1:
				this.speed = 4;
				break;
			case 2:
				this.speed = 8;
				break;
			default:
				break;
			}
			this.active = true;
			this.offsetX = 0;
			this.span = columnData[this.levels[s]][1];
			this.offsetY = columnData[this.levels[s]][2];
			this.extent = earthquake[this.levels[s]][0];
			this.setPhase(this.phase);
			this.timer = 0;
			this.hitboxes[0].set(0, 0, 0, 0);
			break;
		case 1:
			this.active = true;
			this.timer = 0;
			// Any nonzero level becomes 2, so the flock draws 2 or 4 sprites.
			if (this.levels[s] > 0)
			{
				this.levels[s] = 2;
			}
			for (int i = 0; i < 4; i = i + 1)
			{
				this.sprites[i] = new Layer();
				this.hitboxes[i].set(0, 0, 0, 0);
				this.sprites[i].start();
			}
			this.dir = 0;
			this.currentPos[0][0] = 2;
			this.currentPos[0][1] = -2;
			this.currentPos[1][0] = -13;
			this.currentPos[1][1] = -2;
			this.currentPos[2][0] = -5;
			this.currentPos[2][1] = -20;
			this.currentPos[3][0] = -6;
			this.currentPos[3][1] = -20;
			this.span = 29;
			this.height = 26;
			this.setPhase(0);
			return;
		case 2:
			this.sprites[0] = new Layer();
			this.sprites[0].start();
			this.active = true;
			this.offsetX = 0;
			this.span = 13;
			this.offsetY = 0;
			this.setPhase(this.phase);
			this.timer = 0;
			this.hitboxes[0].set(0, 0, 0, 0);
			break;
		case 3:
			this.sprites[0] = new Layer();
			this.sprites[0].start();
			this.active = true;
			this.offsetX = 0;
			this.span = 8;
			this.offsetY = 0;
			this.setPhase(this.phase);
			this.timer = 0;
			this.hitboxes[0].set(0, 0, 0, 0);
			break;
		default:
			break;
		}
	}
	
	public void setPhase(int newPhase)
	{
		if (this.phase != newPhase)
		{
			this.phase = newPhase;
		}
	}

	/**
	 * Reloads the current state at a new level, but a boss that was inactive stays inactive.
	 */
	public void updateState(int fight)
	{
		boolean wasPlaying = this.active;
		this.setState(this.state, fight);
		if (!wasPlaying)
		{
			this.active = false;
		}
	}
	
	public void deactivate()
	{
		this.active = false;
	}

	/**
	 * Renders and advances one frame; positions add the scroll offsets offset and offsetY.
	 */
	public void draw(Graphics g, int bossX, int bossY, int offset, int offsetY)
	{
		if (!this.active)
		{
			return;
		}
		switch (this.state)
		{
		case 0:
			switch (this.phase)
			{
			case 0:
				// Tiles upward in 48-pixel rows above bossY; bossY 100 gives 3 rows. Each row is
				// two half-span slices whose source x values drift apart as offsetX falls.
				int num2 = bossY / 48 + 2;
				int posXA = bossX + this.offsetY + offset;
				for (int i = 1; i < num2; i = i + 1)
				{
					GfxUtil.drawImageClip(g, GameCanvas.columnImage, posXA, bossY - i * 48 + offsetY, columnData[this.levels[this.state]][0], 0, this.span / 2, 48);
					GfxUtil.drawImageClip(g, GameCanvas.columnImage, posXA + this.span / 2, bossY - i * 48 + offsetY, 25 + this.offsetX, 0, this.span / 2, 48);
				}
				// The hitbox runs from y 0 down to bossY, using the span from before this frame's
				// growth.
				this.hitboxes[0].set(posXA, 0, this.span, bossY);
				this.span = this.span + 2 * this.speed;
				this.offsetX = this.offsetX - this.speed;
				this.offsetY = this.offsetY - this.speed;
				this.extent = this.extent - this.speed / 4;
				// At level 0 (source 18, speed 2) widening stops after 6 frames, when offsetX is
				// -12 and span is 15 + 6*4 = 39.
				if (25 + this.offsetX <= columnData[this.levels[this.state]][0] - 4)
				{
					this.setPhase(1);
				}
				break;
			case 1:
				int num3 = bossY / 48 + 2;
				int posXB = bossX + this.offsetY + offset;
				for (int i2 = 1; i2 < num3; i2 = i2 + 1)
				{
					GfxUtil.drawImageClip(g, GameCanvas.columnImage, posXB, bossY - i2 * 48 + offsetY, columnData[this.levels[this.state]][0], 0, this.span / 2, 48);
					GfxUtil.drawImageClip(g, GameCanvas.columnImage, posXB + this.span / 2, bossY - i2 * 48 + offsetY, 25 + this.offsetX, 0, this.span / 2, 48);
				}
				this.hitboxes[0].set(posXB, 0, this.span, bossY);
				this.span = this.span - this.speed;
				this.offsetX = this.offsetX + this.speed / 2;
				this.offsetY = this.offsetY + this.speed / 2;
				this.extent = this.extent + this.speed / 2;
				// From span 39 at speed 2 this takes 28 more frames.
				if (this.span <= -16)
				{
					this.deactivate();
				}
				break;
			}
			break;
		case 1:
			switch (this.phase)
			{
			case 0:
				int finished = 0;
				for (int i = 0; i < 2 + this.levels[this.state]; i = i + 1)
				{
					if (this.moveToward(i, 10))
					{
						finished = finished + 1;
					}
				}
				if (finished == 2 + this.levels[this.state])
				{
					this.dir = 1;
					this.setPhase(1);
				}
				break;
			case 1:
				this.timer = this.timer + 1;
				// Holds the formation for 2*(level+1)+1 frames: 3 at level 0, 7 at level 2.
				if (this.timer > 2 * (this.levels[this.state] + 1))
				{
					this.deactivate();
				}
				break;
			}
			for (int i2 = 0; i2 < 2 + this.levels[this.state]; i2 = i2 + 1)
			{
				int screenx = bossX + this.currentPos[i2][0] + offset;
				int screeny = bossY + this.currentPos[i2][1] + offsetY;
				// dir switches the sprite sequence once the formation is reached.
				this.sprites[i2].drawFrame(g, GameCanvas.enemyImage, screenx, screeny, birdSpriteData[this.dir], this.span, this.height);
				this.hitboxes[i2].set(screenx, screeny, this.span, this.height);
			}
			break;
		case 2:
		case 3:
			switch (this.phase)
			{
			case 0:
				this.timer = this.timer + 1;
				this.sprites[0].drawFrame(g, GameCanvas.bossImage, bossX - 2, bossY - 3, dog, 16, 16);
				// The pause lasts 16 frames.
				if (this.timer > 15)
				{
					this.timer = 0;
					this.setPhase(1);
				}
				break;
			case 1:
				// The strip is tiled from bossY to the screen bottom and narrows by 2 a frame, so
				// state 2 (span 13) ends after 7 frames and state 3 (span 8) after 4.
				int num4 = (GameConfig.screenHeight - bossY) / 48 + 1;
				int posXC = bossX + this.offsetY + offset;
				for (int i3 = 0; i3 < num4; i3 = i3 + 1)
				{
					GfxUtil.drawImageClip(g, GameCanvas.bossImage, posXC, bossY + i3 * 48 + offsetY, this.offsetX, 0, this.span, 48);
				}
				this.hitboxes[0].set(posXC, bossY, this.span, GameConfig.screenHeight - bossY);
				this.span = this.span - 2;
				this.offsetX = this.offsetX + 1;
				this.offsetY = this.offsetY + 1;
				if (this.span <= 0)
				{
					this.deactivate();
				}
				break;
			}
		}
	}

	/**
	 * Steps each axis by d toward targetPos and snaps once within d; sprite 0 goes (2, -2), (-8,
	 * -12), (-18, -22), (-24, -28), returning true only on arrival.
	 */
	private boolean moveToward(int id, int d)
	{
		if (this.currentPos[id][0] < targetPos[id][0] - d)
		{
			this.currentPos[id][0] = this.currentPos[id][0] + d;
		}
		else if (this.currentPos[id][0] > targetPos[id][0] + d)
		{
			this.currentPos[id][0] = this.currentPos[id][0] - d;
		}
		else
		{
			this.currentPos[id][0] = targetPos[id][0];
		}
		if (this.currentPos[id][1] < targetPos[id][1] - d)
		{
			this.currentPos[id][1] = this.currentPos[id][1] + d;
		}
		else if (this.currentPos[id][1] > targetPos[id][1] + d)
		{
			this.currentPos[id][1] = this.currentPos[id][1] - d;
		}
		else
		{
			this.currentPos[id][1] = targetPos[id][1];
		}
		if (this.currentPos[id][1] == targetPos[id][1] && this.currentPos[id][0] == targetPos[id][0])
		{
			return true;
		}
		return false;
	}
}
