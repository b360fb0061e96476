/*
 * Runs one gameplay screen of a lane-based driving game through one event handler, keyed by an
 * event id and working on shared static state. Event 0 resets a run: it rebuilds the player,
 * scenery, camera, tutorial, HUD and sound state. Event 1 advances a frame: timers, floating
 * texts, shake, camera follow and scroll, fuel, nitro, distance scoring, HUD text and lane music.
 * Event 2 draws what event 1 computed, and event 3 tears the run down. The other ids drive the
 * pause and menu screens. Event 0 must run before events 1 and 2, because they read the player,
 * animators and sparkles that it creates.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Every field is static, so all calls to handleEvent share one set of run variables, and a later
 * event 0 overwrites whatever the previous run left behind.
 */
public final class GameConfig extends RenderUtil implements FrameBounds {
	private static boolean allowRepaint = true;
	private static Sprite activeDialog = null;
	private static String lastError = "noerror";
	private static boolean paused = false;
	private static boolean firstFrame = true;
	private static int frameCounter = 0;
	private static int pendingPhase = 0;
	private static String statusText;
	private static int cursorX = 0;
	private static int cursorY = 0;
	static int selectedIndex = -1;
	/**
	 * Three button bindings, each an item id into itemDefs (-1 for none) and an encoded count that
	 * is read through decode.
	 */
	private static int[][] buttonBindings = {{-1, 0}, {-1, 0}, {-1, 0}};
	private static int[][] slots = {{-1, 0, 0, 0}, {-1, 0, 0, 0}, {-1, 0, 0, 0}};
	private static boolean restartTutorial;
	private static int dragOffset;
	private static int itemCount;
	private static boolean[] screenVisible;
	static boolean hasFocus;
	static int frameTick;
	/**
	 * The effect arrays run in parallel over 30 floating-text entries. Positions carry 8
	 * fractional bits in a 480-by-800 layout space, velocities are in layout units per second, and
	 * life and delay count down in frame-time units.
	 */
	private static int[] effectLife;
	private static int[] effectDelay;
	private static String[] effectLabel;
	private static int[] effectX;
	private static int[] effectY;
	private static int[] effectMinY;
	private static int[] effectVelX;
	private static int[] effectVelY;
	private static Sprite[] effectSprite;
	private static int[] effectColor;
	private static Sprite[] effectIconA;
	private static int[] effectFrameA;
	private static Animation[] effectAnimA;
	private static Sprite[] effectIconB;
	private static int[] effectFrameB;
	private static Animation[] effectAnimB;
	private static int scrollOffset;
	static Track[] tracks;
	static int focalLength;
	static int scrollY;
	private static int targetY;
	static int animIndex;
	private static int scrollDelta;
	static int trackHeight;
	static int headRow;
	static int segmentFrac;
	static int cameraX;
	static int cameraLag;
	private static int prevSegment;
	static int carX;
	static int carSpeedX;
	static int carAccel;
	private static int prevCamX;
	static int rowCount;
	private static int bodyY;
	static int cameraDistance;
	static int cameraDistanceOffset;
	private static int baseStat;
	static int currentStat;
	static int carY;
	static int roadWidth;
	static int segmentCount;
	private static int horizonY;
	static Actor player;
	static int frameStep;
	private static int tickCounter;
	static int lapCount;
	static int cameraY;
	private static int cameraHeight;
	static boolean crashed;
	static boolean frozen;
	static boolean finished;
	private static int shakeDuration;
	private static int shakeTimer;
	private static int shakeAmplitude;
	private static int shakeMin;
	private static int shakeX;
	private static int shakeY;
	/**
	 * Twelve rows of five shorts each. Index 0 is a track segment, 1 a lateral offset, 2 a
	 * position inside the 512-unit segment, and 3 and 4 are sizes.
	 */
	private static short[][] sparkles;
	private static boolean loadingFlag;
	private static TrackView[] trackViews;
	private static int levelIndex2;
	private static int hudOffsetA;
	private static int hudOffsetB;
	private static int lastSelect;
	static int currentLane;
	private static int orderIndex;
	static int columnIndex;
	private static int pendingA;
	private static int laneTimer;
	static int cursorIndex;
	static int trackIndex;
	static int cellSize;
	static boolean dragging;
	private static boolean scrolling;
	/**
	 * targetY moves toward scrollTarget by scrollSpeed units per 1000 frame-time units, with a
	 * minimum step of 1.
	 */
	private static int scrollTarget;
	static int scrollSpeed;
	/**
	 * A three-point tween that starts at tweenFrom, passes tweenMid halfway and ends at tweenTo.
	 * Its output drives cameraDistanceOffset.
	 */
	private static int tweenTimer;
	private static int tweenDuration;
	private static int tweenFrom;
	private static int tweenMid;
	private static int tweenTo;
	private static int savedFrameDelta;
	/**
	 * A percentage applied to the frame delta for a single update. It is put back to 100 after
	 * each use.
	 */
	private static int timeScale;
	private static int[] tutorialSteps;
	static boolean tutorialMode;
	private static int tutorialStep;
	private static int tutorialSubStep;
	private static int tutorialCounter;
	private static int tutorialDelay;
	private static int tutorialPause;
	static int tutorialState;
	static Animation animator;
	static Animation rightPanel;
	static Popup leftCursor;
	static Popup bottomMenu;
	private static Actor overlay;
	private static int[] flagArray;
	static final int[] defaultSlotValues = new int[3];
	private static int[] hudOrder;
	private static int hudTicks;
	private static int[][] bucketTable;
	private static int hudScaleA;
	private static int hudTargetA;
	private static int hudBaseA;
	private static int hudScaleB;
	private static int hudTargetB;
	private static int hudBaseB;
	private static int hudTransition;
	private static int hudHold;
	static int introDelay;
	static int engineSoundTimer;
	static int trackSoundTimer;
	private static int bonusA;
	private static int bonusB;
	static int bonusDelay;
	private static int coinRate;
	static boolean blinking;
	static boolean bonusVisible;
	private static int bonusTimer;
	private static int bonusValue;
	private static int cooldown;
	private static int drainAccumulator;
	private static int fuel;
	private static int fuelAccumulator;
	private static int distanceAccumulator;
	static int carIndex;
	static int carColor;
	static int carLevel;
	static boolean autoPlay;
	static boolean abortRequested;
	static boolean bonusMode;
	private static int muteTimer;
	private static int delayedTrack;
	private static int delayedSound;
	private static int queueDepthB;
	private static int multiplierIndex;
	/**
	 * Score, distance, coins and nitro are held in encoded form and are always read and written
	 * through decode and encode.
	 */
	private static int score;
	private static int distance;
	private static int coins;
	private static int nitro;
	public static int bestScore;
	public static int bestLevel;
	public static int coinCount;
	/**
	 * The HUD values that ease toward score and coins while transitionTimer runs.
	 */
	private static int displayedScore;
	private static int displayedCoins;
	private static int hudAlphaA;
	private static int hudAlphaB;
	private static int hudAlphaC;
	private static int hudAlphaD;
	private static int roundCountLeft;
	private static int roundCountRight;
	public static int lifeCount;
	private static int fadeA;
	private static int fadeB;
	private static int playTime;
	private static int distanceStep;
	private static int checkpoint;
	private static int transitionTimer;
	public static boolean boosting;
	static boolean endingReached;
	static boolean fadeOut;
	private static boolean controlsEnabled;
	private static boolean hudEnabled;
	private static boolean hudLocked;
	private static boolean drawEnabled;
	private static boolean updateEnabled;
	static boolean musicOn;
	private static boolean steerEnabled;
	private static boolean steerLocked;
	static boolean pauseAllowed;
	private static boolean brakeEnabled;
	private static boolean brakeLocked;
	static boolean confirmed;
	static boolean flagB;
	static int drawCount;
	static int lastResult;
	private static boolean replayActive;
	private static boolean replayDone;
	private static int selectedCar;
	private static int defaultCar;
	private static int pendingAction;
	static Sprite[] sprites;
	static int[][] tuning;
	private static int[][][] itemSlots;
	private static int[][] levelTable;
	private static int[] itemCounts;
	private static int[][] itemDefs;
	private static Button[] buttons;
	private static int cooldownTicks;
	private static boolean cooldownLatched;
	private static int kernelB;
	private static boolean kernelFlagB;
	static boolean abortFlag;
	private static boolean overlayActive;
	private static boolean cancelFlag;
	private static boolean awaitingInput;
	private static int musicHandle;
	private static int[] laneMusic;
	private static int queueDepth;
	private static boolean soundMuted;
	private static long startMillis;
	private static boolean autoStartFlag;
	private static boolean autoStartPending;
	private static boolean[] enabledFlags;

	/**
	 * Dispatches on id. subId is read only by event 102. Several blocks return early, so any code
	 * after them in the same event is skipped.
	 */
	private void handleEvent(int id, int subId) {
		if (id == 0) {
			soundMuted = false;
			resetPointerState();
			clearSpawnTimers();
			Actor.clearAll();
			resetButtons(buttons);
			animator = new Animation(sprites[46], 0, 0);
			animator.setAnim(1, -1);
			rightPanel = new Animation(sprites[47], 0, 0);
			rightPanel.setAnim(1, -1);
			leftCursor = null;
			bottomMenu = null;
			overlay = null;
			// Sets the starting fuel from tuning row 0.
			fuel = tuning[0][0];
			distance = encode(0);
			bestScore = 0;
			bestLevel = 0;
			coinCount = 0;
			setRunningState(false, true);
			int slot;
			// Copies the third field of up to five itemSlots[4] entries into flagArray. The nested
			// checks stop at the count held in itemCounts[4], and a negative count copies nothing.
			if ((slot = itemCounts[4]) >= 0) {
				flagArray[1] = itemSlots[4][0][2];
				if (slot >= 1) {
					flagArray[2] = itemSlots[4][1][2];
					if (slot >= 2) {
						flagArray[1] = itemSlots[4][2][2];
						if (slot >= 3) {
							flagArray[2] = itemSlots[4][3][2];
							if (slot >= 4) {
								flagArray[3] = itemSlots[4][4][2];
							}
						}
					}
				}
			}
			introDelay = 0;
			engineSoundTimer = 0;
			trackSoundTimer = 0;
			bonusMode = false;
			muteTimer = 0;
			bonusA = 0;
			bonusB = 0;
			bonusDelay = 10000;
			coinRate = 6;
			blinking = false;
			bonusVisible = false;
			bonusTimer = 0;
			bonusValue = 0;
			cooldown = 10000;
			drainAccumulator = 0;
			hudTransition = 0;
			hudHold = 0;
			fuel = 0;
			fuelAccumulator = 0;
			distanceAccumulator = 0;
			Actor.counter = 0;
			carColor = 0;
			carLevel = 0;
			autoPlay = false;
			abortRequested = false;
			hudAlphaA = 0;
			hudAlphaB = 0;
			hudAlphaC = 0;
			hudAlphaD = 0;
			roundCountLeft = 0;
			roundCountRight = 0;
			lifeCount = 0;
			fadeA = 0;
			fadeB = 0;
			playTime = 0;
			distanceStep = 0;
			checkpoint = -1;
			laneTimer = 0;
			pendingA = 0;
			columnIndex = tuning[39][0];
			currentLane = 0;
			lastSelect = -1;
			orderIndex = 0;
			trackIndex = 0;
			hudOffsetA = 0;
			levelIndex2 = 0;
			hudOffsetB = 0;
			boolean found;
			// A locked slot 0 counts as found. Otherwise a binding of item 0 with a positive
			// decoded count must exist; if neither holds, the tutorial runs.
			if (!isSlotLocked(0)) {
				found = false;
				for (int k = 0; k < buttonBindings.length; k++) {
					if (buttonBindings[k][0] == 0 && decode(buttonBindings[k][1]) > 0) {
						found = true;
						break;
					}
				}
			} else {
				found = true;
			}
			// Without any owned item the tutorial runs
			tutorialMode = !found || restartTutorial;
			if (tutorialMode) {
				tutorialStep = 0;
				tutorialSubStep = 0;
				// The first tutorial prompt appears after 3250 frame-time units, when the
				// per-frame countdown reaches zero.
				tutorialDelay = 3250;
				tutorialPause = 0;
				tutorialCounter = 0;
				tutorialState = 0;
				restartTutorial = false;
			}
			finished = false;
			cooldownTicks = tuning[62][0];
			cooldownLatched = false;
			abortFlag = false;
			kernelB = tuning[67][0];
			kernelFlagB = false;
			defaultSlotValues[0] = tuning[9][0];
			defaultSlotValues[1] = tuning[8][0];
			defaultSlotValues[2] = tuning[7][0];
			// HUD slots are listed in reverse order: 2, 1, 0.
			hudOrder[0] = 2;
			hudOrder[1] = 1;
			hudOrder[2] = 0;
			selectedCar = defaultCar;
			RenderUtil.setClip(0, 0, 800, 480);
			for (int k = 0; k < 15; k++) {
				bucketTable[k][0] = 0;
			}
			flushSaveIfPending();
			musicHandle = -1;
			hudBaseA = layoutTable[16][17][2];
			hudBaseB = layoutTable[16][17][3];
			// Refills each bound item whose definition field 5 is 0 and whose slot field 3 is 0,
			// resetting its count to itemDefs field 4.
			for (int k = 0; k < 3; k++) {
				if (buttonBindings[k][0] >= 0 && itemDefs[buttonBindings[k][0]][5] == 0 && slots[k][3] == 0) {
					buttonBindings[k][1] = encode(itemDefs[buttonBindings[k][0]][4]);
				}
			}
			queueDepthB = 0;
			resetPointerState();
			clearSpawnTimers();
			initMessageQueue();
			queueDepth = 0;
			overlayActive = false;
			awaitingInput = false;
			// Deactivates every slot except 41.
			for (int k = 0; k < itemCount; k++) {
				if (k != 41) {
					pushSlotActive(k, false);
				}
			}
			frameCounter = 1;
			refreshLayout();
			// The delta is set to 1 so that code running before the first real frame advances by a
			// minimal step.
			RenderUtil.frameDelta = 1;
			scrollOffset = 0;
			frozen = true;
			horizonY = 0;
			endingReached = true;
			fadeOut = true;
			controlsEnabled = true;
			hudEnabled = true;
			drawEnabled = true;
			updateEnabled = true;
			musicOn = false;
			hudLocked = false;
			confirmed = true;
			flagB = true;
			replayActive = false;
			replayDone = false;
			steerEnabled = true;
			steerLocked = false;
			pauseAllowed = false;
			brakeEnabled = true;
			brakeLocked = false;
			carY = levelTable[3][1];
			currentStat = baseStat = getStat(1);
			Actor.clearAll();
			// Five scenery pieces at fixed lateral positions. The player follows, using sprite 40
			// + carIndex.
			Actor.addScenery(0, 0, 64, 49, 0, 0, 0, true);
			Actor.addScenery(192, 0, 32, 49, 0, 0, 0, true);
			Actor.addScenery(384, 0, 48, 49, 0, 0, 0, true);
			Actor.addScenery(-160, 0, 16, 49, 0, 0, 0, true);
			Actor.addScenery(-384, 0, 0, 49, 0, 0, 0, true);
			player = Actor.spawn(0, 0, 0, 40 + carIndex, 0, 0, 0, true);
			cameraDistanceOffset = 0;
			crashed = false;
			player.controlled = true;
			prevSegment = headRow;
			headRow = player.segment;
			// Places the camera cameraDistance behind the player. A negative result borrows one
			// 512-unit segment: segmentPos 100 minus 450 gives -350, which becomes 162 on the
			// previous row, and row 0 wraps to segmentCount - 1.
			if ((segmentFrac = player.segmentPos - cameraDistance) < 0) {
				segmentFrac += 512;
				if (--headRow < 0) {
					headRow += segmentCount;
				}
			}
			scrollDelta = 0;
			cameraX = player.lateral;
			player.state = 0;
			cameraHeight = Viewport.defaultZ;
			focalLength = Viewport.defaultX;
			scrollY = Viewport.defaultY;
			cameraDistance = 450;
			scrollDelta = 0;
			carSpeedX = 0;
			prevCamX = 0;
			focalLength = Viewport.defaultX;
			bodyY = Viewport.defaultY;
			cameraDistance = 450;
			cameraHeight = Viewport.defaultZ;
			scrollY = targetY = bodyY;
			carX = 0;
			rowCount = cameraHeight;
			scrolling = false;
			targetY = Viewport.defaultY + 500;
			startScroll(true, Viewport.defaultY, 175);
			shakeTimer = 0;
			shakeX = 0;
			shakeY = 0;
			startShake(2500, 400, 400, 0);
			trackHeight = 0;
			carSpeedX = 0;
			carAccel = 0;
			scrollDelta = 0;
			cameraX = player.lateral;
			cameraLag = 0;
			cursorIndex = -1;
			segmentFrac = 0;
			headRow = 0;
			prevSegment = 0;
			animIndex = 0;
			// A negative tuning[42][0] means no track view receives the current track.
			if (tuning[42][0] >= 0) {
				trackViews[tuning[42][0]].setTrack(tracks[trackIndex]);
			}
			startBonusStage();
			tickCounter = 0;
			sparkles = new short[12][5];
			int sy = segmentCount - 1;
			// Sparkles come in pairs on each segment, counting back from the last one: rows 0 and
			// 1 sit on segmentCount-1, rows 2 and 3 on segmentCount-2. Even rows go on the left
			// quarter of the road and odd rows on the right.
			for (int row = 0; row < 12; row++) {
				sparkles[row][0] = (short) sy;
				sparkles[row][3] = 250;
				sparkles[row][4] = 100;
				sparkles[row][4] = 15;
				if ((row & 1) == 0) {
					// Subtracting half the width centres the sparkle on roadWidth/4. With width
					// 250, a sparkle on the left sits 125 left of -roadWidth/4.
					sparkles[row][1] = (short) (-(roadWidth >> 2) - (sparkles[row][3] >> 1));
					sparkles[row][2] = 0;
				} else {
					sparkles[row][1] = (short) ((roadWidth >> 2) - (sparkles[row][3] >> 1));
					// The shift binds after the subtraction, so with field 4 equal to 15 this is
					// (512-15)>>1 = 248, near the middle of the segment.
					sparkles[row][2] = (short) (512 - sparkles[row][4] >> 1);
				}
				if ((row & 1) == 1) {
					sy--;
				}
			}
			player.setFuel(tuning[0][0]);
			drawTrackView(true, true);
			activateSlotWithIndex(34, true, false, 0);
			// Record slots 39 and 38 open only outside the tutorial, and only when the decoded
			// best distance or score meets its tuning threshold.
			if (!tutorialMode) {
				if (decode(encodedDistance) >= tuning[60][0]) {
					activateSlotWithIndex(39, true, true, 0);
				}
				if (decode(encodedScore) >= tuning[58][0]) {
					activateSlotWithIndex(38, true, true, 0);
				}
			}
			// Releases sprite 19 and the sprite for the chosen car slot, freeing their memory for
			// the run.
			if (sprites[19] != null) {
				sprites[19].unload(true);
				sprites[19].dispose();
				sprites[19] = null;
			}
			if (sprites[24 + carIndex] != null) {
				sprites[24 + carIndex].unload(true);
				sprites[24 + carIndex].dispose();
				sprites[24 + carIndex] = null;
			}
			// Cars 0, 1 and 2 each get their own frame setup. Any other car gets a generic one.
			if (40 + carIndex == 40) {
				sprites[40 + carIndex].setFrames(0, 0, 42, -1);
			} else if (40 + carIndex == 41) {
				sprites[40 + carIndex].setFrames(0, 0, 11, -1);
			} else if (40 + carIndex == 42) {
				sprites[40 + carIndex].setFrames(0, 0, 32, -1);
			} else {
				sprites[40 + carIndex].setFrames(0, 159, -1, -1);
			}
			buildTileCache();
			playSound(43, false);
			// The auto-start check in event 1 measures time from this moment.
			startMillis = System.currentTimeMillis();
			autoStartFlag = false;
			autoStartPending = false;
		}
		if (id == 1) {
			// Auto-start is armed once 3000 ms have passed or when enabledFlags[0] is false. It
			// fires once, when not paused, and autoStartFlag stops it from repeating.
			if ((System.currentTimeMillis() - startMillis > 3000L || !enabledFlags[0]) && !autoStartFlag) {
				autoStartPending = true;
			}
			if (autoStartPending && !paused) {
				playSound(47, false);
				autoStartPending = false;
				autoStartFlag = true;
			}
			if (!updateEnabled) {
				return;
			}
			if (screenVisible[18]) {
				checkTouchRegions();
			}
			processLoading();
			if (isExiting) {
				processInput();
			} else {
				if (helpShown) {
					runStateMachine();
				}
				refreshLayout();
				updateSlotTargets();
				pumpMessageQueue();
				markSlotsActive();
				// The layout and message queue still update while paused or awaiting input, but
				// the gameplay below is frozen.
				if (paused || awaitingInput) {
					return;
				}
				// A non-empty message queue shows the overlay and skips the gameplay update for
				// this frame.
				if (queueDepth > 0) {
					overlayActive = true;
				} else {
					queueDepth = 0;
					overlayActive = false;
				}
				if (!overlayActive) {
					if (tutorialMode) {
						// Two countdowns drive the tutorial. The delay shows prompt slot 46 when
						// it ends. The pause, set outside this block, advances the step and hides
						// the prompt. After the last step the tutorial ends; otherwise the next
						// prompt follows 500 units later.
						if (tutorialDelay > 0) {
							if ((tutorialDelay -= RenderUtil.frameDelta) <= 0) {
								tutorialDelay = 0;
								tutorialPause = 0;
								activateSlotWithIndex(46, true, false, 0);
								playSound(38, false);
								tutorialState = 0;
							}
						} else if (tutorialPause > 0 && (tutorialPause -= RenderUtil.frameDelta) <= 0) {
							tutorialPause = 0;
							tutorialStep++;
							tutorialSubStep = 0;
							activateSlotWithIndex(46, false, false, 0);
							if (tutorialStep >= tutorialSteps.length) {
								spawnEntity(localize(665, 0), 2000, 0, 240, 400, 0, -30, activeDialog, 0);
								tutorialMode = false;
								tutorialMode = false;
								applyFlag(tutorialSettingId, tutorialMode ? 1 : 0);
								updateTier(modeSelector);
								tutorialMode = false;
								applyFlag(tutorialSettingId, tutorialMode ? 1 : 0);
								showHint(29);
								updateTier(modeSelector);
							} else {
								tutorialDelay = 500;
							}
						}
					}
					// Scale the frame time by the slow-motion percentage for this frame
					savedFrameDelta = RenderUtil.frameDelta;
					// For example, a delta of 40 at 50 percent gives 20. At 1 percent the result
					// is 0, which is raised to 1 so that timers never stall.
					if ((RenderUtil.frameDelta = RenderUtil.frameDelta * timeScale / 100) <= 0) {
						RenderUtil.frameDelta = 1;
					}
					// Resetting to 100 limits slow motion to this one frame unless something sets
					// it again.
					timeScale = 100;
					frameStep = RenderUtil.frameDelta;
					for (int k = 0; k < 30; k++) {
						// An entry is live while its life is positive. Its delay runs out first,
						// and only then do its animations, life and motion advance.
						if (effectLife[k] > 0) {
							if (effectDelay[k] > 0) {
								effectDelay[k] -= RenderUtil.frameDelta;
							} else {
								if (effectAnimA[k] != null) {
									effectAnimA[k].update(RenderUtil.frameDelta);
								}
								if (effectAnimB[k] != null) {
									effectAnimB[k].update(RenderUtil.frameDelta);
								}
								effectLife[k] -= RenderUtil.frameDelta;
								// With velX 100 and a delta of 40: 100*(40<<8)/1000 = 1024, which
								// is 4 whole units in 8-bit fixed point.
								effectX[k] += effectVelX[k] * (RenderUtil.frameDelta << 8) / 1000;
								effectY[k] += effectVelY[k] * (RenderUtil.frameDelta << 8) / 1000;
								// Keeps the text from rising above its minimum y.
								if (effectY[k] < effectMinY[k]) {
									effectY[k] = effectMinY[k];
								}
							}
						}
					}
					drawCount = -1;
					lastResult = -1;
					// Keeps the scaled delta for the second scroll pass, after the delta may have
					// been changed.
					int stepTime = frameStep;
					Actor.updateLayer(0);
					Actor.updateLayer(1);
					Actor.updateLayer(2);
					Actor.updateAround(2, cursorX, cursorY, tuning[50][0]);
					int shake = 0;
					// The shake decays linearly: amplitude 400 with 1250 of 2500 units left gives
					// 200. shakeMin sets a floor, and subtracting shake centres both offsets
					// around zero.
					if (shakeTimer > 0) {
						if ((shakeTimer -= RenderUtil.frameDelta) < 0) {
							shakeTimer = 0;
							shake = 0;
						} else {
							shake = shakeAmplitude * shakeTimer / shakeDuration;
						}
					}
					if (shake < shakeMin) {
						shake = shakeMin;
					}
					if (shake == 0) {
						shakeX = 0;
						shakeY = 0;
					} else {
						shakeX = RenderUtil.random(0, 1 + (shake << 1)) - shake;
						shakeY = RenderUtil.random(0, 1 + (shake << 1)) - shake;
					}
					prevSegment = headRow;
					headRow = player.segment;
					segmentFrac = player.segmentPos - (cameraDistance + cameraDistanceOffset);
					// The elapsed fraction is scaled to tweenRange. When the timer ends, finished
					// is set.
					if (tweenTimer > 0) {
						if ((tweenTimer -= RenderUtil.frameDelta) <= 0) {
							tweenTimer = 0;
							finished = true;
						}
						int progress = (tweenDuration - tweenTimer) * RenderUtil.tweenRange / tweenDuration;
						RenderUtil.tween(0, tweenFrom, tweenDuration / 2, tweenMid, tweenDuration, tweenTo, progress);
						cameraDistanceOffset = RenderUtil.tweenValue;
					}
					// The lag closes a quarter of the gap each frame, counted per frame rather
					// than per unit of time. With a target of 100 from lag 0, the lag goes 25,
					// then 43.
					int follow = ((player.lateral * tuning[41][0] / 100) - cameraLag) / 4;
					cameraLag += follow;
					// Moves targetY toward scrollTarget by at least 1 per frame. For example,
					// scrollSpeed 175 with a delta of 40 gives a step of 7.
					if (targetY == scrollTarget) {
						scrolling = false;
					} else {
						int scrollStep;
						if ((scrollStep = scrollSpeed * RenderUtil.frameDelta / 1000) == 0) {
							scrollStep = 1;
						}
						if (targetY < scrollTarget) {
							if ((targetY += scrollStep) >= scrollTarget) {
								targetY = scrollTarget;
								scrolling = false;
							}
						} else if ((targetY -= scrollStep) <= scrollTarget) {
							targetY = scrollTarget;
							scrolling = false;
						}
						scrollY = targetY + shakeY;
					}
					int f1 = player.segment;
					int h = player.segmentPos;
					prevCamX = animIndex;
					rowCount = cameraHeight;
					// When the camera sits in the previous segment, that segment's curve is scaled
					// by the position inside it. The >>9 divides by the 512-unit segment length: h
					// = 256 with curve 10 gives -5.
					if (segmentFrac < 0) {
						segmentFrac += 512;
						if (--headRow < 0) {
							headRow += segmentCount;
						}
						scrollDelta = (-(tracks[player.trackIndex].curve[f1] * h) >> 9) + prevCamX;
						cameraX = cameraLag + shakeX;
						int gx1 = scrollDelta;
						cameraX = cameraX - ((RenderUtil.bendOffset(RenderUtil.centerX - gx1) << 9) + 128 >> 8);
						int nextX = scrollDelta + tracks[player.trackIndex].curve[f1];
						cameraX = cameraX - ((RenderUtil.bendOffset(RenderUtil.centerX - nextX) * h) + 128 >> 8);
					} else {
						scrollDelta = (tracks[player.trackIndex].curve[f1] * (512 - h) >> 9) + prevCamX;
						cameraX = cameraLag;
					}
					// Leaving a segment of type 3 moves trackIndex onto the player's track.
					if (prevSegment != headRow && tracks[trackIndex].types[prevSegment] == 3) {
						trackIndex = player.trackIndex;
					}
					if (targetY != scrollTarget) {
						int scrollStep;
						if ((scrollStep = scrollSpeed * stepTime / 1000) == 0) {
							scrollStep = 1;
						}
						if (targetY < scrollTarget) {
							if ((targetY += scrollStep) > scrollTarget) {
								targetY = scrollTarget;
							}
						} else if ((targetY -= scrollStep) < scrollTarget) {
							targetY = scrollTarget;
						}
					}
					scrollY = targetY + shakeY;
					// Interpolates the height between the previous row and the current one. Row 0
					// takes row 89 as its previous row. For example, heights 100 and 200 with
					// segmentFrac 128 give 125.
					int prevHeight = tracks[player.trackIndex].heights[headRow > 0 ? headRow - 1 : 89];
					trackHeight = prevHeight + (tracks[player.trackIndex].heights[headRow] - prevHeight) * segmentFrac / 512;
					tickCounter++;
					int tick = frameStep;
					// Adds tuning[1][0] fuel for every 1000 units of time, capped at tuning[3][0].
					if ((fuelAccumulator += tick) >= 1000) {
						fuelAccumulator -= 1000;
						if ((fuel += tuning[1][0]) > tuning[3][0]) {
							fuel = tuning[3][0];
						}
					}
					if (bonusTimer > 0 && (bonusTimer -= tick) <= 0) {
						bonusTimer = 0;
						bonusValue = 0;
					}
					hudTicks += tick;
					if (introDelay > 0 && (introDelay -= tick) <= 0) {
						playSound(1, false);
						introDelay = 0;
					}
					// When this timer ends, the delayed sound is released and track 0 is
					// deactivated.
					if (engineSoundTimer > 0 && (engineSoundTimer -= tick) <= 0) {
						releaseSound(delayedSound);
						delayedSound = -1;
						tracks[0].setActive(false);
						engineSoundTimer = 0;
					}
					if ((cooldown -= tick) < 0) {
						cooldown = 0;
					}
					if (trackSoundTimer > 0 && (trackSoundTimer -= tick) <= 0) {
						releaseSound(delayedTrack);
						delayedTrack = -1;
						trackSoundTimer = 0;
					}
					if (muteTimer > 0 && (muteTimer -= tick) <= 0) {
						muteTimer = 0;
						setMuted(true);
					}
					// Boosting drains nitro in steps of 125 ms
					if (boosting) {
						bottomMenu = null;
						drainAccumulator += tick;
						while (drainAccumulator >= 125) {
							drainAccumulator -= 125;
							// Each 125-unit step removes an eighth of tuning[13][0], so the full
							// value drains every 1000 units. Reaching zero clears nitro and stops
							// the running state.
							int left = decode(nitro) - tuning[13][0] / 8;
							nitro = encode(left);
							if (left <= 0) {
								nitro = encode(0);
								setRunningState(false, false);
							}
						}
					}
					animator.update(tick);
					rightPanel.update(tick);
					// The cursor is dropped once it has no time left, so later code only ever sees
					// a live one or null.
					if (leftCursor != null && leftCursor.timeLeft > 0) {
						leftCursor.update(tick);
					} else {
						leftCursor = null;
					}
					if (!tutorialMode) {
						// Distance grows by speed*frameStep/100. Every 1000 accumulated units
						// award points and add the multiplier times tuning[10][0] to the score.
						// The while loop covers several thousands reached in one frame.
						distance = encode(decode(distance) + player.speed * frameStep / 100);
						distanceAccumulator += player.speed * frameStep / 100;
						playTime += frameStep;
						multiplierIndex = encode(getMultiplier());
						while (distanceAccumulator >= 1000) {
							distanceAccumulator -= 1000;
							showHint(0);
							awardPoints(0);
							addScore(decode(multiplierIndex) * tuning[10][0]);
						}
					}
					int delta = frameStep;
					if (transitionTimer > 0) {
						// Raising the timer to the delta makes the last step move the full gap.
						// With score 1000, displayed 0, a timer of 500 and a delta of 50, the
						// display moves up by 100.
						if (transitionTimer < delta) {
							transitionTimer = delta;
						}
						displayedCoins = encode(decode(displayedCoins)
								+ (decode(coins) - decode(displayedCoins)) * delta / transitionTimer);
						displayedScore = encode(decode(displayedScore)
								+ (decode(score) - decode(displayedScore)) * delta / transitionTimer);
						transitionTimer -= delta;
					}
					String s1 = "" + formatNumber(decode(displayedCoins));
					if (isAlerting()) {
						s1 = s1 + "\\7" + localize(839, 0);
					}
					setCellText(16, 6, s1, false);
					setCellText(16, 12, "x" + decode(multiplierIndex), false);
					applySlotEffects(12, decode(score), false, true);
					applyToSlots(12, decode(score), false, true);
					// During the tutorial, a localized text takes the place of the score.
					if (tutorialMode) {
						setCellText(16, 5, localize(645, 0), false);
					} else {
						setCellText(16, 5, "" + formatNumber(decode(score)), false);
					}
					setCellEnabled(16, 3, !tutorialMode);
					setCellBlocked(16, 13, player.speed != 0 && !overlayActive);
					updateFrame();
					// A lane change switches the music
					if (lastSelect != currentLane) {
						// lastSelect is -1 after a reset, so the first frame always starts lane
						// music, plus looping sound 0.
						if (musicHandle != -1) {
							releaseSound(musicHandle);
						}
						musicHandle = playSound(laneMusic[currentLane], true);
						if (lastSelect < 0) {
							playSound(0, true);
						}
					}
					lastSelect = currentLane;
					// Over tuning[86][0] seconds, the scale moves from the target back to the
					// base. Halfway between base 100 and target 150 it is 125. Afterwards it holds
					// for tuning[87][0] seconds.
					if (hudTransition > 0) {
						if ((hudTransition -= RenderUtil.frameDelta) < 0) {
							hudTransition = 0;
							hudHold = tuning[87][0] * 1000;
						}
						hudScaleA = hudBaseA - (hudBaseA - hudTargetA) * hudTransition / (tuning[86][0] * 1000);
						hudScaleB = hudBaseB - (hudBaseB - hudTargetB) * hudTransition / (tuning[86][0] * 1000);
					} else if (hudHold > 0 && (hudHold -= RenderUtil.frameDelta) < 0) {
						hudHold = 0;
					}
					// Restores the real frame delta, so code outside this block never sees the
					// slow-motion value.
					RenderUtil.frameDelta = savedFrameDelta;
				}
			}
			// Reached whenever the update gate and the pause and awaiting-input returns are
			// passed, including frames spent exiting or showing the overlay.
			updateTimers();
		}
		if (id == 2) {
			if (!drawEnabled) {
				return;
			}
			if (isExiting) {
				drawFrame();
			} else {
				drawTrackView(true, true);
				Actor.drawLayer(1);
				Actor.drawLayer(2);
				if (!overlayActive) {
					Graphics graphics1 = RenderUtil.graphics;
					// Floating texts with their optional icons
					for (int k = 0; k < 30; k++) {
						if (effectLife[k] > 0 && effectDelay[k] <= 0) {
							Sprite font = effectSprite[k];
							// Maps the 480-by-800 layout space onto the real screen, with +128
							// rounding off the fractional bits.
							int drawX = (effectX[k] + 128 >> 8) * ScreenSize.width / 480;
							int drawY = (effectY[k] + 128 >> 8) * ScreenSize.height / 800;
							if (effectIconA[k] != null) {
								if (effectAnimA[k] != null) {
									effectAnimA[k].x = drawX;
									effectAnimA[k].y = drawY;
									effectAnimA[k].paint();
								} else if (effectFrameA[k] >= 0) {
									effectIconA[k].paintFrame(graphics1, effectFrameA[k], drawX, drawY, 0);
								}
							}
							if (effectIconB[k] != null) {
								if (effectAnimB[k] != null) {
									effectAnimB[k].x = drawX;
									effectAnimB[k].y = drawY;
									effectAnimB[k].paint();
								} else if (effectFrameB[k] >= 0) {
									effectIconB[k].paintFrame(graphics1, effectFrameB[k], drawX, drawY, 0);
								}
							}
							// The font sprite is shared, so its colour is put back after each
							// label.
							int oldColor = font.getColor();
							font.setColor(effectColor[k]);
							// Subtracting -3 draws the label 3 pixels below the icon anchor.
							font.drawString(graphics1, effectLabel[k], drawX, drawY - -3, 1);
							font.setColor(oldColor);
						}
					}
				}
				drawHud();
			}
			if (RenderUtil.isKeyPressed(17)) {
				loadingFlag = !loadingFlag;
			}
			loadingFlag = true;
		}
		// Clears actors and the player. Event 0 must run again before the next update or draw.
		if (id == 3) {
			updateTier(modeSelector);
			Actor.clearAll();
			player = null;
			resetStage();
		}
		if (id == 5 && !isExiting) {
			boolean closeRequested = false;
			int screen;
			// && binds tighter than ||. A close is requested on slot 20 or slot 34 when flag 4 of
			// the named cell is clear, on slot 28, or when pendingAction is 4.
			if ((screen = findActiveSlot()) == 20 && (cellFlags[17][11] & 4) == 0 || screen == 28
					|| screen == 34 && (cellFlags[16][13] & 4) == 0 || pendingAction == 4) {
				pendingAction = -1;
				closeRequested = true;
			}
			// Every close, and a cancel while awaiting input on slot 28, pauses the game and shows
			// slot 20.
			if (closeRequested && !isCellBlocked(16, 13) || cancelFlag && awaitingInput && findActiveSlot() == 28) {
				paused = true;
				activateSlotWithIndex(20, true, false, 0);
			}
		}
		// Toggles pause. Unpausing happens only while slot 20 is visible.
		if (id == 52 && !awaitingInput) {
			if (!paused) {
				paused = true;
				activateSlotWithIndex(20, true, false, 0);
			} else if (screenVisible[20]) {
				paused = false;
				activateSlotWithIndex(20, false, false, 0);
			}
		}
		// While awaiting input, confirm only highlights a cell. While paused, it dispatches by the
		// active slot, and slot 20 resumes.
		if (id == 51) {
			if (awaitingInput) {
				setCellHighlighted(20, 13, true);
			} else if (paused) {
				switch (findActiveSlot()) {
					case 16:
						GloftJDMP.instance.dispatchEvent(100, -1);
						break;
					case 17:
						GloftJDMP.instance.dispatchEvent(103, -1);
						break;
					case 18:
						GloftJDMP.instance.dispatchEvent(110, -1);
						break;
					case 19:
						GloftJDMP.instance.dispatchEvent(120, -1);
						break;
					case 20:
						resumeLevel();
						break;
					default:
						break;
				}
			}
		}
		// Ids 100 to 121 switch between screens 16 to 20. Back moves play sound 2 and forward
		// moves play sound 9.
		if (id == 100) {
			activateSlotWithIndex(16, false, false, 0);
			activateSlotWithIndex(20, true, false, 0);
			playSound(2, false);
		}
		if (id == 102) {
			// Stores subId for the screen that opens next.
			dragOffset = subId;
			activateSlotWithIndex(16, false, false, 0);
			activateSlotWithIndex(17, true, false, 0);
			playSound(9, false);
		}
		if (id == 103) {
			activateSlotWithIndex(17, false, false, 0);
			activateSlotWithIndex(16, true, false, 0);
			playSound(2, false);
		}
		if (id == 110) {
			activateSlotWithIndex(18, false, false, 0);
			activateSlotWithIndex(20, true, false, 0);
			playSound(2, false);
		}
		if (id == 111) {
			activateSlotWithIndex(18, false, false, 0);
			activateSlotWithIndex(19, true, false, 0);
			playSound(9, false);
		}
		if (id == 120) {
			activateSlotWithIndex(19, false, false, 0);
			activateSlotWithIndex(18, true, false, 0);
			playSound(2, false);
		}
		if (id == 121) {
			activateSlotWithIndex(19, false, false, 0);
			activateSlotWithIndex(18, true, false, 0);
			playSound(9, false);
		}
	}
}
