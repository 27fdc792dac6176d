package unnamed;

import javax.microedition.lcdui.Graphics;

import com.bravaro.ftxz.main.GameEngine;

/** The player. This class contains information on the player's position on the screen, its attachment,
 * the effects shown while the game's timers run and whether or not it has been hit.
 * @see Game 
 * @see Attachment 
 */
public class Player
{
	public int kind,x,y,speed=2;
	protected int counter;
	protected Game game;
	public boolean hit;
	
	public Attachment attached;
	public Rect hitBox;
	private int keyState, attackFrame,runTick,runFrame;
	private boolean entering;

	private int shieldTick, jumpFrame, jumpTick, retries;

	/** Constructor. 
	 * @param g The current game, just so this class may access its public methods and members.
	 * @param kind The player's kind.
	 */
	public Player(Game g,int kind) {
        game=g;
        this.kind=kind;
        y=600;
        x=320;
    	hitBox=new Rect(x-20,y-45,40,40);
        entering=true;
        // Every kind but 5 starts with 30 ticks of timer 2 protection. Kind 3 also gets one retry.
        if (kind!=5) game.timers[2][2]=30; 
        if (kind==3) retries=1;
	}

	/** Paints the player, the effects of the running timers and the attachment.
	 */
	public void paint(Graphics g) {
		if (game.timers[1][2]>0){
			for (int i=0;i<4;i++)
			g.drawImage(this.game.cloudImage,x,y-30-i*119,33);
		}
		g.drawImage(game.floorImage,x,y-20,3);
		g.drawImage(game.shadowImage,x,y,33);
		if (hit) {
			g.drawImage(game.swordImages[attackFrame],x,y-20,3);
		}
		if (game.timers[2][2]>50){
		    g.drawImage(game.shieldImage,x,y-20,3);
		} else if (game.timers[2][2]>0&&shieldTick<4) {
		    g.drawImage(game.shieldImage,x,y-20,3);			
		}
		
		if (game.timers[3][2]>50){
		    g.drawImage(game.jumpImages[jumpFrame],x,y-20,3);
		} else if (game.timers[3][2]>0&&jumpTick<4) {
		    g.drawImage(game.jumpImages[jumpFrame],x,y-20,3);			
		}
		
		if (game.timers[1][2]>50){
		    g.drawImage(game.runImages[runFrame],x,y,3);
		} else if (game.timers[1][2]>0&&runTick<4) {
		    g.drawImage(game.runImages[runFrame],x,y,3);			
		}
		
		if(attached!=null){
			attached.paint(g);			
		}

	}

	/** Checks to see if one of the directional keys has been pressed (key codes -4 and -3).*/
	public final void keyDown(int key) {
			if(entering) return;
	        switch(key) {
	        	case -4:{
	        	        keyState=2;
	        	        if (attached!=null){
	        	        	attached.state=1;
	        	        }	
	        	}
	        	break;
	        	case -3:{
	        		keyState=1;
	        		if (attached!=null){
	        			attached.state=2;
	        		}
	        	}
	        	break;
	        }
	}
		

	/** Checks to see if one of the directional keys has been released.*/
	public final void keyUp(int key) {
	        switch(key) {
	                case -4:
	                        if (keyState==2) {
	                                keyState=0;
	                        }
	                        break;
	                case -3:
        		    	if (keyState==1) {
                        	keyState=0;
        		    	}
                        break;
	        }
	}

	/** Updates the player. Scrolls the game, lets the player enter from the bottom, then moves him left and right depending on
	 * the keys and fires.<br>
	 * If the player has been hit, he either enters again (while retries are left) or the game ends and the confirm scene is shown.
	 */
	public void update() {
		move();
		if (entering){
			if (y>500){
				y-=10;
				hitBox.y-=10;
			} else {
				y=500;
				hitBox.y=455;
				entering=false;
				// Spends one stored item 3 to attach a helper after entering.
				if (GameEngine.goodsCounts[3]>0){
					new Attachment(this.game,this);
					GameEngine.goodsCounts[3]--;					
					game.host.playSound();
				}
			}
			return;
		}
		
       if (keyState==1) {
              // Horizontal movement is kept between 170 and 470, and the attachment follows only
              // while its state is 0.
              if (x>170) {                
                      x-=10;
                      hitBox.x-=10;
                      if (attached!=null&&attached.state==0){
                    	  attached.x-=10;
                    	  attached.hitBox.x-=10;
                      }
              }
		} else if (keyState==2) {
              if (x<470) {                        
                      x+=10;
                      hitBox.x+=10;                                               
                      if (attached!=null&&attached.state==0) {
                    	  attached.x+=10;
                    	  attached.hitBox.x+=10;
                      }
              }
		}

		fire();
		
		if (attached!=null){
			attached.update();			
		}
		
		  	// After two frames of the hit animation the player either re-enters (kind 3 with a
		  	// retry) or the game ends.
		  	if (hit) {
		  		attackFrame++;
		  		if (attackFrame > 1) {
		  			attackFrame = 0;
		  			hit = false;
		  			attached=null;
	  		    	if (kind==3&&retries>0) {
	  		    	    retries--;
	                    game.timers[2][2]=30; 
	  		    		y = 600;
	  		            x = 320;
	                    // Puts the hitbox back at the entry position: 320-20 across and 600-45
	                    // down.
	                    hitBox.x=300;
	                    hitBox.y=555;
	  		            entering = true;
	  		    	} else {
	  		    			GameEngine.state=9;
	  	  		            game.host.removeScene(game);
	  	  		            game.host.setScene(game.host.scene);
	  	  		    	    System.gc();
	  	  		            game.host.setScene(new ConfirmScene(game.host,7,game));
	  		    	}

		  		}
		  	}

			if (game.timers[1][2]>0){
				runTick ++;
				if (runTick >=8){
					runTick=0;
				}
				runFrame ++;
				if (runFrame > 3) {
					runFrame=0;
				}
			}
			if (game.timers[2][2]>0){
				shieldTick ++;
				if (shieldTick >=8){
					shieldTick=0;
				}
			}
			if (game.timers[3][2]>0){
				jumpTick ++;
				if (jumpTick ==8){
					jumpTick=0;
				}
				jumpFrame ++;
				if (jumpFrame > 3) {
					jumpFrame=0;
				}
			}

	}

	/** Scrolls the game by the player's speed and adds half of it to the distance travelled.
	 * When the scroll position passes the bottom, it wraps back to the top.
	 */
	public final void move() {
	        // Keeps scroll between -372 and 530. Example: 532 wraps to -370.
	        game.scroll+=speed;
	        GameEngine.distance+=speed/2;
	        if (game.scroll>530) {
	                game.scroll-=902;
	        }
		}

	/** Fires a pickup from the player's position on every second call. */
	public void fire() {
		game.host.sendEvent(2);
		counter++;
		if(counter>=2){
			counter=0;
			game.pickups.addElement(new Pickup(game,x,y-30,game.pickupKind));
		}
	}
	
	
	public final void setState(int a){
		// Every timer first gets 300 ticks. Timer 1 is then cut to 150 and also sets speed to 32.
		game.timers[a][2]=300;
	switch(a){
			case 0:{
				
			}
			break;
			case 1:{
				game.timers[a][2]=150;
				speed=32;
			}
			break;
		}
	}

  /** Marks the player as hit unless timer 1 or timer 2 is running. */
  public final void takeHit(){
		// Timers 1 and 2 make the player immune to hits.
		if (game.timers[1][2]>0||game.timers[2][2]>0) return;
			hit = true;		
  }

}
