/*
 * Paints one frame per repaint on a fixed 176 by 220 area, choosing the picture by the shared
 * state number, and passes every key press to the game. Menus and text screens draw lines through
 * text(), whose returned y lets a second block follow the first. Any state without its own case
 * draws the board from the scene and match, then the overlay animations on top.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The full screen: paints the state and hands the keys to the game. */
public class GameScreen extends Canvas {
	static final int LINE = 16, TOP = Graphics.TOP | Graphics.LEFT;
	GameState game;
	Image coverImage, anyKeyImage;
	Image[] fogImages, fontImages, jsfyImages, coverFontImages;

	public GameScreen(GameState game) {
		this.game = game;
		this.setFullScreenMode(true);
	}

	protected void keyPressed(int keyCode) {
		this.game.keyPressed(keyCode);
	}

	protected void paint(Graphics g) {
		GameState game = this.game;
		String[] words = GameText.boardWords;
		g.setColor(0x201008);
		g.fillRect(0, 0, 176, 220);
		switch (GameState.state) {
			case 12:
				game.loadingAnimation.paint(g);
				g.setColor(0xe0c060);
				// The bar grows with stepCounter as a percentage: 50 gives 68 of 136 pixels.
				g.fillRect(20, 120, 136 * game.controller.stepCounter / 100, 6);
				break;
			case 2:
				g.drawImage(this.coverImage, 0, 0, TOP);
				game.fogAnimation.paint(g);
				game.fontAnimation.paint(g);
				game.coverFontAnimation.paint(g);
				game.jsfyAnimation.paint(g);
				if (game.frameCount / 5 % 2 == 0) {
					g.drawImage(this.anyKeyImage, 48, 190, TOP);
				}
				break;
			case 3:
				game.menuAnimation.y = 60 + game.menuIndex * LINE;
				game.menuAnimation.paint(g);
				this.text(g, GameText.menuLines, 0, game.menuIndex, 60);
				break;
			case 8:
				this.text(g, GameText.helpLines, game.helpTop, -1, 4);
				break;
			case 5:
				// The chapter line starts where the intro lines end; three intro lines from y 10
				// put it at 58.
				this.text(g, new String[] {words[3] + (game.chapter + 1) + words[4]}, 0, 0, this.text(g, GameText.introLines, 0, -1, 10));
				break;
			case 4:
				if (game.fightPhase == 1) {
					game.fightAnimation.paint(g);
				} else {
					game.resultAnimation.paint(g);
					this.text(g, GameText.resultLines, 0, game.resultIndex, 120);
				}
				break;
			case 10:
				this.text(g, new String[] {words[9] + game.bestRoundCount}, 0, 0, this.text(g, GameText.modeLines, 0, -1, 10));
				break;
			default:
				this.board(g);
				game.transitionAnimation.paint(g);
				if (GameState.state == 9) {
					g.setColor(0x603018);
					g.fillRect(30, 80, 116, 40);
					this.text(g, new String[] {words[8] + game.roundCount, words[9] + game.bestRoundCount}, 0, -1, 84);
				}
		}
	}

	int text(Graphics g, String[] lines, int top, int chosen, int y) {
		// Lines before top are skipped, which is how help scrolls; chosen is highlighted, and -1
		// highlights nothing.
		for (int i = top; i < lines.length; i++, y += LINE) {
			g.setColor(i == chosen ? 0xffe040 : 0xd0d0d0);
			g.drawString(lines[i], 88, y, Graphics.TOP | Graphics.HCENTER);
		}
		return y;
	}

	void board(Graphics g) {
		GameState game = this.game;
		GameScene scene = game.scene;
		MatchState match = game.match;
		String[] words = GameText.boardWords;
		int cell = scene.cell, x = scene.originX, y = scene.originY;
		g.setColor(GameScene.STYLES[scene.style * 2]);
		g.fillRect(x - cell / 2, y - cell / 2, 9 * cell, 10 * cell);
		g.setColor(GameScene.STYLES[scene.style * 2 + 1]);
		for (int i = 0; i < 9; i++) {
			g.drawLine(x, y + i * cell, x + 8 * cell, y + i * cell);
			// Edge files (0 and 8) run all nine cells; inner files stop at row 4 and resume from
			// row 5, leaving the river open.
			g.drawLine(x + i * cell, y, x + i * cell, y + (i % 8 == 0 ? 9 : 4) * cell);
			g.drawLine(x + i * cell, y + 5 * cell, x + i * cell, y + 9 * cell);
		}
		g.drawLine(x, y + 9 * cell, x + 8 * cell, y + 9 * cell);
		// Runs for i = 0 and 7 only, crossing columns 3 to 5 over rows 0 to 2 and rows 7 to 9.
		for (int i = 0; i < 8; i += 7) {
			g.drawLine(x + 3 * cell, y + i * cell, x + 5 * cell, y + (i + 2) * cell);
			g.drawLine(x + 5 * cell, y + i * cell, x + 3 * cell, y + (i + 2) * cell);
		}
		for (int i = 0; i < 90; i++) {
			// When flipped, square i is drawn at 89 - i, turning the board half a turn; px and py
			// put the piece's box centred on the crossing.
			int view = scene.flipped ? 89 - i : i, px = x + view % 9 * cell - cell / 2, py = y + view / 9 * cell - cell / 2, piece = scene.board[i];
			g.setColor(0x2060ff);
			if (i == scene.lastFrom || i == scene.lastTo) {
				g.drawRect(px, py, cell - 1, cell - 1);
			}
			// The picked piece blinks while counting: it is hidden whenever elapsedTicks / 4 is
			// odd, as for ticks 4 to 7.
			if (piece != 0 && !(match.counting && match.pendingMove[0] == i && match.elapsedTicks / 4 % 2 == 1)) {
				g.setColor(0xf0d8a0);
				g.fillArc(px, py, cell - 1, cell - 1, 0, 360);
				g.setColor(piece > 0 ? 0xc00000 : 0);
				g.drawArc(px, py, cell - 1, cell - 1, 0, 360);
				// Red piece p uses character p - 1 and black uses 6 - piece, so -1 maps to 7 and
				// -7 to 13.
				g.drawChar(GameText.pieceNames.charAt(piece > 0 ? piece - 1 : 6 - piece), px + 2, py + 2, TOP);
			}
		}
		g.setColor(0x00c000);
		// The cursor is kept in screen squares, so it is not flipped here; GameState maps it back
		// before selecting.
		g.drawRect(x + scene.cursor % 9 * cell - cell / 2, y + scene.cursor / 9 * cell - cell / 2, cell, cell);
		g.setColor(0xffffff);
		g.drawString(scene.players[scene.flipped ? 0 : 1], 2, 0, TOP);
		g.drawString(scene.players[scene.flipped ? 1 : 0], 2, 204, TOP);
		// Timed play shows time left and rounds, stage play the chapter and moves left (roundDeck
		// - moveIndex), and replay the moves done so far.
		g.drawString(game.timedMode ? words[7] + game.timeLeft + " " + words[8] + game.roundCount
				: game.stepMode ? words[3] + (scene.chapter + 1) + words[4] + " " + words[6] + (game.roundDeck - match.moveIndex) + words[5]
				: words[3] + match.moveIndex + words[5], 80, 0, TOP);
		g.drawString(match.timeUp ? words[1] : match.failed ? words[0] : game.effectAnimation.isFinished() ? "" : words[2], 130, 204, TOP);
		game.countdownAnimation.paint(g);
		if (match.playerWon || match.computerWon) {
			game.winnerAnimation.paint(g);
		}
		game.effectAnimation.paint(g);
		game.stepAnimation.paint(g);
	}
}
