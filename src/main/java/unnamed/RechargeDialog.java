/*
 * Runs a modal purchase and recharge dialog as a small state machine held in `state`, where 0
 * means hidden. render draws the current screen, handleKey moves the selection and acts on fire,
 * and setState switches screens. setState releases the old screen's images and prepares per-screen
 * data: wrapped message lines for the error screen, or an empty input buffer and a random
 * four-digit code for the code-entry screen. It then loads the new screen's images and only at the
 * end publishes the new state. Price, balance, recharge amount and the funds flag are shared
 * statics on GameCanvas, and accepted purchases and recharges are sent through owner.session.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Recharge Dialog Manager
 * Handles in-game purchases, recharge amounts, and payment flow.
 */
public final class RechargeDialog {

    // State constants
    private static final int STATE_PURCHASE_CONFIRM = 1;
    /**
     * Screen ids stored in state; any value outside 1 to 5, including the initial 0, makes render
     * draw nothing.
     */
    private static final int STATE_RECHARGE_AMOUNT = 2;
    private static final int STATE_BACK_TO_PURCHASE = 3;
    private static final int STATE_ERROR_EXIT = 4;
    private static final int STATE_CAPTCHA_VERIFY = 5;

    // Menu option indices
    private static final int MENU_IDLE = 0;
    /**
     * Selection indices overlap between screens, because 0 is the first or left button on each
     * one, so the meaning of selected depends on state. MENU_IDLE is also 0 and is passed to
     * setState to hide the dialog.
     */
    private static final int MENU_BUY_PURCHASE = 0;
    private static final int MENU_RECHARGE_100 = 0;
    /**
     * On the amount screen, indices 0 to 3 are the four amount buttons from left to right, and 4
     * is the cancel button below them.
     */
    private static final int MENU_RECHARGE_500 = 1;
    private static final int MENU_RECHARGE_1000 = 2;
    private static final int MENU_RECHARGE_2000 = 3;
    private static final int MENU_RECHARGE_CANCEL = 4;
    private static final int MENU_CAPTCHA_CONFIRM = 0;
    private static final int MENU_CAPTCHA_BACK = 1;
    private static final int MENU_CAPTCHA_ERROR = 2;
    private static final int MENU_CANCEL = 1;

    // Recharge amounts (in yuan)
    private static final int AMOUNT_100 = 1;
    private static final int AMOUNT_500 = 5;
    private static final int AMOUNT_1000 = 10;
    private static final int AMOUNT_2000 = 20;

    // Dialog content
    public static String text;

    // State variables
    private GameCanvas owner;
    /**
     * Current screen, or 0 while hidden or while setState is switching screens.
     */
    private int state;
    /**
     * Index of the highlighted button, read according to the current screen.
     */
    private int selected;
    private Image background;
    private Image purchaseIcon;
    private String itemName;
    /**
     * Shared by the purchase screen, which gets description lines from setContent, and the error
     * screen, which gets wrapped text. Entering the error screen overwrites the description, so
     * setContent has to be called again before the next purchase screen.
     */
    private String[] lines;
    /**
     * Row spacing is the small font height plus 2 pixels.
     */
    private int lineHeight;
    private Image yesButton;
    private Image noButton;
    private Image captchaInputBar;
    private Image[] rechargeButtons;
    private Image cancelButton;
    /**
     * Counts blinkCursor calls on the code screen and runs from 0 to 10 before resetting.
     */
    private int cursorTimer;
    private boolean cursorVisible;
    private boolean captchaError;
    /**
     * Code the user must type, always between 1000 and 9999.
     */
    private int captchaAnswer;
    private StringBuffer captchaInput;
    private Image topBar;
    /**
     * Also supplies the random highlight colour picked on every render, which makes the selection
     * frame flash.
     */
    private static Random random = new Random();

    /**
     * Constructor
     * @param canvas Game canvas instance
     * @param initialState not used
     */
    public RechargeDialog(GameCanvas canvas, int initialState) {
        // The dialog starts hidden; initialState is ignored.
        owner = canvas;
        state = 0;
        lineHeight = GameCanvas.smallFont.getHeight() + 2;
    }

    /**
     * Render the dialog
     * @param g Graphics context
     */
    public final void render(Graphics g) {
        if (state == 0) {
            return;
        }

        // Draw background
        g.drawImage(background, 320, 85, Graphics.TOP | Graphics.HCENTER);

        // Cases that end with break fall through to the shared two-button highlight after the
        // switch; cases that return draw their own highlight.
        switch (state) {
            case STATE_PURCHASE_CONFIRM:
                g.drawImage(topBar, 320, 105, Graphics.TOP | Graphics.HCENTER);
                
                // Draw item info
                g.setColor(255, 255, 255);
                g.setFont(GameCanvas.smallFont);
                // Description lines stack lineHeight apart from y 107, left-aligned at x 248 to
                // the right of the icon drawn at x 166.
                for (int i = 0, count = lines.length; i < count; i++) {
                    g.drawString(lines[i], 248, 107 + lineHeight * i, 0);
                }
                
                // Draw purchase confirmation text
                g.setColor(255, 255, 0);
                g.setFont(GameCanvas.largeFont);
                // Anchor 33 is Graphics.BOTTOM | Graphics.HCENTER, so each string is centred on x
                // 320 with its bottom edge at the given y.
                g.drawString(new StringBuffer("是否购买").append(itemName).append("?").toString(), 320, 200, 33);
                g.drawString(new StringBuffer("价格：").append(GameCanvas.itemPrice).append("tv豆").toString(), 320, 225, 33);
                g.drawString(new StringBuffer("现有tv豆：").append(GameCanvas.balance).toString(), 320, 250, 33);
                
                if (GameCanvas.insufficientFunds) {
                    // Shortfall is price minus balance; for example, a price of 300 with a balance
                    // of 120 shows 180.
                    g.drawString(new StringBuffer("tv豆不足，尚需充值").append(GameCanvas.itemPrice - GameCanvas.balance).append("tv豆").toString(), 320, 275, 33);
                }
                
                g.drawImage(purchaseIcon, 166, 107, 0);
                // Yes sits at x 250 and No at x 410, 160 pixels apart, which is the spacing the
                // highlight formula at the end assumes.
                g.drawImage(yesButton, 250, 300, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(noButton, 410, 300, Graphics.VCENTER | Graphics.HCENTER);
                break;

            case STATE_RECHARGE_AMOUNT:
                g.setColor(255, 255, 0);
                g.setFont(GameCanvas.largeFont);
                g.drawString("请选择充值金额：", 320, 145, 33);
                g.drawString("1元=100tv豆", 320, 245, 33);
                
                // The four amount buttons have their left edges at x 180, 255, 330 and 405, 75
                // pixels apart, with their tops at y 165.
                for (int i = 0; i < 4; i++) {
                    g.drawImage(rechargeButtons[i], 180 + i * 75, 165, 0);
                }
                g.drawImage(cancelButton, 320, 300, Graphics.VCENTER | Graphics.HCENTER);
                
                g.setColor(random.nextInt(256), random.nextInt(256), random.nextInt(256));
                // Three rectangles, each inset one pixel more, form a 3-pixel frame. For example,
                // selected 2 frames the button at x 330.
                if (selected != MENU_RECHARGE_CANCEL) {
                    int width = rechargeButtons[0].getWidth();
                    int height = rechargeButtons[0].getHeight();
                    g.drawRect(180 + selected * 75, 165, width, height);
                    g.drawRect(180 + selected * 75 + 1, 165 + 1, width - 2, height - 2);
                    g.drawRect(180 + selected * 75 + 2, 165 + 2, width - 4, height - 4);
                    return;
                } else {
                    // The cancel button is drawn centred on (320, 300), so its frame is measured
                    // back from that centre.
                    int width = cancelButton.getWidth();
                    int height = cancelButton.getHeight();
                    g.drawRect(320 - width / 2, 300 - height / 2, width, height);
                    g.drawRect(320 - width / 2 + 1, 300 - height / 2 + 1, width - 1, height - 1);
                    g.drawRect(320 - width / 2 + 2, 300 - height / 2 + 2, width - 2, height - 2);
                }
                return;

            case STATE_BACK_TO_PURCHASE:
                g.setColor(255, 255, 0);
                g.setFont(GameCanvas.largeFont);
                g.drawString(new StringBuffer("你选择充值").append(GameCanvas.rechargeAmount).append("元").toString(), 320, 175, 33);
                g.drawString("此费用将在本月账单中", 320, 205, 33);
                g.drawString("‘代收费’一栏显示", 320, 235, 33);
                g.drawImage(yesButton, 250, 300, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(noButton, 410, 300, Graphics.VCENTER | Graphics.HCENTER);
                break;

            case STATE_ERROR_EXIT:
                g.setColor(255, 255, 255);
                g.setFont(GameCanvas.smallFont);
                // Error lines are centred on x 320, starting at y 157.
                for (int i = 0, count = lines.length; i < count; i++) {
                    g.drawString(lines[i], 320, 157 + lineHeight * i, 33);
                }
                g.drawImage(yesButton, 320, 300, Graphics.VCENTER | Graphics.HCENTER);
                
                // Draw selection box for error state
                int width = yesButton.getWidth();
                int height = yesButton.getHeight();
                g.setColor(random.nextInt(256), random.nextInt(256), random.nextInt(256));
                g.drawRect(320 - width / 2, 300 - height / 2, width, height);
                g.drawRect(320 - width / 2 + 1, 300 - height / 2 + 1, width - 2, height - 2);
                g.drawRect(320 - width / 2 + 2, 300 - height / 2 + 2, width - 4, height - 4);
                return;

            case STATE_CAPTCHA_VERIFY:
                g.setColor(255, 255, 0);
                g.setFont(GameCanvas.largeFont);
                g.drawString(new StringBuffer("你选择充值").append(GameCanvas.rechargeAmount).append("元").toString(), 320, 135, 33);
                g.drawString("此费用将在本月账单中", 320, 160, 33);
                g.drawString("‘代收费’一栏显示", 320, 185, 33);
                // Digits the user types start at x 240 + 4 * CHAR_WIDTH_BIG to the right of this
                // prompt; the input bar is centred 45 pixels past that point, and the expected
                // code is drawn 105 pixels past it.
                g.drawString("请输入验证码：", 240, 215, 33);
                
                g.setFont(GameCanvas.smallFont);
                g.setColor(255, 255, 255);
                g.drawString("按返回键删除", 320, 245, 33);
                
                if (captchaError) {
                    g.drawString("验证码输入错误，请重新输入", 320, 270, 33);
                }
                
                g.drawImage(captchaInputBar, 
                    240 + 4 * GameCanvas.CHAR_WIDTH_BIG + 45, 
                    215 - GameCanvas.CHAR_HEIGHT_BIG / 2, 
                    Graphics.VCENTER | Graphics.HCENTER);
                // The code to type is shown on screen beside the input bar.
                g.drawString(String.valueOf(captchaAnswer), 
                    240 + 4 * GameCanvas.CHAR_WIDTH_BIG + 105, 215, 
                    Graphics.BOTTOM | Graphics.LEFT);
                g.drawString(captchaInput.toString(), 
                    240 + 4 * GameCanvas.CHAR_WIDTH_BIG, 
                    215 - GameCanvas.CHAR_HEIGHT_BIG / 2 + GameCanvas.CHAR_HEIGHT_SMALL / 2, 
                    Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(yesButton, 250, 300, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(noButton, 410, 300, Graphics.VCENTER | Graphics.HCENTER);
                
                // Draw cursor
                if (cursorVisible) {
                    // The cursor follows the last typed digit, moving CHAR_WIDTH_SMALL per digit;
                    // with 3 digits it sits 3 small widths past the start of the field.
                    g.drawString("|", 
                        240 + 4 * GameCanvas.CHAR_WIDTH_BIG + captchaInput.length() * GameCanvas.CHAR_WIDTH_SMALL, 
                        215 - GameCanvas.CHAR_HEIGHT_BIG / 2 + GameCanvas.CHAR_HEIGHT_SMALL / 2, 
                        Graphics.BOTTOM | Graphics.LEFT);
                }
                break;

            default:
                return;
        }

        // Draw selection box for buttons
        int selectX = 250 - yesButton.getWidth() / 2 + selected * 160;
        int selectY = 300 - yesButton.getHeight() / 2;
        int width = yesButton.getWidth();
        int height = yesButton.getHeight();
        
        g.setColor(random.nextInt(256), random.nextInt(256), random.nextInt(256));
        g.drawRect(selectX, selectY, width, height);
        g.drawRect(selectX + 1, selectY + 1, width - 2, height - 2);
        g.drawRect(selectX + 2, selectY + 2, width - 4, height - 4);
    }

    /**
     * Handle key input
     * @param keyCode Key code
     */
    public final void handleKey(int keyCode) {
        // Any key press clears the wrong-code message, so it shows only until the next key.
        if (captchaError) {
            captchaError = false;
        }

        switch (keyCode) {
            case -2: // Down
                // Down jumps from any amount button to Cancel. Up from Cancel always lands on the
                // 500 button (index 1), not on the button that was highlighted before.
                if (state == STATE_RECHARGE_AMOUNT && selected != MENU_RECHARGE_CANCEL) {
                    selected = MENU_RECHARGE_CANCEL;
                }
                break;

            case -1: // Up
                if (state == STATE_RECHARGE_AMOUNT && selected == MENU_RECHARGE_CANCEL) {
                    selected = MENU_RECHARGE_500;
                }
                break;

            case -3: // Left
                if (state != STATE_CAPTCHA_VERIFY) {
                    // Left decrements the selection and stops at 0.
                    if (selected > 0) {
                        selected--;
                    }
                } else if (selected != MENU_CAPTCHA_ERROR && selected > 0) {
                    selected--;
                }
                break;

            case -4: // Right
                // On the amount screen, Right moves only as far as index 3, so Cancel is reached
                // only with Down. On the other screens, Right moves only from 0 to 1.
                if (state != STATE_RECHARGE_AMOUNT) {
                    if (state == STATE_CAPTCHA_VERIFY) {
                        if (selected <= 0) {
                            selected++;
                        }
                    } else if (selected <= 0) {
                        selected++;
                    }
                } else if (selected < 3) {
                    selected++;
                }
                break;

            case -5: // Fire/Select
                switch (state) {
                    case STATE_PURCHASE_CONFIRM:
                        // Any selection other than 0 hides the owner. Selection 0 either opens the
                        // amount list when funds are short, or hides the dialog and then sends the
                        // coin use for the current price and item.
                        if (selected != MENU_BUY_PURCHASE) {
                            owner.hide();
                        } else if (GameCanvas.insufficientFunds) {
                            setState(STATE_RECHARGE_AMOUNT);
                        } else {
                            setState(MENU_IDLE);
                            owner.session.sendCoinUse(GameCanvas.itemPrice, GameCanvas.itemId, 8777);
                        }
                        break;

                    case STATE_RECHARGE_AMOUNT:
                        // Each amount stores its value in GameCanvas.rechargeAmount and then opens
                        // code entry. Cancel hides the owner and sets selected to 1 without
                        // changing state here.
                        switch (selected) {
                            case MENU_RECHARGE_100:
                                GameCanvas.rechargeAmount = AMOUNT_100;
                                setState(STATE_CAPTCHA_VERIFY);
                                break;
                            case MENU_RECHARGE_500:
                                GameCanvas.rechargeAmount = AMOUNT_500;
                                setState(STATE_CAPTCHA_VERIFY);
                                break;
                            case MENU_RECHARGE_1000:
                                GameCanvas.rechargeAmount = AMOUNT_1000;
                                setState(STATE_CAPTCHA_VERIFY);
                                break;
                            case MENU_RECHARGE_2000:
                                GameCanvas.rechargeAmount = AMOUNT_2000;
                                setState(STATE_CAPTCHA_VERIFY);
                                break;
                            case MENU_RECHARGE_CANCEL:
                                owner.hide();
                                selected = MENU_CANCEL;
                                break;
                        }
                        break;

                    case STATE_BACK_TO_PURCHASE:
                        // Yes opens code entry; the other button goes back to the amount list.
                        if (selected == MENU_BUY_PURCHASE) {
                            setState(STATE_CAPTCHA_VERIFY);
                        } else {
                            setState(STATE_RECHARGE_AMOUNT);
                        }
                        break;

                    case STATE_ERROR_EXIT:
                        // When GameCanvas.errorShown is set, confirming ends the whole MIDlet
                        // through notifyDestroyed; otherwise it only hides the owner.
                        if (GameCanvas.errorShown) {
                            owner.midlet.notifyDestroyed();
                        } else {
                            owner.hide();
                        }
                        break;

                    case STATE_CAPTCHA_VERIFY:
                        switch (selected) {
                            case MENU_CAPTCHA_CONFIRM:
                                // The empty check runs first, so parseInt only ever sees one to
                                // four typed digits. A wrong or empty code shows the error, clears
                                // the input and keeps focus on confirm. A match hides the dialog
                                // and sends the recharge for rechargeAmount.
                                if (captchaInput.toString().equals("") || 
                                    Integer.parseInt(captchaInput.toString()) != captchaAnswer) {
                                    captchaError = true;
                                    captchaInput.delete(0, captchaInput.length());
                                    selected = MENU_CAPTCHA_CONFIRM;
                                } else {
                                    setState(MENU_IDLE);
                                    owner.session.sendRecharge(GameCanvas.rechargeAmount, "", 8777);
                                }
                                break;
                            case MENU_CAPTCHA_BACK:
                                // Going back reloads the amount screen, which resets the highlight
                                // to the 500 button.
                                setState(STATE_RECHARGE_AMOUNT);
                                break;
                            case MENU_CAPTCHA_ERROR:
                                selected = MENU_CAPTCHA_CONFIRM;
                                break;
                        }
                        break;
                }
                break;

            // Key codes 48 to 57 are the digit keys '0' to '9', so keyCode - 48 is the digit.
            // Input is capped at four digits, the length of the generated code.
            case 48: case 49: case 50: case 51: case 52:
            case 53: case 54: case 55: case 56: case 57:
                if (state == STATE_CAPTCHA_VERIFY && captchaInput.length() < 4) {
                    captchaInput.append(keyCode - 48);
                }
                break;

            case -31:
            case -7:
                // These two key codes delete the last typed digit, as the on-screen hint 按返回键删除
                // tells the user.
                if (state == STATE_CAPTCHA_VERIFY && captchaInput.length() > 0) {
                    captchaInput.deleteCharAt(captchaInput.length() - 1);
                }
                break;
        }
    }

    /**
     * Load images for specific state
     */
    private void loadStateImages(int state) {
        // Each case loads exactly the images render uses for that screen and sets its starting
        // selection; the error screen keeps whatever selection it had. If an image fails to load,
        // the stack trace is printed and the remaining loads for that screen are skipped.
        try {
            switch (state) {
                case STATE_PURCHASE_CONFIRM:
                    selected = MENU_BUY_PURCHASE;
                    background = Image.createImage("/xj_dialog/back_xj.png");
                    // The art for the first button depends on insufficientFunds at load time, so
                    // that flag must be set before setState(STATE_PURCHASE_CONFIRM).
                    if (GameCanvas.insufficientFunds) {
                        yesButton = Image.createImage("/xj_dialog/recharge_xj.png");
                    } else {
                        yesButton = Image.createImage("/xj_dialog/yesWord_xj.png");
                    }
                    noButton = Image.createImage("/xj_dialog/noWord_xj.png");
                    topBar = Image.createImage("/xj_dialog/top_bar_xj.png");
                    break;

                case STATE_RECHARGE_AMOUNT:
                    selected = MENU_RECHARGE_500;
                    background = Image.createImage("/xj_dialog/back_xj.png");
                    rechargeButtons = new Image[4];
                    for (int i = 0; i < 4; i++) {
                        rechargeButtons[i] = Image.createImage(
                            new StringBuffer("/xj_dialog/rmb_btn_").append(i).append(".png").toString());
                    }
                    cancelButton = Image.createImage("/xj_dialog/btn_cancel.png");
                    break;

                case STATE_BACK_TO_PURCHASE:
                    // The value 1 here highlights the right-hand button of this two-button screen.
                    selected = MENU_RECHARGE_500;
                    background = Image.createImage("/xj_dialog/back_xj.png");
                    yesButton = Image.createImage("/xj_dialog/yesWord_xj.png");
                    noButton = Image.createImage("/xj_dialog/btn_cancel.png");
                    break;

                case STATE_ERROR_EXIT:
                    background = Image.createImage("/xj_dialog/back_xj.png");
                    yesButton = Image.createImage("/xj_dialog/yesWord_xj.png");
                    break;

                case STATE_CAPTCHA_VERIFY:
                    selected = MENU_CAPTCHA_CONFIRM;
                    background = Image.createImage("/xj_dialog/back_xj.png");
                    captchaInputBar = Image.createImage("/xj_dialog/input_bar.png");
                    yesButton = Image.createImage("/xj_dialog/yesWord_xj.png");
                    noButton = Image.createImage("/xj_dialog/btn_cancel.png");
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blink cursor for captcha input
     */
    public final void blinkCursor() {
        // Over each 10-call cycle, the cursor is shown while the timer is 1 to 4 and hidden while
        // it is 5 to 10. At 10 the timer resets to 0, so the next call shows the cursor again.
        if (state == STATE_CAPTCHA_VERIFY) {
            cursorTimer++;
            if (cursorTimer < 5) {
                cursorVisible = true;
            }
            if (cursorTimer >= 5) {
                cursorVisible = false;
            }
            if (cursorTimer > 9) {
                cursorTimer = 0;
            }
        }
    }

    /**
     * Set dialog state
     * @param newState New state
     */
    public final void setState(int newState) {
        int oldState = this.state;
        // Zeroing state first makes render draw nothing while the images are being swapped.
        this.state = 0; // Clear current state
        
        // Unload old state images
        switch (oldState) {
            case STATE_PURCHASE_CONFIRM:
                background = null;
                yesButton = null;
                noButton = null;
                topBar = null;
                break;

            case STATE_RECHARGE_AMOUNT:
                // Leaving the amount list resets the selection to 1; loading the next screen
                // overrides this on every screen except the error screen.
                selected = MENU_RECHARGE_500;
                background = null;
                for (int i = 0; i < 4; i++) {
                    rechargeButtons[i] = null;
                }
                rechargeButtons = null;
                cancelButton = null;
                break;

            case STATE_BACK_TO_PURCHASE:
                background = null;
                yesButton = null;
                noButton = null;
                break;

            case STATE_ERROR_EXIT:
                background = null;
                yesButton = null;
                break;

            case STATE_CAPTCHA_VERIFY:
                background = null;
                captchaInputBar = null;
                yesButton = null;
                noButton = null;
                break;
        }

        // Prepare new state data
        if (newState == STATE_ERROR_EXIT) {
            // Lines are wrapped here, before the images load, so render finds them ready once the
            // state is published.
            lines = GameCanvas.splitText(200, GameCanvas.smallFont, text);
        } else if (newState == STATE_CAPTCHA_VERIFY) {
            captchaInput = new StringBuffer();
            // nextInt(9000) returns 0 to 8999, so adding 1000 always gives a four-digit code
            // between 1000 and 9999.
            captchaAnswer = random.nextInt(9000) + 1000;
        }

        // Load new state images
        loadStateImages(newState);
        // The new state is set only after its data and images are in place.
        this.state = newState;
    }

    /**
     * Set dialog content for purchase confirmation
     * @param icon Purchase item icon
     * @param name Item name
     * @param descriptionLines Item description as lines
     */
    public final void setContent(Image icon, String name, String[] descriptionLines) {
        // These values are read only by the purchase screen, so call this before
        // setState(STATE_PURCHASE_CONFIRM).
        this.purchaseIcon = icon;
        this.itemName = name;
        lines = descriptionLines;
    }
}
