/*
 * Plays one row of frames at a time from a shared image array, stepping one frame per 100 ms of
 * tick time and holding on the last frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Each line of an .ani file is an action, each character a frame: its image, or '-' for none. */
public class SpriteAnimation {
	GameState game;
	Image[] images;
	String[] actions;
	int action, frame, lastFrame, x, y;
	boolean visible;
	long stepTime;

	public SpriteAnimation(GameState game) {
		this.game = game;
	}

	public void load(int imageCount, Image[] images, String aniPath, int action, int lastFrame, boolean visible, int x, int y) {
		this.images = images;
		this.actions = ResourceLoader.loadLines(aniPath);
		this.x = x;
		this.y = y;
		this.setAction(action, lastFrame, visible);
	}

	public void setAction(int action, int lastFrame, boolean visible) {
		this.action = action;
		this.frame = 0;
		this.lastFrame = lastFrame;
		this.visible = visible;
		// The step clock restarts at the game's current time, so the first frame shows for at
		// least 100 ms.
		this.stepTime = this.game.currentTime;
	}

	public void play(int action, boolean visible) {
		// Plays to the end of the action's frame string.
		this.setAction(action, this.actions[action].length() - 1, visible);
	}

	public void update(long time) {
		if (this.visible && this.frame < this.lastFrame && time - this.stepTime >= 100) {
			this.frame++;
			this.stepTime = time;
		}
	}

	public int getFrame() {
		return this.frame;
	}

	public boolean isFinished() {
		return !this.visible || this.frame >= this.lastFrame;
	}

	public void paint(Graphics g) {
		// A digit picks an image; '-' gives a negative index and draws nothing.
		int image = this.actions[this.action].charAt(this.frame) - '0';
		if (this.visible && image >= 0) {
			g.drawImage(this.images[image], this.x, this.y, GameScreen.TOP);
		}
	}
}
