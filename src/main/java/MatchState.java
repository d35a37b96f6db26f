/** One match: the rules and both sides' moves. Pieces K A B N R C P are 1..7, black negative. */
public class MatchState {
	/**
	 * Material values indexed by the absolute piece: the king counts 0, R (5) most at 90.
	 */
	static final int[] VALUES = {0, 0, 20, 20, 40, 90, 45, 10};
	GameState game;
	byte[] board;
	StringBuffer record;
	String playback;
	int status, elapsedTicks, moveIndex, side, turn, mode, deck, depth, best;
	int[] pendingMove;
	boolean timeUp, failed, checking, counting, computerStarted, resultShown, resultDone, computerWon, playerWon, active, waiting, locked;

	public MatchState(GameState game) {
		this.game = game;
		// The same array as the scene's board, so every make and unmake changes what the screen
		// paints.
		this.board = game.scene.board;
	}

	public void setupRandom(int n) {
		// Rounds count from 1 and wrap over the puzzle list: with 5 puzzles, n = 6 picks the
		// first.
		this.setupRound(0, 0, this.game.scene.puzzles[(n - 1) % this.game.scene.puzzles.length], 1, 1);
	}

	public void setupRound(int first, int mode, String layout, int deck, int option) {
		this.record = new StringBuffer(layout).append(' ');
		for (int i = 0; i < layout.length(); i += 3) {
			int piece = "KABNRCPkabnrcp".indexOf(layout.charAt(i));
			// Each triple is letter, column, row: K39 puts 1 at 9 * 9 + 3 = 84, while k (index 7)
			// becomes 6 - 7 = -1.
			this.board[(layout.charAt(i + 2) - '0') * 9 + layout.charAt(i + 1) - '0'] = (byte) (piece < 7 ? piece + 1 : 6 - piece);
		}
		this.side = first;
		this.mode = mode;
		this.deck = deck;
		this.depth = option;
		this.active = true;
	}

	public void setupPlayback(String record, int index) {
		int space = record.indexOf(' ');
		// A record is layout, a space, then the moves; replaying up to index rebuilds the board as
		// it stood then.
		this.setupRound(0, 0, record.substring(0, space), 0, 0);
		this.playback = record.substring(space + 1);
		while (this.moveIndex < index) {
			this.replayStep();
		}
	}

	public void replayStep() {
		if (this.moveIndex * 4 < this.playback.length()) {
			// Four digits per move, from * 100 + to: 8684 moves 86 to 84. Past the end of the
			// record nothing happens.
			int move = Integer.parseInt(this.playback.substring(this.moveIndex * 4, this.moveIndex * 4 + 4));
			this.play(move / 100, move % 100);
			this.game.playbackIndex = ++this.moveIndex;
			this.game.stepAnimation.play(0, true);
		}
	}

	public void select(int square) {
		if (!this.active || this.failed || this.turn != this.side) {
			return;
		} else if (this.own(square, this.side)) {
			this.pendingMove = new int[] {square, -1};
			this.counting = true;
			this.elapsedTicks = 0;
		} else if (this.pendingMove != null && this.legal(this.pendingMove[0], square)) {
			this.play(this.pendingMove[0], square);
			this.counting = false;
			this.pendingMove = null;
			// In timed play the move count, the computer's reply and the move limit below are
			// skipped.
			this.checking = this.game.timedMode;
			// The opponent having no legal move, by mate or stalemate, is a win.
			this.playerWon = this.moves(1 - this.side)[0] == 0;
			if (!this.checking) {
				this.moveIndex++;
				if (!this.playerWon) {
					this.computerMove();
				}
				if (!this.playerWon && !this.computerWon && this.moveIndex >= this.deck) {
					// At the move limit, mode 1 means holding out wins and mode 0 means the goal
					// was missed.
					this.playerWon = this.mode == 1;
					this.computerWon = this.mode == 0;
				}
			}
		}
	}

	public void computerMove() {
		this.search(1 - this.side, this.depth);
		this.play(this.best / 90, this.best % 90);
		this.computerWon = this.moves(this.side)[0] == 0;
	}

	void play(int from, int to) {
		// Adding 10000 keeps leading zeros: 4 to 85 gives 10485, stored as 0485.
		this.record.append(String.valueOf(10000 + from * 100 + to).substring(1));
		this.game.scene.lastFrom = from;
		this.game.scene.lastTo = to;
		this.make(from, to);
		this.turn = 1 - this.turn;
		if (this.attacked(this.turn)) {
			this.game.effectAnimation.play(0, true);
		}
	}

	/** Negamax on material; no legal move loses. */
	int search(int side, int depth) {
		int[] moves = this.moves(side);
		// A side with no moves scores -10000 - depth, so a mate reached with more depth left
		// counts more for the mating side; depth 0 adds material; otherwise -100000 lets any move
		// replace it.
		int best = moves[0] == 0 ? -10000 - depth : depth == 0 ? 0 : -100000;
		for (int i = 0; i < 90 && depth == 0 && moves[0] > 0; i++) {
			best += (this.own(i, side) ? 1 : -1) * VALUES[Math.abs(this.board[i])];
		}
		for (int i = 1; i <= moves[0] && depth > 0; i++) {
			int from = moves[i] / 90, to = moves[i] % 90;
			byte taken = this.make(from, to);
			int value = -this.search(1 - side, depth - 1);
			this.unmake(from, to, taken);
			if (value > best) {
				best = value;
				// Only the root level, where depth equals this.depth, records the move to play.
				this.best = depth == this.depth ? moves[i] : this.best;
			}
		}
		return best;
	}

	boolean own(int square, int side) {
		return this.board[square] != 0 && (this.board[square] < 0) == (side == 1);
	}

	/** Legal moves as from * 90 + to, their count first. */
	int[] moves(int side) {
		int[] moves = new int[200];
		// All 90 * 90 from-to pairs; moves[0] holds the count and later entries hold from * 90 +
		// to.
		for (int i = 0; i < 8100; i++) {
			if (this.own(i / 90, side) && this.legal(i / 90, i % 90)) {
				moves[++moves[0]] = i;
			}
		}
		return moves;
	}

	boolean legal(int from, int to) {
		if (!this.reaches(from, to)) {
			return false;
		}
		byte taken = this.make(from, to);
		// The mover's side comes from the sign of the piece now on to; the move is legal if that
		// side's king is then not attacked, and unmake restores the board either way.
		boolean legal = !this.attacked(this.board[to] < 0 ? 1 : 0);
		this.unmake(from, to, taken);
		return legal;
	}

	/** Moves a piece and returns what it took. */
	byte make(int from, int to) {
		byte taken = this.board[to];
		this.board[to] = this.board[from];
		this.board[from] = 0;
		return taken;
	}

	void unmake(int from, int to, byte taken) {
		this.board[from] = this.board[to];
		this.board[to] = taken;
	}

	boolean attacked(int side) {
		int king = 0;
		// Looks for king 1 for side 0 and -1 for side 1; the scan expects that king to be on the
		// board.
		while (this.board[king] != 1 - 2 * side) {
			king++;
		}
		for (int i = 0; i < 90; i++) {
			// Because the king rule can capture a facing king on an open file, kings facing each
			// other count as an attack.
			if (this.own(i, 1 - side) && this.reaches(i, king)) {
				return true;
			}
		}
		return false;
	}

	boolean reaches(int from, int to) {
		int piece = this.board[from], target = this.board[to], rows = to / 9 - from / 9, cols = to % 9 - from % 9;
		// palace is the 3 by 3 zone of the moving piece's side: columns 3 to 5, rows 7 to 9 for
		// red (positive) and 0 to 2 for black.
		boolean red = piece > 0, palace = to % 9 >= 3 && to % 9 <= 5 && (red ? to / 9 >= 7 : to / 9 <= 2);
		if (from == to || target != 0 && (target < 0) == (piece < 0)) {
			return false;
		}
		switch (Math.abs(piece)) {
			case 1:
				return palace && rows * rows + cols * cols == 1 || target == -piece && cols == 0 && this.between(from, to) == 0;
			case 2:
				return palace && rows * rows == 1 && cols * cols == 1;
			case 3:
				return (red ? to / 9 >= 5 : to / 9 <= 4) && rows * rows == 4 && cols * cols == 4 && this.board[(from + to) / 2] == 0;
			case 4:
				// The knight's leg is one step along the long side: from 40 to 23 (rows -2, cols
				// 1) it checks 40 - 9 = 31.
				return rows * rows + cols * cols == 5 && this.board[from + (rows * rows == 4 ? rows / 2 * 9 : cols / 2)] == 0;
			case 5:
				return this.between(from, to) == 0;
			case 6:
				return this.between(from, to) == (target == 0 ? 0 : 1);
			default:
				// A red pawn moves up one row and a black pawn down; sideways only after crossing,
				// red at row 4 or less, black at row 5 or more.
				return rows == (red ? -1 : 1) && cols == 0 || rows == 0 && cols * cols == 1 && (red ? from / 9 <= 4 : from / 9 >= 5);
		}
	}

	/** Pieces between two squares of one line, else -1. */
	int between(int from, int to) {
		if (from / 9 != to / 9 && from % 9 != to % 9) {
			return -1;
		}
		int step = from / 9 == to / 9 ? (to > from ? 1 : -1) : (to > from ? 9 : -9), count = 0;
		for (int i = from + step; i != to; i += step) {
			count += this.board[i] != 0 ? 1 : 0;
		}
		return count;
	}
}
