/*
 * Runs a two-step socket login for the canvas. The first connection goes to the configured server,
 * and its redirect reply supplies a game host, port, session and token. The session then closes
 * and reconnects to that host with stage 1. Replies arriving through GameChannel are dispatched in
 * onMessage, which updates the canvas's static balance and best score, drives the purchase dialog
 * and reports errors there. loginState, read through getState, gates each game request the canvas
 * makes and the watcher's retries.
 */
package unnamed;

public final class GameSession extends SocketClient {

	public GameSession(String host, int port, GameCanvas gamecanvas, String userId,
			String gameId, String sessionInfo, String token) {
		super(host, port);
		// Stage picks which opening request onOpen sends: 0 for the first server, 1 for the
		// redirected game server.
		stage = 0;
		// Starting at 3 makes ReconnectWatcher call reconnect on its first pass.
		loginState = 3;
		game = gamecanvas;
		this.userId = userId;
		this.gameId = gameId;
		this.sessionInfo = sessionInfo;
		this.token = token;
	}

	/**
	 * Any stage value other than 0 or 1 sends nothing.
	 */
	protected final void onOpen() {
		switch (stage) {
		case 0:
			sendStrings(462396213, 450649561, "loginid", "loginpass",
					sessionInfo, "");
			break;

		case 1:
			sendStrings(1324955614, 1037556956, gameSession, gameToken,
					sessionInfo, userId + "," + gameId + "," + token);
			break;
		}
	}

	protected final void onError() {
		System.out.println("网络连接中断！请重新登录！");
		loginState = 3;
	}

	protected final void onClosed() {
		System.out.println("网络连接超时！请稍后重试！");
		loginState = 3;
	}

	/**
	 * The read loop has ended; after the login server's redirect this opens the game server.
	 */
	protected final void onStop() {
		tryConnect();
	}

	/**
	 * The two ints and four strings go, in this order, into one buffer sent as a single frame.
	 */
	protected final void sendStrings(int i, int j, String s, String s1,
			String s2, String s3) {
		ValueBuffer buf = new ValueBuffer();
		buf.writeInt(i);
		buf.writeInt(j);
		buf.writeString(s);
		buf.writeString(s1);
		buf.writeString(s2);
		buf.writeString(s3);
		super.sendFrame(4, 0, 2056591447, buf);
		System.out.println("初始化登录服务器");
	}

	protected final void onCommand(int i, int j) {
		// A new channel replaces the previous one on every command, so all later sends here go
		// through the latest one.
		ch = new GameChannel(i, this);
		switch (j) {
		case 450649561:
			// Send login credentials to the login server
			ValueBuffer buf = new ValueBuffer();
			// gameId must be numeric, or parseInt throws here.
			buf.writeInt(Integer.parseInt(gameId));
			buf.writeString(userId);
			buf.writeString(token);
			buf.writeInt(0);
			ch.send(-1042135354, buf);
			break;
		}
	}

	/**
	 * Runs only after a redirect has set loginPhase to 1, and resets it so the connection starts
	 * only once. An empty host or a zero port is not followed.
	 */
	protected final void tryConnect() {
		switch (loginPhase) {
		default:
		case 0:
			break;

		case 1:
			loginPhase = 0;
			if (gameHost.equals("") || (gamePort == 0))
				break;
			if (setAddress(gameHost, gamePort))
				start();
			break;
		}
	}

	protected final void onMessage(int ch, ValueBuffer message) {
		switch (ch) {
		default:
			System.out.println("未知网络返回：" + ch);
			break;
		// A zero status means login succeeded: state 1 unlocks buying, saving, loading and score
		// submission on the canvas, and two follow-up requests are sent.
		case 1703648259:
			if (message.readInt(0) == 0) {
				System.out.println("昵称：" + message.readString(1));
				loginState = 1;
				game.callback.onLoggedIn();
				this.ch.send(-263776582, null);
				System.out.println("发送>>>取金币"); // Get coins
				this.ch.send(-1850454379, null);
				System.out.println("发送>>>取分数"); // Get score
			} else {
				handleError(message.readInt(0));
			}
			break;
		case -1514485328:
			break;
		case -1811217605: {
			System.out.println("---------返回游戏存档数据---------"); // Returns the
																// game archive
																// data
			String s = message.readString(0);
			System.out.println(s);
			game.callback.showArchive(message.readString(0));
			break;
		}
		case -182104582:
			this.ch.send(-1218795813, null);
			break;
		// A non-zero status goes to handleError and the redirect is ignored; otherwise the values
		// are host, port, session id and token.
		case 503556055: {
			if (message.readInt(0) != 0) {
				handleError(message.readInt(0));
				return;
			}
			int result = message.readInt(0);
			String host = message.readString(1);
			int port = message.readInt(2);
			String session = message.readString(3);
			String sessionToken = message.readString(4);
			// loginPhase is raised before close so that tryConnect, reached from onStop, follows
			// the redirect.
			loginPhase = 1;
			close();
			if (result != 0) {
				System.out.println("验证失败：" + result);
				break;
			}
			System.out.println("验证成功，转向游戏服务:");
			gameHost = host;
			gamePort = port;
			gameSession = session;
			gameToken = sessionToken;
			// Stage 1 makes the next onOpen send the stored session and token to the game server.
			stage = 1;
			break;
		}
		// With status 0 the second value becomes the balance and is checked against the pending
		// itemPrice. Example: balance 30 and price 50 put the dialog in state 2, while balance 80
		// spends 50 through sendCoinUse with itemId.
		case 13632283:
			if (message.readInt(0) == 0) {
				System.out.println("剩余tvd：" + message.readInt(1));
				GameCanvas.balance = message.readInt(1);
				if (GameCanvas.balance < GameCanvas.itemPrice) {
					game.renderer.setState(2);
					break;
				} else {
					sendCoinUse(GameCanvas.itemPrice, GameCanvas.itemId,
							8777);
					break;
				}
			} else {
				handleError(message.readInt(0));
			}
			break;
		// A successful spend updates the balance and hides the dialog.
		case -1143153939:
			if (message.readInt(0) == 0) {
				game.callback.onPurchaseDone();
				System.out.println("剩余tvd：" + message.readInt(1));
				GameCanvas.balance = message.readInt(1);
				game.hide();
			} else {
				handleError(message.readInt(0));
			}
			break;
		case 1867285764:
			System.out.println("剩余tvd：" + message.readInt(0));
			GameCanvas.balance = message.readInt(0);
			break;
		case 1084848482:
			System.out.println("---------返回游戏存档数据---------"); // Returns the
																// game archive
																// data
			System.out.println((new StringBuffer()).append(message.readString(0))
					.append(":").append(message.readString(1)).toString());
			game.callback.showArchive(message.readString(1));
			break;
		case 2084314821: {
			int items[][] = message.readIntArrays(0);
			System.out.println("---------返回用户道具---------"); // Returns the user's items
			for (int i2 = 0; i2 < items.length; i2++) {
				for (int i3 = 0; i3 < items[i2].length; i3++)
					System.out.print((new StringBuffer())
							.append(String.valueOf(items[i2][i3])).append(",")
							.toString());

				System.out.println();
			}
			
			break;
		}
		case 46332108:
			handleError(message.readInt(0));
			break;
		// Two values carry the leaderboard score, stored as bestScore; three carry a stored score
		// and level; any other count is ignored.
		case -358429784: {
			if (message.getCount() == 2) {
				System.out.println((new StringBuffer()).append("排行榜得分：").append(message.readInt(0)).toString());
				GameCanvas.bestScore = message.readInt(0);
				break;
			}
			if (message.getCount() != 3) {
				break;
			}
			int nScore = message.readInt(0);
			int nLevel = message.readInt(1);
			// savePending is cleared on the first three-value reply, so the compare-and-send runs
			// once per request.
			if (game.savePending) {
				game.savePending = false;
				if (nLevel == GameCanvas.level && GameCanvas.score > nScore) {
					// Post score
					ValueBuffer buf = new ValueBuffer();
					buf.writeInt(GameCanvas.score);
					buf.writeInt(nLevel);
					this.ch.send(225489659, buf);
					System.out.println("发送>>>保存分数：" + GameCanvas.score + "nIndex：" + nLevel);
					// The leaderboard total rises by the gain over the stored score: bestScore
					// 500, score 120 and stored 100 send 520.
					sendScore(GameCanvas.bestScore + GameCanvas.score - nScore);
				}
			}
			System.out.println((new StringBuffer()).append("排行榜得分：").append(nScore).append("---等级或关卡：").append(nLevel).toString());
			break;
		}
		case -889178650:
			System.out.println((new StringBuffer()).append("时间：").append(message.readString(0)).toString());
			break;
		}
	}

	/**
	 * Codes 1-3, 5, 6, 8 and 9, 101, 105 and 116-118 each put a message in the dialog, set state 4
	 * and show the canvas if hidden; 115 is only logged and all other codes do nothing.
	 */
	private void handleError(int i) {
		switch (i) {
		default:
			break;

		case 1:
		case 2:
		case 3:
		case 5:
		case 6:
		case 8:
		case 9:
			System.out.println("连接中断,您的成绩无法保存，并无法使用道具！请重新登录！" + i);
			RechargeDialog.text = "连接中断,您的成绩无法保存，并无法使用道具！请重新登录！ ";
			game.renderer.setState(4);
			if (!GameCanvas.shown)
				game.show();
			break;

		case 105:
			RechargeDialog.text = "您的宽带当月消费已达上限，如需继续充值，请拨打声讯电话:16800000进行充值。";
			System.out
					.println("您的宽带当月消费已达上限，如需继续充值，请拨打声讯电话:16800000进行充值。" + i);
			game.renderer.setState(4);
			if (!GameCanvas.shown)
				game.show();
			break;

		case 115:
			System.out.println("充值密码错误!" + i);
			break;

		case 116:
		case 117:
		case 118:
			System.out
					.println((new StringBuffer())
							.append("由于网络繁忙充值失败，请稍后尝试！\n")
							.append("客服热线400-000-0000 错误代码 ").append(i)
							.toString());
			RechargeDialog.text = (new StringBuffer())
					.append("由于网络繁忙充值失败，请稍后尝试！")
					.append("客服热线400-000-0000 ，错误代码： ").append(i).toString();
			game.renderer.setState(4);
			if (!GameCanvas.shown)
				game.show();
			break;

		case 101:
			System.out
					.println((new StringBuffer()).append("由于网络繁忙充值失败，请稍后尝试！\n")
							.append("客服热线400-000-0000 错误代码 ").append(i).toString());
			RechargeDialog.text = (new StringBuffer())
					.append("由于网络繁忙充值失败，请稍后尝试！").append("客服热线400-000-0000 ，错误代码： ")
					.append(i).toString();
			game.renderer.setState(4);
			if (!GameCanvas.shown)
				game.show();
			break;
		}
	}

	/**
	 * 3 after construction, an error or a close; 2 after markReady; 1 after a successful login
	 * reply.
	 */
	public final int getState() {
		return loginState;
	}

	/**
	 * State 2 neither triggers a retry nor ends the watcher, so it keeps polling until an error, a
	 * close or a login changes it.
	 */
	public final void markReady(int i) {
		loginState = 2;
	}

	/**
	 * Relies on ch having been set by onCommand, so it can only be used after the login exchange
	 * has begun.
	 */
	public final void sendCoinUse(int i, String s, int j) {
		ValueBuffer buf = new ValueBuffer();
		buf.writeInt(i);
		buf.writeString(s);
		buf.writeInt(8777);
		ch.send(1467982357, buf);
		System.out.println("发送>>>使用金币：" + i + "原因：" + s); // Using coins
	}

	/**
	 * Same layout as sendCoinUse under the id whose reply onMessage handles as a balance check.
	 */
	public final void sendRecharge(int i, String s, int j) {
		ValueBuffer buf = new ValueBuffer();
		buf.writeInt(i);
		buf.writeString(s);
		buf.writeInt(8777);
		ch.send(13632283, buf);
		System.out.println("发送>>>充值：" + i + "人民币。"); // Recharge
	}

	public final void requestSavedGame() {
		ch.send(-1050536021, null);
		System.out.println("发送>>>取游戏保存数据-默认"); // Request the default saved game data
	}
	
	public final void sendArchive(String s)
    {
        ValueBuffer buf = new ValueBuffer();
        buf.writeString(s);
        ch.send(-821659321, buf);
        System.out.println((new StringBuffer()).append("\u53D1\u9001>>>\u5B58\u6863\uFF1A").append(s).toString());
     }
    
    public final void sendScore(int score)
    {
        ValueBuffer buf = new ValueBuffer();
        buf.writeInt(score);
        ch.send(225489659, buf);
        System.out.println("发送>>>保存分数：" + score);
    }

	private GameCanvas game;
	private GameChannel ch;
	private String userId;
	private String gameId;
	private String sessionInfo;
	private String token;
	private int loginState;
	private String gameToken;
	private String gameSession;
	private int stage;
	private String gameHost;
	private int gamePort;
	/**
	 * 1 between a redirect and the next tryConnect, otherwise 0.
	 */
	private int loginPhase;
}
