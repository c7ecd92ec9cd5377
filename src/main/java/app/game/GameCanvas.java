/*
 * Runs a four-lane rhythm game on a MIDP canvas. A background thread calls tickGame once per tick
 * interval; each tick moves the falling notes, spawns new ones from songTable and drains energy.
 * keyPressed turns number keys into lane taps, and each tap is scored as a hit, a near tap or a
 * fail. All state is static and shared between the thread and the UI callbacks. drawBoard renders
 * everything into backBuffer and paint copies it to the screen. loadResources must run first; in
 * level select the select key calls startLevel and loads the MIDI file, and startGame starts the
 * music and the clock.
 */
package app.game;

import com.pellevel.screen.SwitchScreen;
import com.pellevel.screen.SwitchWnd;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable, SwitchWnd
{
	// 状态
	protected static final int STATE_PLAYING = 1;
	protected static final int STATE_GAME_OVER = 2;
	protected static final int STATE_WON = 3;
	protected static final int STATE_LEVEL_SELECT = 4;
	/**
	 * Marks a free record in slots when stored in its lane field; startLevel also uses it as the
	 * reset value of lastLane.
	 */
	public static final int EMPTY_SLOT = 0x64;
	protected static final int MAX_ENERGY = 20;
	protected static final int LANE_FIRST = 0;
	protected static final int LANE_SECOND = 1;
	protected static final int LANE_THIRD = 2;
	protected static final int LANE_FOURTH = 3;
	protected static final int LANE_FIFTH = 4;
	protected static final int LANE_SIXTH = 5;
	protected static final int LANE_SEVENTH = 6;
	protected static final int NO_LANE = -1;
	protected static final int HIT_RADIUS = 71;
	protected static final int MAX_HITS = 3;
	protected static final int BEAT_SPACING = 90;
	protected static final int NOTE_START_Y = 36;
	protected static final int BEAT_STEPS = 12;
	protected static final int BONUS_TIERS = 3;
	protected static final int MAX_MISSES = 5;
	protected static final int MAX_LEVEL_ROWS = 2;
	/**
	 * Value that loadResources gives screenState; paint draws nothing for it and keyPressed
	 * ignores every key in it.
	 */
	protected static final int IDLE_SCREEN = 100;
	protected static int screenWidth;
	protected static int screenHeight;
	protected static Image backBuffer;
	protected static Graphics backGraphics;
	protected static MusicPlayer musicPlayer;
	protected static Image coverImage;
	protected static Image background;
	protected static Image levelBackground;
	protected static Image tileImage;
	protected static Image[] hitImages;
	protected static Image[] noteImages;
	protected static Image digitImage;
	protected static Image[] bonusImages;
	protected static Image[] frameImages;

	protected static boolean quitRequested;
	protected static boolean paused;
	protected static boolean inputLocked;
	protected static Thread gameThread;
	/**
	 * Consecutive clean hits; flushCombo pays (5 + n) * n, so 4 hits give 36 points.
	 */
	protected static int comboCount;
	/**
	 * Count of near taps waiting to be paid; the next clean hit or a flush pays (2 + n) squared,
	 * so 2 gives 16.
	 */
	protected static int pendingCombo;
	public static int[] bestScores;
	protected static int score;
	protected static int elapsedTime;
	public static long startTime;
	/**
	 * Life bar from 0 to MAX_ENERGY; when it falls to 0 or below, the level ends as lost.
	 */
	protected static int energy;
	protected static int nextBeatTime;
	protected static int beatIndex;
	protected static int selectedSong;
	protected static int songRow;
	/**
	 * Per-lane times, in ms since startTime, until which a flash shows; in level select, entries 0
	 * and 1 time the arrow highlights.
	 */
	protected static int[] laneTimers;
	protected static int flashUntil;
	protected static int flashLane;
	protected static int beatCount;
	protected static int nextTickTime;
	protected static int tickInterval;
	protected static int lastLane;
	/**
	 * Index into frameImages: 0 and 1 alternate when idle, 2 to 5 show a single lane and 6 and up
	 * a pair of lanes; after endLevel it also flags a new best score.
	 */
	protected static int faceIndex;
	protected static int faceTimer;
	protected static int screenState;
	protected static int frameDelay;
	/**
	 * Note records of three ints each: the lane (or EMPTY_SLOT), the y position, and the ticks
	 * left before the note reaches the hit line.
	 */
	protected static int[] slots;
	protected static String[] songNames;
	/**
	 * One row per song: [0] id matched against selectedSong, [1] ms per tick, [2] base time, [3]
	 * number of timed pairs, [4] time the level is won, [5] tiles drawn in level select, then
	 * pairs of tick step and lane from [6].
	 */
	protected static int[][] songTable;

	public void loadResources()
	{
		// One path buffer is rewritten in place, with characters 5 and 6 being the two letters
		// before .png. The loads below read /res/bk.png, /res/bg.png, /res/to.png, /res/o0 to o1,
		// /res/r0 to r3, /res/no.png and /res/w0 to w2.
		StringBuffer assetPath = new StringBuffer("/res/bk.png");
		screenWidth = getWidth();
		screenHeight = getHeight();
		try
		{
			backBuffer = Image.createImage(screenWidth, screenHeight);
			backGraphics = backBuffer.getGraphics();
			background = Image.createImage(new String(assetPath));
			assetPath.setCharAt(6, 'g');
			levelBackground = Image.createImage(new String(assetPath));
			assetPath.setCharAt(5, 't');
			assetPath.setCharAt(6, 'o');
			tileImage = Image.createImage(new String(assetPath));
			hitImages = new Image[2];
			noteImages = new Image[4];
			bonusImages = new Image[3];
			frameImages = new Image[26];
			assetPath.setCharAt(5, 'o');
			int i = 0;
			// The nested do-loops run one after another: each inner loop starts only once the loop
			// around it has filled its array, and the breaks then unwind them in turn.
			do
			{
				if (i >= hitImages.length)
				{
					assetPath.setCharAt(5, 'r');
					i = 0;
					do
					{
						if (i >= noteImages.length)
						{
							assetPath.setCharAt(5, 'n');
							assetPath.setCharAt(6, 'o');
							digitImage = Image.createImage(new String(assetPath));
							assetPath.setCharAt(5, 'w');
							i = 0;
							do
							{
								if (i >= bonusImages.length)
								{
									i = 0;
									do
									{
										if (i >= frameImages.length)
										{
											break;
										}
										try
										{
											// Each face frame is optional; a missing file leaves
											// its entry null, which updateFace checks before it
											// uses a pair frame.
											frameImages[i] = Image.createImage(String.valueOf(String.valueOf((new StringBuffer("/res/a")).append(i).append(".png"))));
										}
										catch (IOException ioexception)
										{
										}
										i++;
									} while (true);
									break;
								}
								// 48 is the code of '0', so i becomes the digit in the file name.
								assetPath.setCharAt(6, (char)(48 + i));
								bonusImages[i] = Image.createImage(new String(assetPath));
								i++;
							} while (true);
							break;
						}
						assetPath.setCharAt(6, (char)(48 + i));
						noteImages[i] = Image.createImage(new String(assetPath));
						i++;
					} while (true);
					break;
				}
				assetPath.setCharAt(6, (char)(48 + i));
				hitImages[i] = Image.createImage(new String(assetPath));
				i++;
			} while (true);
		}
		catch (IOException exception)
		{
			// A failing required image skips the remaining loads, but the player and the idle
			// state below are still set up.
			exception.printStackTrace();
		}
		musicPlayer = new MusicPlayer();
		screenState = IDLE_SCREEN;
		KfaMIDlet.showMainMenu();
		paused = true;
	}

	public void startGame()
	{
		musicPlayer.play();
		paused = false;
		startTimers();
	}

	public void startTimers()
	{
		laneTimers[0] = laneTimers[1] = laneTimers[2] = laneTimers[3] = 0;
		inputLocked = false;
		startTime = System.currentTimeMillis();
		// Only one game thread is ever created; later calls just reset startTime, which tickGame
		// and run measure from.
		if (gameThread == null)
		{
			gameThread = new Thread(this);
			gameThread.start();
		}
	}

	/**
	 * Drops a note that went unhit or was tapped far too early. Its lane flashes until 200 ms
	 * after currentTime, every combo is paid out and energy falls by 2; this method does not check
	 * for the end of the level.
	 */
	private void failSlot(int currentTime, int slotIndex)
	{
		laneTimers[slots[slotIndex]] = currentTime + 200;
		slots[slotIndex] = EMPTY_SLOT;
		flushCombo();
		energy -= 2;
	}

	/**
	 * Scores a near tap by paying comboCount through flushCombo, which breaks the clean-hit chain.
	 * The pending count is cleared first so flushCombo does not pay it, then restored plus one.
	 * Energy rises by 1, capped at MAX_ENERGY.
	 */
	private void missSlot(int slotIndex)
	{
		int previousCombo = pendingCombo;
		pendingCombo = 0;
		flushCombo();
		++energy;
		if (energy > MAX_ENERGY)
			energy = MAX_ENERGY;
		laneTimers[slots[slotIndex]] = 0;
		slots[slotIndex] = EMPTY_SLOT;
		pendingCombo = previousCombo + 1;
	}

	/**
	 * Scores a clean tap: energy rises by 3, capped at 20, and the note is freed. Pending near
	 * taps are paid as (2 + n) squared, and the clean chain grows by one.
	 */
	private void hitSlot(int slotIndex)
	{
		energy += 3;
		if (energy > MAX_ENERGY)
			energy = MAX_ENERGY;
		if (slots[slotIndex] != EMPTY_SLOT)
		{
			laneTimers[slots[slotIndex]] = 0;
			slots[slotIndex] = EMPTY_SLOT;
		}
		if (pendingCombo > 0)
		{
			int comboScore = 2 + pendingCombo;
			score += comboScore * comboScore;
			pendingCombo = 0;
		}
		++comboCount;
	}

	/**
	 * Picks the face frame for a tap. From an idle face it shows 2 + lane. After another tap face
	 * it shows the pair frame 6 + lane + lastLane * 4, so lane 1 after lane 3 gives 19. It falls
	 * back to the single frame when that image did not load.
	 */
	private void updateFace(int lane)
	{
		if (faceIndex < 2)
		{
			faceIndex = 2 + lane;
			++faceTimer;
			lastLane = lane;
		}
		else
		{
			faceIndex = 6 + lane + lastLane * 4;
			if (frameImages[faceIndex] == null)
			{
				faceIndex = 2 + lane;
				faceTimer = 2;
				lastLane = lane;
				return;
			}
			faceTimer = 2;
			lastLane = lane;
		}
	}

	private void handleLaneTap(int lane)
	{
		// Starting at BEAT_STEPS leaves out notes that were just spawned, since they still have
		// all 12 steps left.
		int bestDistance = BEAT_STEPS;
		int slotIndex = -1;
		// Nearest note in this lane, by steps left until it arrives.
		for (int index = 0; index < slots.length; index += 3)
		{
			if (slots[index] == lane && bestDistance > slots[index + 2])
			{
				bestDistance = slots[index + 2];
				slotIndex = index;
			}
		}

		// Tap windows by steps left: 6-10 takes the failSlot path and returns before updateFace.
		// 2-5 takes missSlot, and 0-1 takes hitSlot. A tap with no note within 10 steps only
		// changes the face.
		if (slotIndex >= 0 && bestDistance <= 10)
		{
			if (bestDistance > 5)
			{
				failSlot(0, slotIndex);
				flashLane = 100;
				flashUntil = 0;
				return;
			}
			if (bestDistance >= 2)
			{
				missSlot(slotIndex);
			}
			else
			{
				hitSlot(slotIndex);
			}
			// The lane flash lasts 200 ms; repaint is skipped once the level has been won.
			flashUntil = elapsedTime + 200;
			flashLane = lane;
			if (screenState != STATE_WON)
			{
				repaint();
			}
		}
		updateFace(lane);
	}

	protected void keyPressed(int key)
	{
		// Only three states take keys; the cover state and IDLE_SCREEN ignore every key.
		switch (screenState)
		{
		case STATE_PLAYING:
			switch (key)
			{
			case -1:
			case -4:
				pauseToMenu();
				break;
			// Keys 1 and 3 tap the two upper lanes, and 4 or 7 and 6 or 9 the lower ones. This
			// matches drawBoard, which puts even lanes on the left and lanes 0 and 1 at the top.
			case KEY_NUM1:
				handleLaneTap(LANE_FIRST);
				break;
			case KEY_NUM3:
				handleLaneTap(LANE_SECOND);
				break;
			case KEY_NUM4:
			case KEY_NUM7:
				handleLaneTap(LANE_THIRD);
				break;
			case KEY_NUM6:
			case KEY_NUM9:
				handleLaneTap(LANE_FOURTH);
				break;
			}
			break;
		case STATE_GAME_OVER:
		case STATE_WON:
			switch (key)
			{
			case -4:
			case KEY_NUM5:
				pauseToMenu();
				break;
			}
			break;
		case STATE_LEVEL_SELECT:
			switch (key)
			{
			default:
				break;
			case -1:
				// Leaving level select clears the arrow highlights and pauses the game thread.
				laneTimers[3] = laneTimers[2] = laneTimers[1] = laneTimers[0] = 0;
				paused = true;
				KfaMIDlet.showMainMenu();
				break;
			case -62:
			case KEY_NUM6:
				// The song index wraps, then songRow is found by scanning for the first row whose
				// id matches, so every song index needs a row with that id.
				if (++selectedSong >= songNames.length)
				{
					selectedSong = 0;
				}
				songRow = 0;
				while (selectedSong != songTable[songRow][0])
				{
					songRow++;
				}
				// Lights the right arrow for 100 ms, measured against elapsedTime as tickGame last
				// set it.
				laneTimers[1] = elapsedTime + 100;
				break;
			case -61:
			case KEY_NUM4:
				if (--selectedSong < 0)
				{
					selectedSong = songNames.length - 1;
				}
				songRow = 0;
				while (selectedSong != songTable[songRow][0])
				{
					songRow++;
				}
				laneTimers[0] = elapsedTime + 100;
				break;
			case -59:
			case KEY_NUM2:
				// Steps through the rows that share the selected song id, wrapping at either end;
				// with one row per id it stays on the same row.
				do
				{
					if (++songRow >= songTable.length)
					{
						songRow = 0;
					}
				} while (selectedSong != songTable[songRow][0]);
				break;
			case -60:
			case KEY_NUM8:
				do
				{
					if (--songRow < 0)
					{
						songRow = songTable.length - 1;
					}
				} while (selectedSong != songTable[songRow][0]);
				break;
			case -4:
			case KEY_NUM5:
				// Locks out the game thread before startLevel rewrites shared state. It then loads
				// the file named after the song index, such as a2.mid, and hands the display to a
				// SwitchScreen.
				inputLocked = true;
				startLevel();
				musicPlayer.load("a" + selectedSong + ".mid");
				SwitchScreen switchScreen = new SwitchScreen(this, 0, 40, 10, IDLE_SCREEN, levelBackground, backBuffer, this, KfaMIDlet.instance);
				Display.getDisplay(KfaMIDlet.instance).setCurrent(switchScreen);
				break;
			}
			// Every key in level select redraws the screen, whether or not it changed anything.
			repaint();
			break;
		}
	}

	/**
	 * Locks input and pauses; the game thread keeps looping but skips tickGame and sleeps a second
	 * on each pass.
	 */
	private void pauseToMenu()
	{
		inputLocked = true;
		paused = true;
		musicPlayer.stop();
		KfaMIDlet.showMainMenu();
	}

	protected void paint(Graphics graphics)
	{
		switch (screenState)
		{
		case 0:
			if (coverImage == null)
			{
				if (screenWidth == 0)
					screenWidth = getWidth();
				try
				{
					coverImage = Image.createImage("/res/cover.png");
				}
				catch (Exception exception)
				{
				}
			}
			graphics.drawImage(coverImage, screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString(KfaMIDlet.strings[KfaMIDlet.LOADING], 77, 68, Graphics.TOP | Graphics.HCENTER);
			// The cover is released after drawing and loaded again the next time state 0 is
			// painted.
			coverImage = null;
			break;
		case STATE_PLAYING:
			drawBoard();
			graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
			break;
		case STATE_GAME_OVER:
		case STATE_WON:
			graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
			int color;
			String title;
			if (screenState == STATE_WON)
			{
				// endLevel leaves faceIndex at 1 only for a win that beats the stored best, so
				// this branch stores the new best score.
				if (faceIndex != 0)
				{
					color = 0xaf0f;
					bestScores[selectedSong] = score;
					title = KfaMIDlet.strings[KfaMIDlet.NEW_RECORD];
				}
				else
				{
					color = 0xfff;
					title = KfaMIDlet.strings[KfaMIDlet.WIN];
				}
			}
			else
			{
				color = 0;
				title = KfaMIDlet.strings[KfaMIDlet.GAME_OVER];
			}
			graphics.setColor(color);
			graphics.drawString(title, screenWidth / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
			break;
			case STATE_LEVEL_SELECT:
				graphics.drawImage(levelBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
	
				// The name is drawn twice, one pixel apart and in two colours, which gives it a
				// shadow.
				graphics.setColor(0xff6b10);
				graphics.drawString(songNames[selectedSong], 49, 12, Graphics.TOP | Graphics.HCENTER);
				graphics.setColor(0xffce21);
				graphics.drawString(songNames[selectedSong], 48, 12, Graphics.TOP | Graphics.HCENTER);
	
				// Centres a row of 12-pixel tiles on x 49; 4 tiles start at 49 - 24 = 25.
				int drawX = 49 - songTable[songRow][5] * 12 / 2;
				int index = songTable[songRow][5];
				do
				{
					if (index <= 0)
					{
						break;
					}
					graphics.drawImage(tileImage, drawX, 56, Graphics.TOP | Graphics.LEFT);
					drawX += 12;
				}
				while (--index > 0);
	
				index = 0;
				do
				{
					if (index >= laneTimers.length)
					{
						break;
					}
					if (elapsedTime < laneTimers[index])
					{
						// Each highlight has a fixed place: entries 0 and 1 at the top left and
						// right, entries 2 and 3 at x 44 lower down.
						graphics.drawImage(hitImages[index], index < 2 ? index == 0 ? 9 : 78 : 44, index < 2 ? 11 : index == 2 ? 45 : 68, Graphics.TOP | Graphics.LEFT);
					}
				}
				while (++index > 0);
				graphics.drawString(KfaMIDlet.strings[KfaMIDlet.PLAY], 85, 68, Graphics.TOP | Graphics.HCENTER);
				break;
		}
	}

	/**
	 * Resets score, energy (19 of 20), all note records and flashes for the row in songRow, then
	 * draws the opening board with bonusImages[2] on top. It runs while inputLocked is set, so the
	 * game thread does not tick in the middle of the reset.
	 */
	private void startLevel()
	{
		elapsedTime = 0;
		comboCount = 0;
		score = 0;
		energy = 19;
		for (int index = 0; index < slots.length; index += 3)
		{
			slots[index] = EMPTY_SLOT;
		}
		tickInterval = songTable[songRow][1];
		// The clock starts BEAT_STEPS ticks before the base time, so a note spawned on the first
		// tick reaches the hit line at it; for song 0, 4080 - 12 * 234 = 1272 ms.
		nextTickTime = songTable[songRow][2] - tickInterval * BEAT_STEPS;
		beatIndex = 0;
		screenState = STATE_PLAYING;
		lastLane = EMPTY_SLOT;
		for (int index = 0; index < laneTimers.length; ++index)
		{
			laneTimers[index] = 0;
		}
		flashUntil = 0;
		beatCount = 0;
		nextBeatTime = nextTickTime;
		drawBoard();
		backGraphics.drawImage(bonusImages[2], screenWidth / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
	}

	private static void sleepMs(int ms)
	{
		try
		{
			Thread.sleep(ms);
		} 
		catch (Exception exception)
		{
		}
	}

	public void run()
	{
		try
		{
			while (!quitRequested)
			{
				if (!inputLocked)
				{
					tickGame();
				}
				if (!paused)
				{
					// Sleeps until 3 ms before the next tick. A negative delay makes Thread.sleep
					// throw, which sleepMs swallows, so a late thread loops again at once.
					frameDelay = nextTickTime - (int)(System.currentTimeMillis() - startTime) - 3;
					sleepMs(frameDelay);
				}
				else
				{
					sleepMs(1000);
				}
			}
			quitRequested = false;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			System.out.println(exception.toString());
		}
	}

	/**
	 * Pays out both chains and clears them; 2 pending near taps and 4 clean hits add 16 + 36 = 52
	 * points.
	 */
	private void flushCombo()
	{
		if (pendingCombo > 0)
		{
			int comboScore = 2 + pendingCombo;
			score += comboScore * comboScore;
			pendingCombo = 0;
		}
		if (comboCount > 0)
		{
			int bonusScore = (5 + comboCount) * comboCount;
			score += bonusScore;
			comboCount = 0;
		}
	}

	private void endLevel(int statusIndex)
	{
		musicPlayer.stop();
		flushCombo();
		inputLocked = true;
		// Status 0 gives STATE_GAME_OVER and status 1 gives STATE_WON.
		screenState = STATE_GAME_OVER + statusIndex;
		paused = true;
		// faceIndex becomes 1 only when a win beats the stored best score; paint reads it to
		// choose the record message.
		faceIndex = statusIndex == 1 ? (bestScores[songRow] < score ? 1 : 0) : 0;
		drawBoard();
	}

	/**
	 * Spawns the note for pair beatIndex, then sets the next spawn time from that pair's tick step
	 * as base + (step - 12) * interval. For song 0, pair 1 with step 7 gives 4080 - 5 * 234 = 2910
	 * ms. After [3] pairs the next time is the end time, and reaching it wins the level.
	 */
	private void scheduleNextBeat()
	{
		int iSlot = 0;
		if (nextBeatTime >= songTable[songRow][4])
		{
			endLevel(1);
			return;
		}
		
		// Takes the first free record of the 13 in slots.
		while (slots[iSlot] != EMPTY_SLOT)
			iSlot += 3;

		slots[iSlot++] = songTable[songRow][6 + beatIndex * 2 + 1];
		slots[iSlot++] = NOTE_START_Y;
		// A new note starts at y 36 with 12 steps to go.
		slots[iSlot] = BEAT_STEPS;
		if (beatIndex < songTable[songRow][3])
		{
			nextBeatTime = songTable[songRow][2] + (songTable[songRow][6 + beatIndex * 2] - BEAT_STEPS) * tickInterval;
			beatIndex++;
		}
		else
		{
			nextBeatTime = songTable[songRow][4];
		}
	}

	private void updateSlots(int time)
	{
		for (int iSlot = 0; iSlot < slots.length; iSlot += 3)
		{
			if (slots[iSlot] != EMPTY_SLOT)
			{
				// Lanes 0 and 1 move up and the others down, 3 pixels a tick, so after 12 ticks a
				// note sits at y 0 or y 72.
				int move = 3;
				if (slots[iSlot] < 2)
					move = -3;
				// A note still unhit one tick after its last step is failed, and only on this path
				// can failSlot's energy loss end the level.
				if (slots[iSlot + 2] == 0)
				{
					failSlot(time, iSlot);
					if (energy <= 0)
						endLevel(0);
				}
				else
				{
					slots[iSlot + 1] += move;
					slots[iSlot + 2]--;
				}
			}
		}
	}

	private void tickGame()
	{
		elapsedTime = (int)(System.currentTimeMillis() - startTime);
		if (screenState != STATE_LEVEL_SELECT)
		{
			// Runs every tick whose time has passed, so a late wake still moves the notes by the
			// right number of steps.
			while (elapsedTime >= nextTickTime)
			{
				nextTickTime += tickInterval;
				// Every tenth tick drains one energy point, so a level is also lost by not
				// playing.
				if (++beatCount % 10 == 0 && --energy <= 0)
				{
					endLevel(0);
				}
				else
				{
					// faceTimer holds a tap face for its ticks. Once it runs out, the idle face
					// toggles between 0 and 1 on every second tick, and any tap face returns to 0.
					if (faceTimer > 0)
					{
						faceTimer--;
					}
					else
					{
						faceTimer++;
						if (faceIndex <= 1)
						{
							faceIndex = 1 - faceIndex;
						}
						else
						{
							faceIndex = 0;
						}
					}
					updateSlots(elapsedTime);
					if (nextBeatTime <= elapsedTime)
					{
						scheduleNextBeat();
					}
				}
			}
		}
		repaint();
	}

	/**
	 * Draws value centred at centerX from a strip of 4-pixel digits. Each digit clips a 4 by 7
	 * cell and shifts the strip left by digit * 4. Digits are collected least significant first
	 * and drawn from the back at a 5-pixel pitch, so 123 starts at centerX - 7. Zero or a negative
	 * value draws a single 0.
	 */
	private void drawNumber(int value, int centerX, int centerY)
	{
		int digits[] = new int[20];
		int count = 0;
		while (value > 0)
		{
			digits[count++] = value % 10;
			value /= 10;
		}
		if (count <= 1)
		{
			centerX -= 2;
			backGraphics.setClip(centerX, centerY, 4, 7);
			backGraphics.drawImage(digitImage, centerX - digits[0] * 4, centerY, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			int drawX = centerX - 5 * count / 2;
			while (count > 0)
			{
				--count;
				backGraphics.setClip(drawX, centerY, 4, 7);
				backGraphics.drawImage(digitImage, drawX - digits[count] * 4, centerY, Graphics.TOP | Graphics.LEFT);
				drawX += 5;
			}
		}
		// Restores the full clip so later drawing is not cut to the last digit cell.
		backGraphics.setClip(0, 0, screenWidth, screenHeight);
	}

	private void drawBoard()
	{
		try
		{
			backGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
			for (int index = 0; index < slots.length; index += 3)
			{
				if (slots[index] != EMPTY_SLOT)
				{
					int hitLane = slots[index];
					// Even lanes draw at x 3 and odd lanes at x 90; lanes 0 and 1 share
					// noteImages[0], lanes 2 and 3 noteImages[1].
					int noteX = (hitLane & 1) == 0 ? 3 : 90;
					backGraphics.drawImage(noteImages[hitLane >> 1], noteX, slots[index + 1], Graphics.TOP | Graphics.LEFT);
				}
			}
			if (comboCount >= 2)
			{
				backGraphics.drawImage(bonusImages[0], screenWidth / 2 - 3, screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
				drawNumber(comboCount, 20, screenHeight - 10);
			}
			for (int index = 0; index < laneTimers.length; ++index)
			{
				if (laneTimers[index] > elapsedTime)
				{
					int flashY = index >= 2 ? screenHeight - 12 : 13;
					int flashX = (index & 1) == 0 ? 11 : screenWidth - 26;
					backGraphics.drawImage(bonusImages[1], flashX, flashY, Graphics.BOTTOM | Graphics.LEFT);
				}
			}
			if (flashUntil > elapsedTime)
			{
				int noteX = (flashLane & 1) == 0 ? 3 : 90;
				// The tap flash uses noteImages 2 and 3 by lane pair, drawn at the top for lanes 0
				// and 1 and at y 65 for the others.
				backGraphics.drawImage(noteImages[2 + (flashLane >> 1)], noteX - 2, flashLane < 2 ? 1 : 65, Graphics.TOP | Graphics.LEFT);
			}
			drawNumber(score, screenWidth / 2, 9);
			// The energy bar has one 2-pixel cell per point at a 3-pixel pitch from x 20. Each
			// filled cell adds 0x0d0a and subtracts 0x070000, so 0xff0000 becomes 0xf80d0a, and
			// white cells fill up to MAX_ENERGY. The bar is hidden after a win.
			if (STATE_WON != screenState)
			{
				int drawX = 20;
				int color = 0xff0000;
				int index = 0;
				for (; index < energy; ++index)
				{
					backGraphics.setColor(color);
					backGraphics.fillRect(drawX, 2, 2, 5);
					drawX += 3;
					color += 0x0d0a - 0x070000;
				}

				backGraphics.setColor(0xffffff);
				for (; index < MAX_ENERGY; ++index)
				{
					backGraphics.fillRect(drawX, 2, 2, 5);
					drawX += 3;
				}
			}
			backGraphics.drawImage(frameImages[faceIndex], screenWidth / 2, 74, Graphics.BOTTOM | Graphics.HCENTER);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	static 
	{
		coverImage = null;

		quitRequested = false;
		
		laneTimers = new int[4];
		
		screenState = 0;
		
		// 13 note records of 3 ints each.
		slots = new int[39];

		songNames = new String[3];

		// One best score per song, indexed like songNames.
		bestScores = new int[songNames.length];

		// The row ids are 0 to 2 in order, so each song index finds its own row.
		songTable = (new int[][] {
			{
				0, 234, 4080, 44, 68420, 1, 0, 0,
				7, 1, 16, 2, 23, 3, 24, 3, 32, 0, 40, 1,
				47, 0, 48, 0, 54, 1, 55, 1, 64, 0, 73, 1, 81, 2,
				88, 3, 89, 3, 97, 2, 105, 3, 112, 2, 113, 2, 120, 3, 121, 3,
				130, 0, 138, 2, 146, 1, 154, 3, 162, 0, 170, 2, 178, 1, 186, 3,
				195, 0, 203, 1, 211, 2, 218, 3, 219, 3, 227, 3, 236, 2, 243, 0,
				244, 0, 250, 1, 251, 1, 260, 2, 264, 3, 268, 0, 268, 0
			}, {
				1, 229, 4116, 51, 66440, 4, 0, 0,
            	5, 1, 7, 1, 16, 1, 21, 0, 23, 0, 32, 0,
            	37, 0, 39, 1, 46, 0, 47, 1, 54, 0, 55, 1, 64, 2, 69, 3,
            	71, 3, 80, 3, 86, 2, 88, 2, 96, 2, 102, 2, 104, 3, 111, 2,
            	112, 3, 119, 2, 120, 3, 127, 2, 128, 3, 137, 0, 145, 1, 153, 2,
            	161, 3, 169, 1, 177, 2, 185, 3, 193, 0, 198, 1, 200, 3, 210, 1,
            	215, 0, 217, 2, 225, 2, 231, 3, 233, 1, 240, 3, 241, 1, 248, 2,
            	249, 1, 256, 3, 257, 1, 266, 3, 266, 3
			}, {
				2, 210, 5407, 79, 70950, 5, 0, 0,
            	1, 0, 2, 1, 3, 1, 15, 2, 16, 2, 18, 3, 19, 3, 31, 0,
            	32, 1, 34, 0, 35, 1, 48, 0, 54, 2, 55, 3, 64, 1, 70, 3,
            	71, 2, 80, 0, 86, 0, 87, 3, 96, 1, 102, 1, 103, 2, 112, 0,
            	116, 1, 118, 3, 120, 1, 124, 0, 126, 2, 128, 2, 132, 3, 134, 2,
            	136, 3, 140, 2, 142, 0, 144, 1, 148, 1, 150, 2, 152, 0, 156, 0,
            	158, 3, 160, 3, 164, 3, 166, 0, 168, 2, 172, 2, 174, 1, 175, 0,
            	182, 0, 183, 2, 192, 1, 198, 1, 199, 3, 208, 2, 215, 2, 216, 0,
            	225, 3, 231, 3, 232, 1, 241, 0, 242, 0, 243, 1, 244, 1, 257, 2,
            	258, 2, 260, 3, 261, 3, 273, 0, 274, 1, 276, 0, 277, 1, 289, 2,
            	290, 3, 292, 2, 293, 3, 305, 0, 310, 2, 311, 0, 311, 0
			}
		});
	}

}
