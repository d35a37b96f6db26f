/*
 * Runs the game's staged loading and its per-frame logic, driven by onTick with the current time
 * and app state. In the loading state (12), each tick calls one of four sequence methods, picked
 * by GameState.previousState. Each call advances a shared step counter by 5 and does at most one
 * setup step, so loading is spread over many frames. When the counter reaches 100, the sequence
 * resets it and moves GameState.state on. The other states update their animations and advance the
 * match, the round timer and the round count stored in the shared GameState.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

public class SceneController {
	GameState game;
	/**
	 * One counter serves all four sequence methods. It goes up by 5 on each call and returns to 0
	 * only at the step-100 case, so a sequence needs 20 calls to finish.
	 */
	int stepCounter = 0;
	
	public SceneController(GameState gameState) {
		this.game = gameState;
	}
	
	/**
	 * The first call reaches 5, which has no case. Calls that reach 45 to 90 also do nothing and
	 * only add loading frames before the state change at 95 and 100.
	 */
	public void loadIntroAssets() {
		this.stepCounter += 5;
		switch(this.stepCounter) {
			case 10:
				this.game.scene.prepareCover();
				break;
			case 15:
				this.game.screen.coverImage = ResourceLoader.loadImage("/images/cover.png");
				break;
			case 20:
				this.game.screen.anyKeyImage = ResourceLoader.loadImage("/images/anyKey.png");
				break;
			case 25:
				// The image array is filled before load is called, because load receives the array
				// itself.
				this.game.screen.fogImages = new Image[1];
				this.game.fogAnimation = new SpriteAnimation(this.game);
				this.game.screen.fogImages[0] = ResourceLoader.loadImage("/aniMationImage/fog.png");
				this.game.fogAnimation.load(1, this.game.screen.fogImages, "/data/fog.ani", 0, 0, true, 0, 0);
				break;
			case 30:
				this.game.screen.fontImages = new Image[1];
				this.game.fontAnimation = new SpriteAnimation(this.game);
				this.game.screen.fontImages[0] = ResourceLoader.loadImage("/aniMationImage/font.png");
				this.game.fontAnimation.load(1, this.game.screen.fontImages, "/data/font.ani", 0, 0, true, 0, 0);
				break;
			case 35:
				this.game.screen.jsfyImages = new Image[1];
				this.game.jsfyAnimation = new SpriteAnimation(this.game);
				this.game.screen.jsfyImages[0] = ResourceLoader.loadImage("/aniMationImage/jsfy.png");
				this.game.jsfyAnimation.load(1, this.game.screen.jsfyImages, "/data/jsfy.ani", 0, -1, false, 0, 0);
				break;
			case 40:
				this.game.screen.coverFontImages = new Image[4];
				this.game.coverFontAnimation = new SpriteAnimation(this.game);
				for(int i = 0; i<this.game.screen.coverFontImages.length;i++) {
					this.game.screen.coverFontImages[i] = ResourceLoader.loadImage("/aniMationImage/coverFont_"+i+".png");
				}
				this.game.coverFontAnimation.load(4, this.game.screen.coverFontImages, "/data/coverFont.ani", 0, 10, true, 0, 0);
				break;
			case 95:
				// Step 95 switches the state, then step 100 enters state 2. onTick's state-2
				// branch updates the four animations built above, so they must exist by then.
				this.game.changeState(this.game.currentTime, (byte) 0);
				break;
			case 100:
				// Resetting here lets the next sequence start again from 5.
				this.stepCounter = 0;
				GameState.state = 2;
				break;
			default:
				break;
		}
	}
	
	public void runSetupSequence() {
		this.stepCounter += 5;
		switch(this.stepCounter) {
			case 5:
				// Each of the other three sequences starts with changeState(…, 1) and then
				// rebuilds the board through the scene.
				this.game.changeState(this.game.currentTime, (byte) 1);
				break;
			case 10:
				this.game.stepMode = false;
				this.game.timedMode = true;
				this.game.playing = true;
				this.game.roundCount = 0;
				// Timed mode starts with 30 seconds. onTick adds 10 after each won round, capped
				// at 30.
				this.game.timeLeft = 30;
				break;
			case 15:
				this.game.scene.resetRandomGame();
				break;
			case 20:
				this.game.scene.resetBoard(false);
				break;
			case 25:
				this.game.scene.initLayout();
				break;
			case 30:
				this.game.scene.initPieces();
				break;
			case 35:
				this.game.scene.initPlayers();
				break;
			case 40:
				this.game.scene.initCursor();
				break;
			case 45:
				this.game.scene.placeStart(0, 0);
				break;
			case 50:
				this.game.scene.startTimedGame();
				break;
			case 55:
				this.game.match = new MatchState(this.game);
				break;
			case 60:
				// nextInt()%100 falls in -99..99, so the argument is 1..100. For example, -237
				// gives -37, then 37, then 38.
				this.game.match.setupRandom(Math.abs(new Random().nextInt()%100) + 1);
				break;
			case 100:
				this.stepCounter = 0;
				GameState.state = 10;
				break;
			default:
				break;
		}
	}
	
	public void runRoundSequence() {
		this.stepCounter += 5;
		switch(this.stepCounter) {
			case 5:
				this.game.changeState(this.game.currentTime, (byte) 1);
				break;
			case 10:
				this.game.scene.loadStage(1);
				break;
			case 15:
				this.game.scene.resetBoard(true);
				break;
			case 20:
				this.game.scene.initLayout();
				break;
			case 25:
				this.game.scene.initPieces();
				break;
			case 30:
				this.game.scene.initPlayers();
				break;
			case 35:
				this.game.scene.initCursor();
				break;
			case 40:
				// Unlike setup and playback, which pass 0,0, a round starts from the stored
				// chapter and first player.
				this.game.scene.placeStart(this.game.chapter, this.game.firstPlayer);
				break;
			case 45:
				this.game.match = new MatchState(this.game);
				break;
			case 50:
				this.game.match.setupRound(this.game.firstPlayer, this.game.roundMode, this.game.roundLayout, this.game.roundDeck, this.game.roundOption);
				break;
			case 55: 
				this.game.scene.beginRound();
				break;
			case 100:
				this.stepCounter = 0;
				GameState.state = 6;
				break;
			default:
				break;
		}
	}
	
	public void runPlaybackSequence() {
		this.stepCounter += 5;
		switch(this.stepCounter) {
			case 5:
				this.game.changeState(this.game.currentTime, (byte) 1);
				break;
			case 10:
				this.game.scene.loadRecord(2);
				break;
			case 15:
				this.game.scene.prepareReplay();
				break;
			case 20:
				this.game.scene.resetBoard(true);
				break;
			case 25:
				this.game.scene.initLayout();
				break;
			case 30:
				this.game.scene.initPieces();
				break;
			case 35:
				this.game.scene.initPlayers();
				break;
			case 40:
				this.game.scene.initCursor();
				break;
			case 45: 
				this.game.scene.placeStart(0,0);
				break;
			case 50:
				this.game.match = new MatchState(this.game);
				break;
			case 55:
				// Replays are set up from the stored playback data and index instead of a random
				// or round layout.
				this.game.match.setupPlayback(this.game.playbackData, this.game.playbackIndex);
				break;
			case 100:
				this.stepCounter = 0;
				GameState.state = 6;
				break;
			default:
				break;
		}
	}
	
	/**
	 * currentAppState picks the branch. State 12 runs the loading sequences, and the other handled
	 * states update animations and game flags.
	 */
	public void onTick(long currentTime, byte currentAppState) {
		switch (currentAppState) {
			case 2:
				this.game.fontAnimation.update(currentTime);
				this.game.fogAnimation.update(currentTime);
				this.game.jsfyAnimation.update(currentTime);
				this.game.coverFontAnimation.update(currentTime);
				this.game.frameCount++;
				// introShown makes the jsfy action start only once, the first time the cover-font
				// animation reaches frame 9.
				if(this.game.coverFontAnimation.getFrame() >= 9 && !this.game.introShown) {
					this.game.introShown = true;
					this.game.jsfyAnimation.setAction(0,2,true);
				}
				break;
			case 3:
				this.game.menuAnimation.update(currentTime);
				break;
			case 4:
				this.game.fightAnimation.update(currentTime);
				this.game.resultAnimation.update(currentTime);
				switch (this.game.fightPhase) {
					case 1:						
						// In fight phase 1, fightReady is set once the fight animation reaches
						// frame 11.
						if(this.game.fightAnimation.getFrame() >= 11) {
							this.game.fightReady = true;
						}
						break;
						
					case 2:
						// A pending restart or exit only takes effect after the result animation
						// finishes. A restart also sets the phase back to 1.
						if(this.game.restartPending && this.game.resultAnimation.isFinished() ) {
							this.game.playing = false;
							this.game.restarting = true;
							this.game.finished = false;
							this.game.fightPhase = 1;
							this.game.restartPending = false;
						}
						
						if(this.game.exitPending && this.game.resultAnimation.isFinished()) {
							this.game.exitReady = true;
						}
						break;
					default:
						break;
				}
				break;
			case 6:
			case 9:
				if(this.game.timedMode) {
					// The clock stops once status is -2, which the time-up block below sets.
					if(this.game.countdownAnimation.isFinished() && this.game.match.status != -2) {
						this.decrementTimer();
					}
					
					// timeUp guards this block so it runs once. The early return skips the rest of
					// the tick, including the animation updates.
					if(this.game.timeLeft <= 0 && !this.game.match.timeUp) {
						this.game.match.timeUp = true;
						this.game.match.failed = true;
						this.game.match.checking = false;
						this.game.match.counting = false;
						this.game.match.status = -2;
						System.out.println("时间到了");
						return;
					}
				}
				
				this.game.frameCount++;
				
				if(this.game.match.counting) {
					this.game.match.elapsedTicks++;
				}
				
				// When the computer moves first, it moves once the countdown has finished.
				// computerStarted stops it from moving again.
				if(this.game.countdownAnimation.isFinished() && this.game.firstPlayer == 1 && !this.game.match.computerStarted) {
					this.game.match.computerStarted = true;
					this.game.match.computerMove();
					this.game.match.counting = false;
					this.game.match.pendingMove = null;
					this.game.match.moveIndex = 0;
				}
				
				if(this.game.winnerAnimation.getFrame() >= 14 && this.game.match.resultShown) {
					this.game.match.resultDone = true;
				}
				
				// Only state 6 starts the next timed match. State 9 runs the same branch but never
				// reaches this.
				if(this.game.winnerAnimation.getFrame() >= 14 && this.game.nextMatchPending && (this.game.timeLeft >= 0) && currentAppState == 6) {
					// Adds 10 seconds, capped at 30. For example, 25 becomes 35, which is clamped
					// to 30.
					this.game.timeLeft += 10;
					if(this.game.timeLeft >= 30) {
						this.game.timeLeft = 30;
					}
					
					this.game.nextMatchPending = false;
					this.game.scene.resetBoard(true);
					this.game.scene.initPieces();
					
					//新建场景
					this.game.match = new MatchState(this.game);
					// The new match needs a new MatchState, which replaces the finished one,
					// seeded like in runSetupSequence.
					this.game.match.setupRandom(Math.abs(new Random().nextInt()%100) + 1);
					
					System.out.println("重开一步为盟");
					return;
				}
				
				// Clearing active below makes this block run once per finished match.
				if((this.game.match.computerWon || this.game.match.playerWon) && this.game.match.active) {
					int winner = 0;
					if(this.game.match.playerWon) {
						// The animation index depends on who moved first. For example, with
						// firstPlayer 1, a player win plays action 1 and a computer win plays
						// action 0.
						winner = this.game.firstPlayer == 0 ? 0 : 1;
						System.out.println("玩家胜=="+winner);
					} else if(this.game.match.computerWon) {
						winner = this.game.firstPlayer == 0 ? 1 : 0;
						System.out.println("电脑胜=="+winner);
					}
					
					this.game.winnerAnimation.setAction(winner, 14, true);
					
					if(this.game.timedMode) {
						// 回合的游戏逻辑
						this.game.nextMatchPending = true;
						this.game.match.active = false;
						
						System.out.println("继续游戏------");
						this.game.roundCount++;
						// After 100 won rounds, the score is saved, the best count is updated, and
						// the game moves to state 9 with resultScreen 6.
						if(this.game.roundCount >= 100) {
							this.game.scene.saveScore(1);
							if(this.game.roundCount > this.game.bestRoundCount) {
								this.game.bestRoundCount = this.game.roundCount;
							}
							
							GameState.resultScreen = 6;
							this.game.endSession();
							GameState.previousState = GameState.state;
							GameState.state = 9;
						}
					} else {
						// 单步模式的逻辑
						this.game.match.resultShown = true;
						this.game.match.active = false;
					}
				} else if(!this.game.match.playerWon && this.game.match.checking && this.game.timedMode){
					this.game.match.failed = true;
					this.game.match.checking = false;
					System.out.println("失败");
				}
				
				this.game.countdownAnimation.update(currentTime);
				this.game.winnerAnimation.update(currentTime);
				this.game.effectAnimation.update(currentTime);
				// The step animation is updated only when neither step mode nor timed mode is on.
				if(!this.game.stepMode && !this.game.timedMode) {
					this.game.stepAnimation.update(currentTime);
				}
				break;
			case 7:
				this.game.transitionAnimation.update(currentTime);
				if(this.game.transitionAnimation.isFinished()) {
					// When the transition ends, the match is unlocked and made active before
					// returning to state 6.
					this.game.changeState(this.game.currentTime, (byte) 2);
					
					this.game.match.waiting = false;
					this.game.match.locked = false;
					this.game.match.active = true;
					GameState.previousState = GameState.state;
					GameState.state = 6;
				}
				break;
			case 12:
				this.game.loadingAnimation.update(currentTime);
				// previousState names the state loading began from, and so which sequence runs: 1
				// intro, 4 playback, 5 round, 10 setup.
				switch (GameState.previousState) {
					case 1:
						this.loadIntroAssets();
						break;
					case 4:
						this.runPlaybackSequence();
						break;
					case 5:
						this.runRoundSequence();
						break;
					case 10:
						this.runSetupSequence();
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Removes at most one second per call, based on wall-clock time. If 2500 ms have passed since
	 * lastTickTime, timeLeft drops by 1 and the reference moves to now, so the extra 1500 ms are
	 * not counted. A negative value is raised to 0 instead of being lowered.
	 */
	public void decrementTimer() {
		long currentTime = System.currentTimeMillis();
		if((currentTime - this.game.lastTickTime) >= 1000L) {
			this.game.timeLeft = this.game.timeLeft < 0 ? 0 : this.game.timeLeft - 1;
			this.game.lastTickTime = currentTime;
		}
	}
}
