package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen canvas that shows the renderer and, while shown is true, redraws it every 200
 * ms on its own thread. Game state such as balance, scores and the pending purchase is held in
 * static fields, so every instance shares it.
 */
public final class GameCanvas
  extends Canvas
  implements Runnable
{
  public MIDlet midlet;
  public GameSession session;
  public GameCallback callback;
  public RechargeDialog renderer;
  private Displayable previousDisplay;
  private String userId;
  private String serverIp;
  private String serverPort;
  private String token;
  public boolean savePending;
  public static boolean shown = false;
  public static int balance;
  public static boolean insufficientFunds;
  public static int itemPrice;
  public static int rechargeAmount;
  public static String itemId;
  public static int bestScore;
  public static int score;
  public static int level;
  public static boolean errorShown = false;
  public static final int CHAR_WIDTH_SMALL;
  public static final int CHAR_HEIGHT_SMALL;
  public static final int CHAR_WIDTH_BIG;
  public static final int CHAR_HEIGHT_BIG;
  
  /**
   * If any of userid, ip, port or token is missing, or gameid does not equal gameId, no session is
   * created and an error message is shown instead. The other methods then act as when offline.
   */
  public GameCanvas(boolean flag, MIDlet midlet, GameCallback gamecallback, String gameName, String gameId, String version, String s3)
  {
    setFullScreenMode(true);
    this.midlet = midlet;
    callback = gamecallback;
    renderer = new RechargeDialog(this, 0);
    userId = midlet.getAppProperty("userid");
    serverIp = midlet.getAppProperty("ip");
    serverPort = midlet.getAppProperty("port");
    token = midlet.getAppProperty("token");
    System.out.println("userId: " + userId);
    System.out.println("serverIp: " + serverIp);
    System.out.println("serverPort: " + serverPort);
    System.out.println("token: " + (token == null ? "null" : "***"));
    if(userId == null || serverIp == null || serverPort == null || token == null)
    {
      RechargeDialog.text = "\u53c2\u6570\u914d\u7f6e\u9519\u8bef\uff0c\u6e38\u620f\u542f\u52a8\u5931\u8d25\uff0c\u6309\u2018\u786e\u5b9a\u2019\u9000\u51fa\u6e38\u620f\u3002";
      renderer.setState(4);
      errorShown = true;
      if(!shown)
        show();
    } else
    if(midlet.getAppProperty("gameid") != null && midlet.getAppProperty("gameid").equals(gameId))
    {
      // "gameName,gameId,version" is passed to the session as its session info.
      // A non-numeric port property makes parseInt throw here, inside the constructor.
      session = new GameSession(serverIp, Integer.parseInt(serverPort), this, userId, gameId, gameName + "," + gameId + "," + version, token);
      (new Thread(new ReconnectWatcher(this))).start();
    } else
    {
      RechargeDialog.text = "\u53c2\u6570\u914d\u7f6e\u9519\u8bef\uff0c\u6e38\u620f\u542f\u52a8\u5931\u8d25\uff0c\u6309\u2018\u786e\u5b9a\u2019\u9000\u51fa\u6e38\u620f\u3002";
      renderer.setState(4);
      errorShown = true;
      if(!shown)
        show();
    }
  }
  
  protected final void paint(Graphics g)
  {
    renderer.render(g);
  }
  
  /**
   * Remembers the screen that was current so hide can return to it. Calling this twice starts
   * a second loop thread.
   */
  public final void show()
  {
    previousDisplay = Display.getDisplay(midlet).getCurrent();
    Display.getDisplay(midlet).setCurrent(this);
    shown = true;
    Thread t = new Thread(this);
    t.start();
  }
  
  /**
   * Only builds the confirmation screen and records the price and item. The coin spend is sent
   * after the server reports a balance.
   */
  public final void buyItem(Image icon, int price, String description, String name, String id)
  {
    if(session != null && session.getState() == 1)
    {
      itemPrice = price;
      itemId = id;
      if(balance < price)
        insufficientFunds = true;
      else
        insufficientFunds = false;
      // The description is wrapped to 225 pixels using the small font.
      String lines[] = splitText(225, smallFont, description);
      renderer.setContent(icon, name, lines);
      renderer.setState(1);
    } else
    {
      RechargeDialog.text = "\u76ee\u524d\u5904\u4e8e\u79bb\u7ebf\u72b6\u6001\uff0c\u60a8\u65e0\u6cd5\u8d2d\u4e70\u9053\u5177\uff0c\u5e76\u4e14\u60a8\u7684\u6e38\u620f\u6570\u636e\u53ca\u6210\u7ee9\u5c06\u4e0d\u88ab\u4fdd\u5b58\u3002";
      renderer.setState(4);
    }
    if(!shown)
      show();
  }
  
  public final void saveArchive(String key, String save)
  {
    if(session == null || session.getState() != 1)
      return;
    else
      session.sendArchive(save);
  }
  
  public final void loadGame(String key)
  {
    if(session == null || session.getState() != 1)
      return;
    else
      session.requestSavedGame();
  }
  
  /**
   * Only scores above the best already known are sent. bestScore is raised immediately, without
   * waiting for the server to reply.
   */
  public final void submitScore(int classLevel, int myScore)
  {
    if(session == null || session.getState() != 1)
      return;
    if(myScore > bestScore)
    {
      session.sendScore(myScore);
      bestScore = myScore;
    }
  }
  
  protected final void keyPressed(int keyCode)
  {
    renderer.handleKey(keyCode);
    repaint();
    serviceRepaints();
  }
  
  /**
   * The loop reads the static shown flag, so hide on any instance stops it after at most
   * one more 200 ms tick.
   */
  public final void run()
  {
    while(shown) 
    {
      renderer.blinkCursor();
      repaint();
      serviceRepaints();
      try
      {
        Thread.sleep(200L);
      }
      catch(InterruptedException interruptedexception)
      {
        interruptedexception.printStackTrace();
      }
    }
  }
  
  /**
   * Restores the screen saved by show, so it assumes show has run.
   */
  public final void hide()
  {
    renderer.setState(0);
    Display.getDisplay(midlet).setCurrent(previousDisplay);
    shown = false;
    callback.onExit();
  }
  
  /**
   * Splits by character count, not by measured width, assuming every character is as wide as the
   * CJK sample glyph. With a width of 225 and a glyph 15 pixels wide, 15 characters fit per line,
   * and a 40-character string gives lines of 15, 15 and 10. A width narrower than one glyph makes
   * wordsWidth 0, and the division throws.
   */
  public static String[] splitText(int i, Font font, String s)
  {
    // number of characters that fit into the given width
    int wordsWidth = i / font.charWidth('\u56FD');
    int len = s.length();
    // Ceiling division, so the last line can be shorter than the others. An empty string gives a
    // zero-length array.
    int l = len % wordsWidth != 0 ? (len / wordsWidth) + 1 : len / wordsWidth;
    String s1[] = new String[l];
    for(int i1 = 0; i1 < l; i1++)
      if(i1 == l - 1)
        s1[i1] = s.substring(i1 * wordsWidth, len);
      else
        s1[i1] = s.substring(i1 * wordsWidth, (i1 * wordsWidth) + wordsWidth);

    return s1;
  }
  
  /**
   * Restarts the socket and moves the login state to 2, so the watcher does not restart it again
   * while the attempt is in progress.
   */
  static final void reconnect(GameCanvas canvas) {
    canvas.session.start();
    canvas.session.markReady(2);
  }
  
  public static final Font smallFont = Font.getFont(0, 1, Font.SIZE_MEDIUM);
  
  static  {
    CHAR_WIDTH_SMALL = smallFont.charWidth('8');
    CHAR_HEIGHT_SMALL = smallFont.getHeight();
   
  }
  public static final Font largeFont = Font.getFont(0, 1, Font.SIZE_LARGE);
  static  {
    CHAR_WIDTH_BIG = largeFont.charWidth('\u56FD');
    CHAR_HEIGHT_BIG = largeFont.getHeight();
  }
}
