package unnamed;

import javax.microedition.lcdui.Graphics;

/** An enemy scrolling down the screen. Its game field gives access to the current game.<br>
 * Its coordinates and hitbox are stored here. The hitbox is used
 * to determine collisions between the Enemy object and others.
 */
public class Enemy
{
	public int x,y,maxHp,hp;
	public Game game;
	public Rect hitBox;
	public int kind;
	private int frame;
	private boolean hurt,dead;
	private int flashTimer,deathFrame,blinkTimer;
	
	public Enemy() {
	}

	/**
	 * Little-endian encoding, low byte first. readInt below reverses it.
	 */
	public static byte[] toBytes(int i) {
		byte[] abyte = new byte[4];
		abyte[0] = (byte) i;
		abyte[1] = (byte) (i >> 8);
		abyte[2] = (byte) (i >> 16);
		abyte[3] = (byte) (i >> 24);

		return abyte;
	}

	/**
	 * Reads a zero-terminated string starting at i. It stops at the array end, a zero byte, or
	 * index 2048, whichever comes first.
	 */
	public static String readString(byte[] ret, int i) {
		int k ;
		for (k = i; (k < ret.length) && (k < 2048) && (ret[k] != 0); k++);
		byte[] tmp = new byte[k - i];
		System.arraycopy(ret, i, tmp, 0, k - i);
		return new String(tmp);
	}
	
	/**
	 * Little-endian decode of the 4 bytes at offset. Example: bytes 0x12,0x01,0,0 give 0x0112 =
	 * 274.
	 */
	public static int readInt(byte[] buff, int offset){
		int value=0;
		for (int i=offset;(i<offset+buff.length)&&(i<offset+4);i++){
				value+=( (int)(buff[i]&0xff) << (((i-offset)<<3)  ));
		}
		return value;
	}
	

	/**
	 * Constructor<br>
	 * Places the enemy at x with y starting at 100, builds its hitbox and sets its health by kind.
	 */
	public Enemy(int x, int y, Game g, int kind) {
		this.x = x;
		this.y=100;
		game = g;
		this.kind = kind;
		// Hitbox is 46 wide, centred on x.
		hitBox = new Rect(x - 23, 40, 46,55);

		switch (kind) {
		case 0:
			maxHp = 100;
			break;
		case 1:
			maxHp = 300;
			break;
		case 2:
			maxHp = 500;
			break;
		case 3:
			maxHp = 600;
			break;
		case 4:
			maxHp = 800;
			break;
		}

		// A kind outside 0..4 leaves maxHp at 0, which would make paint divide by zero while the
		// enemy flashes.
		hp = maxHp;

	}

	/** Paints the target. While it flashes after being shot and is still alive, its health bar is drawn above it. */
	public void paint(Graphics g) {
		if (flashTimer > 0 && !dead && hp > 0) {
			g.drawImage(game.hitImages[0], x, y - 80, 33);
			// Clips the health bar to the fraction left. Example: hp 50 of maxHp 100 shows 24 of
			// 48 pixels.
			g.setClip(x - 24, 0, hp * 48 / maxHp, 530);
			g.drawImage(game.hitImages[1], x, y - 80, 33);
			g.setClip(0, 0, 640, 530);
		}
		if (dead) {
			g.drawImage(game.deathImages[deathFrame], x, y - 30, 3);
		}
		else if (hurt) {
			if (hp>0)g.drawImage(this.game.enemyImages[this.kind][1], x, y, 33);
			g.drawImage(this.game.attackImages[frame], x, y - 30, 3);
		}
		else {
			g.drawImage(this.game.enemyImages[this.kind][0], x, y, 33);
		}
		if (hp>0&&game.timers[0][2]>50){
			g.drawImage(game.hurtIcon, x, y - 35, 3);
		} else if (hp>0&&game.timers[0][2]>0&&blinkTimer<4) {
			g.drawImage(game.hurtIcon, x, y - 35, 3);		
		}
	}

	/** Updates the target. Scrolls it down, then checks to see if it has collided with the player.<br>
	 * If the target has been hit, it plays its hit animation. When its health has fallen to 0 it is removed from the game,
	 * except kind 2, which first plays an explosion that kills the enemies around it.
	 */
	public void update() {
		if (game.timers[0][2]>0){
			// The enemy scrolls at twice the player speed while timer 0 runs, and four times
			// otherwise.
			y+=game.player.speed<<1;
			hitBox.y+=game.player.speed<<1;
		} else {
			y+=game.player.speed<<2;
			hitBox.y+=game.player.speed<<2;
		}
		// spawnDrops removes the enemy. Below y 530 it drops nothing.
		if (y > 600) {//if finaly removed from Game by ScrollEffect
			spawnDrops();
		}
		checkAttack();
		if (hurt) {
			frame ++;
			if (frame > 3) {
				frame = 0;
				hurt = false;
				if (hp <= 0) {
					if (kind == 2) {
						dead = true;
					}
					else {
						spawnDrops();
					}
				}
			}
		}
		if (dead) {
			deathFrame ++;
			// On death frame 3 the explosion kills every living enemy in a 200x100 area above and
			// around this one.
			if (deathFrame == 3) {
				Rect temprect = new Rect(x - 100, y - 100, 200, 100);
				// Iterates backwards because the enemies it kills may later be removed from the
				// same Vector.
				for (int i = game.enemies.size() - 1;i >= 0;i --) {
					Enemy e = ((Enemy)game.enemies.elementAt(i));
					if (e.hp > 0 && TextRenderer.intersects(temprect, e.hitBox)) {
						e.hp = 0;
						e.hurt = true;
					}
				}
			}
			if (deathFrame > 4) {
				deathFrame = 0;
				dead = false;
				spawnDrops();
			}
		}
		if (flashTimer > 0) {
			flashTimer --;
		}
		if (game.timers[0][2]>0){
			if (blinkTimer==0){
				blinkTimer=8;
			}
			blinkTimer--;
		}

	}
	private void spawnDrops(){
		game.enemies.removeElement(this);

		if (y<530){
			// Drops kind+1 coins, so kind 0 gives 1 and kind 4 gives 5.
			for (int i = 0; i < kind+1; i ++) {
				game.particles.addElement(new Particle(game, x, y - 20));
			}
		}
	}
		/** Checks to see if the player or its attachment has collided with the target.*/
	public void checkAttack() {

		if (!(hp > 0 && TextRenderer.intersects(game.player.hitBox, hitBox))) {
			if (game.player.attached != null&&(hp > 0)) {
				if (TextRenderer.intersects(game.player.attached.hitBox, hitBox)) {
					game.player.attached.release();
				}
			}

		} else {
			game.player.takeHit();
		}

	}

	/** Deals damage to the target, gives it its 'hurt' animation, and a 'flash' status.
	 * @param p The Pickup object that has struck the target.
	 */
	public void takeHit(Pickup p) {
		hp -= p.value;
		flashTimer = 4;
		hurt = true;
	}



}
