package unnamed;

import javax.microedition.lcdui.Graphics;

/** An object class representing the shots fired by the player.
 * @see Game
 */
public final class Pickup
{
        private int x,y,kind;
        /** The damage that this pickup does to any enemy it strikes. */
        public int value;
        private Rect hitBox;
        private Game game;

        /** Constructor<br>
         * Give basic values to this class's instance variables and adjusts its coordinates (it is not aligned with the player).
         * @param g The current game, just so this class may access its public methods and members.
         * @param x1 The x coordinate of the player.
         * @param y1 The y coordinate of the player.
         * @param kind The kind of shot, which sets its hitbox, image and damage.
         * @see Player
         */
        public Pickup(Game g, int x1, int y1, int kind) {
                this.game=g;
                x=x1;
                y=y1-20;
                this.kind=kind;
        	switch(kind){
        		case 0:
        		case -1:
        			hitBox = new Rect(x-6, y-40, 12, 35);      			      			
        			break;
        		case 1:
        			hitBox = new Rect(x-12, y-48, 24, 40);
        			break;
        		case 2:
        			hitBox = new Rect(x-15, y-47, 30, 40);
        			break;
        		case 3:
        			hitBox = new Rect(x-22, y-58, 44, 45);
        			break;
        		case 4:
        			default:
        			hitBox = new Rect(x-22, y-58, 44, 45);
        			break;
        	}
        	// Damage: kind -1 deals 32, and other kinds deal (kind+1)*20, for example kind 2 deals
        	// 60.
        	if (kind==-1){
        		value=32;
        	} else {
        		value=(kind+1)*20;
        	}
        }

        /** Paints the missile.*/
        public final void paint(Graphics g) {
                if (kind==-1){
                    g.drawImage(game.pickupImages[0],x,y,33);        	
                } else {
                	int imageIndex=kind;
                    if (kind>4) imageIndex=4;
                    g.drawImage(game.pickupImages[imageIndex],x,y,33);  
                }

        }

        /** Updates the missile. This includes moving it towards the top of the screen, and checking the results of any collisions it may
         * have been involved in.
         */
        public final void update() {
                y-=30;
                hitBox.y-=30;
                // Removal does not return, so hits are still checked on the tick the shot leaves
                // the screen.
                if (y<0) {
                        remove();
                }
                // Iterates backwards so hits stay in order even if enemies are removed while the
                // shot passes through.
                for (int i=game.enemies.size()-1;i>=0;i--) {
                        Enemy e=(Enemy)game.enemies.elementAt(i);
                        if (e.hp>0&&TextRenderer.intersects(hitBox,e.hitBox)) {
                                e.takeHit(this);
                                // The shot's remaining value is reduced by the hp the enemy has
                                // left after the hit. A shot that kills outright keeps its value,
                                // or even gains some, and goes on through.
                                value-=e.hp;
                                if (value<=0) {
                                        value=0;
                                        remove();
                                        return;
                                }
                        }
                }
        }

        /** Removes the pickup from the game.*/
    	private void remove() {
    		game.pickups.removeElement(this);
    	}


}
