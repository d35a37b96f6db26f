/*
 * Runs the game loop and key handling around one shared state number: a thread ticks the
 * controller with the clock and the state, then repaints, every 50 ms. Key presses move between
 * screens by setting state, and raise flags such as restartPending and exitPending. The
 * constructor builds the screen, scene and controller first, and the animations it loads start
 * hidden, so they draw nothing until played.
 */
import javax.microedition.lcdui.Image;

public class GameState implements Runnable {
	/**
	 * Static, so the screen and tests read the current state without an instance; each new
	 * GameState sets it back to 12.
	 */
	public static byte state, previousState, resultScreen;
	GameMIDlet midlet;
	GameScreen screen;
	GameScene scene;
	SceneController controller;
	MatchState match;
	long currentTime, lastTickTime;
	boolean stepMode, timedMode, playing, introShown, fightReady, restartPending, restarting, finished, exitPending, exitReady, nextMatchPending;
	int roundCount, timeLeft, bestRoundCount, chapter, firstPlayer, frameCount, fightPhase, playbackIndex, roundMode, roundDeck, roundOption, menuIndex, resultIndex, helpTop;
	String roundLayout, playbackData;
	SpriteAnimation fogAnimation, fontAnimation, jsfyAnimation, coverFontAnimation, menuAnimation, fightAnimation, resultAnimation, countdownAnimation, winnerAnimation, effectAnimation, stepAnimation, transitionAnimation, loadingAnimation;

	public GameState(GameMIDlet midlet) {
		this.midlet = midlet;
		this.screen = new GameScreen(this);
		this.scene = new GameScene(this);
		this.controller = new SceneController(this);
		this.menuAnimation = this.animation("menu", 24, 0);
		this.fightAnimation = this.animation("fight", 48, 80);
		this.resultAnimation = this.animation("result", 48, 40);
		this.countdownAnimation = this.animation("countdown", 78, 98);
		this.winnerAnimation = this.animation("winner", 48, 92);
		this.effectAnimation = this.animation("effect", 68, 60);
		this.stepAnimation = this.animation("step", 160, 2);
		this.transitionAnimation = this.animation("transition", 0, 100);
		this.loadingAnimation = this.animation("loading", 78, 90);
		previousState = 1;
		state = 12;
	}

	SpriteAnimation animation(String name, int x, int y) {
		SpriteAnimation animation = new SpriteAnimation(this);
		// Each animation has one sheet image and an .ani file of the same name; loading action 0
		// hidden with last frame -1 makes it report finished until played.
		animation.load(1, new Image[] {ResourceLoader.loadImage("/aniMationImage/" + name + ".png")}, "/data/" + name + ".ani", 0, -1, false, x, y);
		return animation;
	}

	public void run() {
		while (true) {
			this.tick(System.currentTimeMillis());
			this.screen.repaint();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	void tick(long time) {
		this.currentTime = time;
		this.controller.onTick(time, state);
		if (this.restarting) {
			this.restarting = false;
			this.fightReady = false;
			this.fightAnimation.setAction(0, 11, true);
		}
		if (this.exitReady) {
			this.exitReady = false;
			this.exitPending = false;
			state = 3;
		}
	}

	public void changeState(long time, byte mode) {
		this.lastTickTime = time;
		// Mode 1 shows the loading animation and mode 2 the countdown, each from frame 0; any
		// other mode hides both.
		this.loadingAnimation.play(0, mode == 1);
		this.countdownAnimation.play(0, mode == 2);
	}

	public void endSession() {
		this.playing = false;
		this.timedMode = false;
	}

	public void keyPressed(int key) {
		// Key 5 or key code -6 confirms; 2 and 8 step up and down by one.
		boolean confirm = key == '5' || key == -6;
		int move = key == '2' ? -1 : key == '8' ? 1 : 0;
		switch (state) {
			case 2:
				state = 3;
				this.menuAnimation.play(0, true);
				break;
			case 3:
				// Adding 4 keeps the index in 0..3: from 0, key 2 gives (0 - 1 + 4) % 4 = 3.
				this.menuIndex = (this.menuIndex + move + 4) % 4;
				if (confirm && this.menuIndex == 0) {
					state = 5;
				} else if (confirm && this.menuIndex == 1) {
					previousState = 10;
					state = 12;
				} else if (confirm && this.menuIndex == 2) {
					this.helpTop = 0;
					state = 8;
				} else if (confirm) {
					this.midlet.notifyDestroyed();
				}
				break;
			case 8:
				// Clamps the top line to 0..length - 13, since 220 / 16 = 13 lines fit on the
				// screen.
				this.helpTop = Math.max(0, Math.min(GameText.helpLines.length - 220 / GameScreen.LINE, this.helpTop + move));
				state = key == -7 ? 3 : state;
				break;
			case 5:
				if (key == -7) {
					state = 3;
				} else if (key == '4' || key == '6') {
					// Twelve chapters; adding 11 steps back one with wraparound, so from 0 key 4
					// gives 11.
					this.chapter = (this.chapter + (key == '4' ? 11 : 1)) % 12;
				} else {
					this.fightPhase = 1;
					this.fightReady = false;
					this.fightAnimation.setAction(0, 11, true);
					state = 4;
				}
				break;
			case 4:
				if (this.fightPhase == 1 && this.fightReady) {
					previousState = 5;
					state = 12;
				} else if (this.fightPhase == 2) {
					this.resultIndex = (this.resultIndex + move + 3) % 3;
					// These flags are only set here; tick clears exitPending once exitReady is
					// raised.
					this.restartPending |= confirm && this.resultIndex == 0;
					this.exitPending |= confirm && this.resultIndex == 2;
					if (confirm && this.resultIndex == 1) {
						previousState = 4;
						state = 12;
					}
				}
				break;
			case 10:
				this.transitionAnimation.play(0, true);
				state = 7;
				break;
			case 6:
				if (key == -7) {
					this.playing = false;
					state = 3;
				} else if (!this.stepMode && !this.timedMode) {
					if (confirm) {
						this.match.replayStep();
					}
				} else if (this.match.resultDone) {
					this.fightPhase = 2;
					this.resultAnimation.play(this.match.playerWon ? 0 : 1, true);
					this.scene.saveRecord(2);
					state = 4;
				} else if (confirm) {
					// The cursor is in screen squares, so a flipped board maps it back to board
					// square 89 - cursor.
					this.match.select(this.scene.flipped ? 89 - this.scene.cursor : this.scene.cursor);
				} else {
					int cursor = this.scene.cursor + move * 9 + (key == '4' ? -1 : key == '6' ? 1 : 0);
					// The column check stops wrapping across a row end: from 9 (row 1, column 0),
					// key 4 gives 8, whose column differs by 8, so the move is refused.
					if (cursor >= 0 && cursor < 90 && Math.abs(cursor % 9 - this.scene.cursor % 9) <= 1) {
						this.scene.cursor = cursor;
					}
				}
				break;
			case 9:
				state = 3;
				break;
			default:
				break;
		}
	}
}
