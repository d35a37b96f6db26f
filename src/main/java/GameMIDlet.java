/*
 * Starts the game only on the first startApp: builds the shared state, runs its loop on a new
 * thread, then shows its screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
	GameState game;

	protected void startApp() {
		if (this.game == null) {
			this.game = new GameState(this);
			new Thread(this.game).start();
		}
		Display.getDisplay(this).setCurrent(this.game.screen);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
