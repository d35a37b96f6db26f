/*
 * Drives the game headless through a MicroEmulator with an in-memory record store, feeding keys
 * and ticks 100 ms apart and painting each tick on a 176 by 220 image. Helpers walk the menus to a
 * timed puzzle or an endgame chapter, make moves, and list legal targets as column-row pairs.
 * Tests check screen flow, animation timing, piece rules, win conditions, score saving and replay.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameTest {
	/**
	 * A shared clock that only moves forward, so ticks in later tests never go back in time.
	 */
	static long time = System.currentTimeMillis();
	static Graphics graphics;

	static {
		System.setProperty("java.awt.headless", "true");
		org.microemu.app.Headless.main(new String[] {"--rms", "memory"});
		graphics = Image.createImage(176, 220).getGraphics();
	}

	static GameState start() {
		GameState game = new GameState(new GameMIDlet());
		tick(game, 20);
		return game;
	}

	/** Ticks 100 ms apart, painting each state. */
	static void tick(GameState game, int ticks) {
		for (; ticks > 0; ticks--) {
			game.tick(time += 100);
			game.screen.paint(graphics);
		}
	}

	static void keys(GameState game, String keys) {
		for (int i = 0; i < keys.length(); i++) {
			// L sends -6, which confirms like 5, and R sends -7, which goes back; other characters
			// are sent as their codes.
			game.keyPressed(keys.charAt(i) == 'L' ? -6 : keys.charAt(i) == 'R' ? -7 : keys.charAt(i));
		}
	}

	@Test
	public void startLoadsTheCoverAndAKeyOpensTheMenu() {
		GameState game = new GameState(new GameMIDlet());
		tick(game, 19);
		assertEquals(95, game.controller.stepCounter);
		tick(game, 9);
		assertFalse(game.introShown);
		tick(game, 1);
		assertEquals(2, GameState.state);
		assertTrue(game.introShown);
		assertFalse(game.jsfyAnimation.isFinished());
		keys(game, "7");
		assertEquals(3, GameState.state);
		assertFalse(game.menuAnimation.isFinished());
	}

	@Test
	public void theMenuChoosesAndItsExitEndsTheMidlet() {
		GameState game = start();
		// Key 1 passes the cover; 2 wraps the menu from 0 to 3, the exit item.
		keys(game, "12");
		assertEquals(3, game.menuIndex);
		assertSame(game.midlet, MIDletBridge.getCurrentMIDlet());
		keys(game, "L");
		assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void helpScrollsWithinItsLinesAndGoesBack() {
		GameState game = start();
		keys(game, "188L2");
		assertEquals(8, GameState.state);
		assertEquals(0, game.helpTop);
		// More 8s than lines, so the top stops at the clamp.
		keys(game, "88888888888888888888888888888888");
		assertEquals(GameText.helpLines.length - 220 / GameScreen.LINE, game.helpTop);
		tick(game, 1);
		keys(game, "R");
		assertEquals(3, GameState.state);
	}

	@Test
	public void anAnimationStepsEveryHundredMillisecondsAndHoldsAtItsLastFrame() {
		SpriteAnimation animation = start().fightAnimation;
		assertTrue(animation.isFinished());
		animation.game.currentTime = 0;
		animation.setAction(0, 2, true);
		animation.update(99);
		animation.update(100);
		animation.update(150);
		assertEquals(1, animation.getFrame());
		assertFalse(animation.isFinished());
		animation.update(300);
		animation.update(400);
		assertEquals(2, animation.getFrame());
		assertTrue(animation.isFinished());
		animation.setAction(0, 11, false);
		assertTrue(animation.isFinished());
	}

	// The one-step challenge and the rules

	static GameState timed() {
		GameState game = start();
		// 1 passes the cover, 8 moves to menu item 1, and 5 confirms it and loads the mode screen
		// (state 10); 1 there starts the transition to the board.
		keys(game, "185");
		tick(game, 20);
		assertEquals(10, GameState.state);
		keys(game, "1");
		tick(game, 11);
		assertEquals(6, GameState.state);
		puzzle(game);
		return game;
	}

	static void puzzle(GameState game) {
		game.scene.initPieces();
		game.match = new MatchState(game);
		// Swaps the match for a fresh board with the first random puzzle.
		game.match.setupRandom(1);
	}

	static void mate(GameState game) {
		move(game.match, 86, 84);
		tick(game, 16);
	}

	static void move(MatchState match, int from, int to) {
		match.select(from);
		match.select(to);
	}

	static MatchState match(String layout) {
		GameState game = start();
		game.scene.initPieces();
		game.match = new MatchState(game);
		game.match.setupRound(0, 0, layout, 9, 1);
		return game.match;
	}

	@Test
	public void aMateWinsAndTheNextPuzzleAddsTenSecondsUpToThirty() {
		GameState game = timed();
		game.timeLeft = 15;
		mate(game);
		assertEquals(1, game.roundCount);
		// 15 seconds plus 10 gives 25; a second mate from 25 stops at 30.
		assertEquals(25, game.timeLeft);
		assertEquals(1, game.scene.style);
		assertTrue(game.match.active);
		puzzle(game);
		mate(game);
		assertEquals(2, game.roundCount);
		assertEquals(30, game.timeLeft);
	}

	@Test
	public void aMoveThatDoesNotMateFailsAndTheClockRunsOut() {
		GameState game = timed();
		move(game.match, 4, 85);
		assertNull(game.match.pendingMove);
		move(game.match, 86, 77);
		game.match.select(85);
		tick(game, 1);
		assertTrue(game.match.failed);
		game.match.select(67);
		assertNull(game.match.pendingMove);
		game.timeLeft = 0;
		tick(game, 1);
		assertTrue(game.match.timeUp);
		assertEquals(-2, game.match.status);
	}

	@Test
	public void theHundredthRoundSavesTheBestAndShowsTheResult() {
		GameState game = timed();
		game.roundCount = 99;
		mate(game);
		assertEquals(9, GameState.state);
		assertEquals(100, game.bestRoundCount);
		assertFalse(game.timedMode);
		keys(game, "1");
		assertEquals(3, GameState.state);
		assertEquals(100, timed().bestRoundCount);
	}

	/** Where a piece may move, as column and row. */
	static String targets(MatchState match, int col, int row) {
		String targets = "";
		for (int i = 0; i < 90; i++) {
			// Each legal target adds column then row, so 32 means column 3, row 2.
			targets += match.legal(row * 9 + col, i) ? " " + i % 9 + i / 9 : "";
		}
		return targets;
	}

	@Test
	public void eachPieceMovesByItsRuleAndNeverIntoCheckOrFacingKings() {
		// Triples are letter, column, row, as in setupRound.
		MatchState match = match("K39k50N44P54B69B55R89p84C00P01p20c40A37p48P58P71");
		assertEquals(" 32 52 23 25 36 56", targets(match, 4, 4));
		assertEquals(" 87", targets(match, 6, 9));
		assertEquals(" 77", targets(match, 5, 5));
		assertEquals(" 84 85 86 87 88 79", targets(match, 8, 9));
		assertEquals(" 10 40", targets(match, 0, 0));
		assertEquals(" 48", targets(match, 3, 7));
		assertEquals(" 53 64", targets(match, 5, 4));
		assertEquals(" 57", targets(match, 5, 8));
		assertEquals(" 70 61 81", targets(match, 7, 1));
		// Pinned against its king by the rook on 40, the red rook may only slide along column 4,
		// capturing there.
		assertEquals(" 40 41 42 43 44 46 47 48", targets(match("K49R45r40k30"), 4, 5));
		// The red king may step to 38 but not to 49, where it would face k40 on an open column 4.
		assertEquals(" 38", targets(match("K39k40"), 3, 9));
	}

	@Test
	public void aSideStalematedHasLost() {
		// Rook 80 to 17 leaves the black king on 3 no legal move while not in check, which still
		// counts as a win.
		MatchState match = match("K49k30R88");
		move(match, 80, 17);
		assertTrue(match.playerWon);
	}

	// Endgame rounds and their replay

	static GameState round(String chapterKeys) {
		GameState game = start();
		// 15 opens the chapter screen, the chapter keys pick a chapter (6 forward, 4 back), 1
		// starts the fight and a later 1 loads the board.
		keys(game, "15" + chapterKeys + "1");
		tick(game, 12);
		keys(game, "1");
		tick(game, 30);
		assertEquals(6, GameState.state);
		return game;
	}

	static void anyMove(GameState game) {
		// The first legal move of the human side, decoded from from * 90 + to.
		int move = game.match.moves(game.match.side)[1];
		move(game.match, move / 90, move % 90);
	}

	static void result(GameState game, String keys) {
		tick(game, 16);
		keys(game, "1" + keys);
		tick(game, 10);
	}

	@Test
	public void aChapterIsWonAndRestarted() {
		// Keys 6 then 4 come back to chapter 0.
		GameState game = round("64");
		move(game.match, 28, 21);
		assertTrue(game.match.playerWon);
		result(game, "5");
		assertEquals(4, GameState.state);
		assertEquals(1, game.fightPhase);
		tick(game, 12);
		keys(game, "1");
		tick(game, 20);
		assertEquals(6, GameState.state);
		// Restarting has set the pieces back: square 28 again holds 4.
		assertEquals(4, game.scene.board[28]);
		assertFalse(game.match.playerWon);
	}

	@Test
	public void theComputerOpensAsRedAndAnswersEachMove() {
		// In chapter 3 the computer moves first, so the board is flipped and, after each reply,
		// turn is back at 1.
		GameState game = round("666");
		assertTrue(game.scene.flipped);
		assertEquals(1, game.match.turn);
		anyMove(game);
		assertEquals(1, game.match.turn);
		assertEquals(1, game.match.moveIndex);
		game.match = match("K57B29p79k42r30");
		game.match.computerMove();
		assertTrue(game.match.computerWon);
	}

	@Test
	public void theMateGoalIsLostAtItsMoveLimitAndTheMenuIsReached() {
		GameState game = round("6");
		anyMove(game);
		assertFalse(game.match.computerWon);
		anyMove(game);
		assertTrue(game.match.computerWon);
		result(game, "885");
		assertEquals(3, GameState.state);
	}

	@Test
	public void aRoundHeldOutToItsLimitIsWonAndReplayedMoveByMove() {
		GameState game = round("6666");
		String boards = "";
		for (int i = 0; i < 3; i++) {
			boards += Arrays.toString(game.scene.board);
			assertFalse(game.match.playerWon);
			anyMove(game);
		}
		assertTrue(game.match.playerWon);
		boards += Arrays.toString(game.scene.board);
		// 8 picks result item 1, which reloads the round as a replay.
		result(game, "8");
		keys(game, "5");
		tick(game, 20);
		assertEquals(6, GameState.state);
		String replayed = "";
		for (int i = 0; i < 4; i++) {
			replayed += Arrays.toString(game.scene.board);
			// Each pair of 5s replays a human move and its reply; the fourth pair finds the record
			// used up, so moveIndex stays at 6.
			keys(game, "55");
		}
		assertEquals(boards, replayed);
		assertEquals(6, game.match.moveIndex);
	}
}
