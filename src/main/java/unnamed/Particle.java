package unnamed;

import javax.microedition.lcdui.Graphics;

import com.bravaro.ftxz.main.GameEngine;

/** A class used to represent the coins dropped by destroyed enemies.
 */ 
public final class Particle
{
	private Game game;
	private Rect hitBox;
	private int x,y,velX,velY;
	private boolean collected;//set once the player has collected it

	/** Constructor<br>
	 * Assign values to the x and y coordinates based on those passed in. Create a hitbox and generate values for velx and vely.
	 * @param g The current game, just so this class may access its public methods and members.
	 * @param a The x coordinate of the dropping enemy.
	 * @param b The y coordinate of the dropping enemy.
	 */
	public Particle(Game g,int a,int b) {
		game=g;
		x=a;
		y=b;
		hitBox=new Rect(a-12,b-24,24,24);
		// velY runs from -20 to -16 and velX from -10 to 10.
		velY=(TextRenderer.random.nextInt(5)-20);
		velX=(TextRenderer.random.nextInt(21)-10);
	}

	/** Paints the particle.*/
	public final void paint(Graphics g) {
		g.drawImage(game.particleImage,x,y,33);
	}
	

	/** Updates the particle. Until collected, it checks to see if the player has retrieved it and otherwise falls along a random
	 * trajectory, or is pulled towards the player while timer 3 runs or the player's kind is 2.<br>
	 * Once collected, it flies off to the right and awards its coins when it leaves the screen.
	 */
    public final void update() {
        if (collected) {
        	velY-=5;
        	velX+=5;
        	// After collection it flies up and to the right.
        	x+=velX;
            y-=velY;
            if (x>600) {
                // Player kind 1 earns 4 coins per particle instead of 2.
                if (game.player.kind==1){
                	game.coins+=2;
                	GameEngine.totalCoins+=2;
                }
            	game.coins+=2;
            	GameEngine.totalCoins+=2;
                remove();
            	// Every 100 coins advances the stage, unless a boss is active.
            	if (game.coins>=100&&!game.bossActive){
					game.nextStage();
    				game.coins-=100;
            	}
            }
		} else {
            if (!collected&&TextRenderer.intersects(hitBox,game.player.hitBox)) {
                collected=true;
                
                game.host.sendEvent(3);
                x=game.player.x;
                y=400;
				velX=TextRenderer.random.nextInt(10)+50;
				velY=TextRenderer.random.nextInt(10)+60;
				return;
            }
        	// Attraction moves the particle towards the player while timer 3 runs or the player's
        	// kind is 2.
        	if (game.timers[3][2]>0 || game.player.kind==2){
        		if (x>game.player.x +20){
        			x-=10;
        			hitBox.x-=10;
        		} else if (x<game.player.x-20){
        			x+=10;
        			hitBox.x+=10;        			
        		}
        		if (y>game.player.y+20){
        			y-=30;
        			hitBox.y-=30;
        		} else if (y<game.player.y-20){
        			y+=30;
        			hitBox.y+=30;        			
        		}
        	} else {
        		y+=velY;
        		hitBox.y+=velY;
        		x+=velX;
        		hitBox.x+=velX;
        		// Falling speed is capped near 80 and the sideways drift decays to 0.
        		if (velY<80) velY+=5;
        		if (velX>0) velX--;
        		else if (velX<0) velX++;
        		if (y>600) {
        			remove();
        		}
        	}

		}
	}

	/** Removes the particle from the game.*/
	private void remove() {
		game.particles.removeElement(this);
	}
}
