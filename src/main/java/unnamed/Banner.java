package unnamed;

import javax.microedition.lcdui.Graphics;

/** A falling obstacle, announced by a flashing warning at the top of the screen before it drops.
 */
public final class Banner
{
		private Game game;
        private Rect hitBox;
        private int x,y,timer,frame;

        /** Constructor<br>
         * Assigns values to x,y and game, and assigns a hitbox.
         */
        public Banner(Game g,int a,int b) {
                game=g;
                x=a;
                y=0;
                // The hitbox starts at -100 and moves only with y. It stays off screen through the
                // warning.
                hitBox=new Rect(a-33,-100,66,96);
        }

        /** Paints the banner. If the timer is less than 20, it flashes between two frames to alert the player to its presence.*/
        public final void paint(Graphics g) {
                if (timer<20) {
                        if (frame==0) {
                                frame=1;
                        }
                        else {
                                frame=0;
                        }
                        g.drawImage(game.bannerImages[frame],x,5,17);
                }
                g.drawImage(game.bannerImage,x,y,33);
        }

        /** Updates the banner. Increments the timer, then moves the banner and its hitbox down once the warning is over.<br>
         * If the banner hits the player or the player's attachment, the player or the attachment is hit.
         */
        public final void update() {
                timer++;
                if (timer>20) {
                        y+=50;
                        hitBox.y+=50;
                }
                else {
                	// An event is sent on every tick of the warning phase.
                	game.host.sendEvent(4);
                }
                // Removal does not return, so the collision test below still runs on this last
                // tick.
                if (y>800) {
                        game.banners.removeElement(this);
                }
                if (TextRenderer.intersects(game.player.hitBox,hitBox)) {
                    game.player.takeHit();
                } else {
        			if (game.player.attached != null){
        				if (TextRenderer.intersects(game.player.attached.hitBox, hitBox)) {
        					game.player.attached.release();
        				}
        			}
                }
        }
}
