/*
 * Checks the rules of play by calling the player, enemy, shot, coin and banner updates by hand on
 * a Game, so every step can be counted. The engine is started once for the class so that games
 * have a host. Before each test enter clears the goods, builds a new game, moves its player 11
 * updates into play and stops the shield timer. goodsCounts and totalCoins are statics of
 * GameEngine shared with everything else in the JVM, so the tests reset them or compare the
 * change. The last test calls GameCanvas.splitText directly.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.bravaro.ftxz.main.GameEngine;

/** The rules of play: the player, shots, enemies, coins, banners, timers, goods and the helper. */
public class GameTest {
    static GameEngine engine;
    Game game;

    @BeforeClass
    public static void startEngine() throws Exception {
        MIDlet midlet = Host.start("userid", "u1", "ip", "127.0.0.1", "port", "1", "token", "t", "gameid", GameEngine.GAME_ID);
        engine = new GameEngine(midlet);
        engine.start();
    }

    /** A game whose player has entered, with no timer running and no goods owned. */
    @Before
    public void enter() {
        java.util.Arrays.fill(GameEngine.goodsCounts, 0);
        game = new Game(engine);
        // The first test shows 10 updates bring a new player from y 600 up to 500.
        for (int i = 0; i < 11; i++)
            game.player.update();
        // A player that has just entered can have the shield running (the kind 3 check sees 30
        // ticks of it), and hits only land without it.
        game.timers[2][2] = 0;
    }

    Enemy enemy(int x, int kind) {
        Enemy e = new Enemy(x, 0, game, kind);
        game.enemies.addElement(e);
        return e;
    }

    /** Updates the enemies (from the end, as Game.tick does) n times. */
    void updateEnemies(int n) {
        // Walking from the end keeps the indices valid when a dying enemy removes itself during
        // its update.
        for (int t = 0; t < n; t++)
            for (int i = game.enemies.size() - 1; i >= 0; i--)
                ((Enemy) game.enemies.elementAt(i)).update();
    }

    @Test
    public void playerEntersFromTheBottomMovesBetween170And470AndFires() {
        Game fresh = new Game(engine);
        assertEquals(600, fresh.player.y);
        // Left is held during the entry, yet x stays 320: the player does not move sideways while
        // it is coming in.
        fresh.player.keyDown(-3);
        for (int i = 0; i < 10; i++)
            fresh.player.update();
        assertEquals(500, fresh.player.y);
        assertEquals(320, fresh.player.x);
        game.player.keyDown(-3);
        for (int i = 0; i < 30; i++)
            game.player.update();
        // x stops at 170, and the hitbox lies 20 to its left.
        assertEquals(170, game.player.x);
        assertEquals(150, game.player.hitBox.x);
        game.player.keyUp(-3);
        game.player.keyDown(-4);
        for (int i = 0; i < 40; i++)
            game.player.update();
        assertEquals(470, game.player.x);
        // Shots are added without any fire key: at least 35 after the updates done so far.
        assertTrue(game.pickups.size() >= 35);
    }

    @Test
    public void aShotLosesTheHpItsEnemyKeepsAndPassesThroughWhatItKills() {
        // first is added last; the kind 0 shot takes 20 hp from it, leaves second at 100 and is
        // used up, while the kind 4 shot leaves both at -20 and flies on with value 140.
        Enemy second = enemy(320, 0), first = enemy(320, 0);
        Pickup weak = new Pickup(game, 320, 150, 0);
        game.pickups.addElement(weak);
        weak.update();
        assertEquals(80, first.hp);
        assertEquals(100, second.hp);
        assertFalse(game.pickups.contains(weak));
        Pickup strong = new Pickup(game, 320, 150, 4);
        game.pickups.addElement(strong);
        strong.update();
        assertEquals(-20, first.hp);
        assertEquals(-20, second.hp);
        assertEquals(140, strong.value);
        assertTrue(game.pickups.contains(strong));
        assertEquals(32, new Pickup(game, 0, 0, -1).value);
    }

    @Test
    public void aDeadEnemyDropsKindPlusOneCoinsAndKind2BlastsItsNeighbours() {
        // With hp already 0, one weak hit kills it; 4 updates then remove it and leave kind + 1 =
        // 2 coins.
        enemy(170, 1).hp = 0;
        ((Enemy) game.enemies.elementAt(0)).takeHit(new Pickup(game, 0, 0, 0));
        updateEnemies(4);
        assertEquals(0, game.enemies.size());
        assertEquals(2, game.particles.size());
        game.particles.removeAllElements();
        Enemy bomb = enemy(400, 2), near = enemy(450, 0), far = enemy(200, 0);
        // Five kind 4 hits kill the kind 2 enemy; it is still listed after 4 updates, and by 7 its
        // blast has taken the enemy 50 to its right to 0 hp while the one 200 to its left keeps
        // 100.
        for (int i = 0; i < 5; i++)
            bomb.takeHit(new Pickup(game, 0, 0, 4));
        updateEnemies(4);
        assertTrue(game.enemies.contains(bomb));
        updateEnemies(3);
        assertEquals(0, near.hp);
        assertEquals(100, far.hp);
        updateEnemies(4);
        assertEquals(1, game.enemies.size());
        // Only far is left, with 3 coins from the kind 2 enemy and 1 from near.
        assertEquals(3 + 1, game.particles.size());
    }

    /** A coin collected by the player, flown to the counter. */
    void collect() {
        Particle coin = new Particle(game, game.player.x, game.player.y);
        game.particles.addElement(coin);
        // The coin is updated until it removes itself from the list, that is until it has been
        // counted.
        while (game.particles.contains(coin))
            coin.update();
    }

    @Test
    public void every100CoinsAdvanceTheStageUnlessItsBossLives() {
        int total = GameEngine.totalCoins;
        // A coin counts 2: from 98 it reaches 100, which moves to stage 1 and pickupKind 1, resets
        // coins to 0, adds 2 to totalCoins and brings a kind 4 boss.
        game.coins = 98;
        collect();
        assertEquals(1, game.stage);
        assertEquals(1, game.pickupKind);
        assertEquals(0, game.coins);
        assertEquals(total + 2, GameEngine.totalCoins);
        assertTrue(game.bossActive);
        assertEquals(4, ((Enemy) game.enemies.lastElement()).kind);
        game.coins = 98;
        // With that boss alive, 98 just becomes 100 and the stage stays 1.
        collect();
        assertEquals(1, game.stage);
        assertEquals(100, game.coins);
        game.enemies.removeAllElements();
        // bossActive is only refreshed in tick, so the emptied list shows after one tick.
        game.tick();
        assertFalse(game.bossActive);
    }

    @Test
    public void bannersWarnThenFallAndHitThePlayerOrTheHelper() {
        Banner banner = new Banner(game, game.player.x, 0);
        game.banners.addElement(banner);
        // For 20 updates the banner only warns; within 12 more it falls and hits the player.
        for (int i = 0; i < 20; i++)
            banner.update();
        assertFalse(game.player.hit);
        for (int i = 0; i < 12 && !game.player.hit; i++)
            banner.update();
        assertTrue(game.player.hit);
        game.player.hit = false;
        Attachment helper = new Attachment(game, game.player);
        // The banner falls at the helper's side, so the helper takes the hit and lets go while the
        // player stays unhurt.
        Banner onHelper = new Banner(game, helper.x - 40, 0);
        for (int i = 0; i < 32; i++)
            onHelper.update();
        assertNull(game.player.attached);
        assertFalse(game.player.hit);
        new Attachment(game, game.player);
        Enemy e = enemy(helper.x - 30, 0);
        e.hitBox.y = helper.hitBox.y;
        // An enemy overlapping a new helper's hitbox also makes it let go, after a single attack
        // check.
        e.checkAttack();
        assertNull(game.player.attached);
    }

    @Test
    public void dashAndShieldTimersMakeThePlayerImmuneAndKind3EntersAgainOnce() {
        // The dash gives 150 ticks at speed 32 with no hit taken; after 150 ticks speed is back to
        // 2.
        game.player.setState(1);
        assertEquals(150, game.timers[1][2]);
        assertEquals(32, game.player.speed);
        game.player.takeHit();
        assertFalse(game.player.hit);
        for (int i = 0; i < 150; i++)
            game.tick();
        assertEquals(2, game.player.speed);
        game.player.setState(2);
        game.player.takeHit();
        assertFalse(game.player.hit);

        // A kind 3 player hit after entering comes in again from y 600 with 30 ticks of shield,
        // and no game over is shown.
        Player retry = new Player(game, 3);
        game.player = retry;
        game.timers[2][2] = 0;
        for (int i = 0; i < 11; i++)
            retry.update();
        retry.takeHit();
        retry.update();
        retry.update();
        assertEquals(600, retry.y);
        assertEquals(30, game.timers[2][2]);
        assertNotSame(engine.scene.getClass(), ConfirmScene.class);
    }

    @Test
    public void digitKeysSpendOwnedGoodsForTheirTimers() {
        GameEngine.goodsCounts[0] = 1;
        // '1' is key 49, so goods 0 is spent for 300 ticks of the first timer; '4' with no goods 3
        // owned leaves its timer at 0.
        game.handleKey('1');
        assertEquals(300, game.timers[0][2]);
        assertEquals(0, GameEngine.goodsCounts[0]);
        game.handleKey('4');
        assertEquals(0, game.timers[3][2]);
    }

    @Test
    public void ownedGoods3BringsTheHelperWhichFiresAndCatchesUp() {
        // Owning goods 3 when a game starts brings the helper on entry and uses one up.
        GameEngine.goodsCounts[3] = 1;
        Game withHelper = new Game(engine);
        for (int i = 0; i < 11; i++)
            withHelper.player.update();
        Attachment helper = withHelper.player.attached;
        assertNotNull(helper);
        assertEquals(0, GameEngine.goodsCounts[3]);
        int place = helper.x;
        withHelper.player.keyDown(-4);
        assertEquals(1, helper.state);
        for (int i = 0; i < 3; i++)
            withHelper.player.update();
        withHelper.player.keyUp(-4);
        // Right was held for 3 updates and the helper, moving 5 a step, still lags behind its
        // place beside the player.
        assertTrue(helper.x < place + 30);
        for (int i = 0; i < 6; i++)
            withHelper.player.update();
        assertEquals(0, helper.state);
        // The player moved 30, and within 6 more updates the helper has reached place + 30 and is
        // back to state 0.
        assertEquals(place + 30, helper.x);
        boolean fired = false;
        for (int i = 0; i < withHelper.pickups.size(); i++)
            fired |= ((Pickup) withHelper.pickups.elementAt(i)).value == 32;
        assertTrue(fired);
    }

    @Test
    public void splitTextCutsByTheWidthOfTheWideGlyph() {
        // Widths are measured in wide glyphs: at 15 glyphs' width, 40 digits make 3 lines of 15,
        // 15 and 10.
        int glyph = GameCanvas.smallFont.charWidth('\u56FD');
        String[] lines = GameCanvas.splitText(glyph * 15, GameCanvas.smallFont, "0123456789012345678901234567890123456789");
        assertEquals(3, lines.length);
        assertEquals("012345678901234", lines[0]);
        assertEquals("0123456789", lines[2]);
        // Empty text gives no lines, and a width under one glyph throws ArithmeticException.
        assertEquals(0, GameCanvas.splitText(glyph, GameCanvas.smallFont, "").length);
        assertThrows(ArithmeticException.class, () -> GameCanvas.splitText(glyph - 1, GameCanvas.smallFont, "x"));
    }
}
