/*
 * Holds the board view and the setup steps the game calls between rounds: cell size and origin
 * from the screen, the cursor square, the colour style, and stage lines read from data files. The
 * board array is shared with the match, which writes moves straight into it. Scores and the last
 * round's move record go to a two-record store, which each read or write opens, pads and closes
 * again.
 */
import javax.microedition.rms.RecordStore;

/** The board (square = row * 9 + col), its look, the cursor, the stages and the records (1: best count, 2: last round). */
public class GameScene {
	/** Board and line colours of 梅兰竹菊. */
	static final int[] STYLES = {0xf4d8dc, 0x803040, 0xdcecd8, 0x306040, 0xe4f0d0, 0x406020, 0xf4e8c0, 0x806020};
	GameState game;
	byte[] board;
	String[] puzzles, players;
	int style, cursor, chapter, cell, originX, originY, lastFrom, lastTo;
	boolean flipped;

	public GameScene(GameState game) {
		this.game = game;
	}

	public void prepareCover() {
		this.game.introShown = false;
		this.game.frameCount = 0;
	}

	public void resetRandomGame() {
		this.puzzles = ResourceLoader.loadLines("/data/random.dat");
		this.game.firstPlayer = 0;
	}

	public void resetBoard(boolean nextStyle) {
		// Cycles styles 0 to 3, each a pair of entries in STYLES; without nextStyle it falls back
		// to style 0.
		this.style = nextStyle ? (this.style + 1) % 4 : 0;
		this.lastFrom = this.lastTo = -1;
	}

	public void initLayout() {
		int width = this.game.screen.getWidth(), height = this.game.screen.getHeight();
		// Ten rows of cells plus 24 pixels for text: on a 176 by 220 screen, cell = min(19, 19) =
		// 19, originX = 12 and originY = 24.
		this.cell = Math.min(width / 9, (height - 24) / 10);
		this.originX = (width - 8 * this.cell) / 2;
		this.originY = (height - 9 * this.cell) / 2;
	}

	public void initPieces() {
		this.board = new byte[90];
	}

	public void initPlayers() {
		this.players = new String[] {GameText.playerNames[this.game.firstPlayer], GameText.playerNames[1 - this.game.firstPlayer]};
	}

	public void initCursor() {
		// Square 76 is row 8, column 4.
		this.cursor = 76;
	}

	public void placeStart(int chapter, int first) {
		this.chapter = chapter;
		this.flipped = first == 1;
	}

	public void startTimedGame() {
		this.game.bestRoundCount = Integer.parseInt(this.record(1, null));
	}

	public void loadStage(int book) {
		// Line number chapter of the stage file, split on spaces into first player, mode, move
		// count, option and layout.
		String[] fields = ResourceLoader.split(ResourceLoader.loadLines("/data/stage" + book + ".dat")[this.game.chapter], ' ');
		this.game.firstPlayer = Integer.parseInt(fields[0]);
		this.game.roundMode = Integer.parseInt(fields[1]);
		this.game.roundDeck = Integer.parseInt(fields[2]);
		this.game.roundOption = Integer.parseInt(fields[3]);
		this.game.roundLayout = fields[4];
		this.game.stepMode = true;
		this.game.timedMode = false;
	}

	public void beginRound() {
		this.game.playing = true;
		this.game.finished = false;
		this.game.changeState(this.game.currentTime, (byte) 2);
	}

	public void loadRecord(int id) {
		this.game.playbackData = this.record(id, null);
	}

	public void prepareReplay() {
		this.game.stepMode = false;
		this.game.timedMode = false;
		this.game.firstPlayer = 0;
		this.game.playbackIndex = 0;
		this.game.stepAnimation.play(0, true);
	}

	public void saveScore(int id) {
		this.record(id, "" + Math.max(this.game.roundCount, this.game.bestRoundCount));
	}

	public void saveRecord(int id) {
		this.record(id, this.game.match.record.toString());
	}

	/** Writes record id unless text is null; returns it. */
	String record(int id, String text) {
		try {
			RecordStore store = RecordStore.openRecordStore("xiangqi", true);
			// A new store gets records 1 and 2, each holding the digit 0, so both ids can be read
			// and set.
			while (store.getNumRecords() < 2) {
				store.addRecord(new byte[] {'0'}, 0, 1);
			}
			if (text != null) {
				store.setRecord(id, text.getBytes(), 0, text.length());
			}
			text = new String(store.getRecord(id));
			store.closeRecordStore();
			return text;
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}
}
