package app.game;

import com.pellevel.screen.SwitchScreen;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import org.microemu.MIDletBridge;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** Play, kept scores and exit in one launch, in order: saved scores read back, play, a new record saved on exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
	static final int[] SLOTS = GameCanvas.slots;
	static final int[] KEYS = {'1', '3', '4', '6'};

	@BeforeClass
	public static void launch() throws Exception
	{
		// 5, 300 and 98303, four bytes each, low byte first
		Host.launch("en", new byte[] {5, 0, 0, 0, 44, 1, 0, 0, -1, 127, 1, 0});
	}

	/** Picks the song on the song screen, starts it and waits until the transition has started the clock. */
	static GameCanvas startSong(int song)
	{
		Host.menu(0);
		GameCanvas game = Host.shown(GameCanvas.class);
		while (GameCanvas.selectedSong != song)
			game.keyPressed('6');
		game.keyPressed('5');
		Host.shown(SwitchScreen.class);
		Host.shown(GameCanvas.class);
		Host.waitFor(() -> !GameCanvas.paused, 5000);
		assertTrue(GameCanvas.musicPlayer.loaded);
		assertEquals(1, GameCanvas.musicPlayer.playState);
		return game;
	}

	static void note(int slot, int lane, int steps)
	{
		SLOTS[slot] = lane;
		SLOTS[slot + 1] = 36;
		SLOTS[slot + 2] = steps;
	}

	@Test
	public void t0MusicThatFailedToLoadIsNotPlayed()
	{
		MusicPlayer music = new MusicPlayer();
		music.load("a9.mid");
		music.play();
		assertEquals(0, music.playState);
	}

	@Test
	public void t1SavedScoresAreReadAtLaunch()
	{
		assertArrayEquals(new int[] {5, 300, 98303}, GameCanvas.bestScores);
		Host.menu(1);
		assertEquals("98303", ((StringItem) Host.shown(Form.class).get(2)).getText());
		Host.command();
	}

	@Test
	public void t2TapWindowsScoreAndBackKeyStopsTheMusic()
	{
		GameCanvas game = startSong(1);
		// stop the clock, then lay out the notes by hand
		GameCanvas.inputLocked = true;
		Host.sleep(300);
		for (int i = 0; i < SLOTS.length; i += 3)
			SLOTS[i] = GameCanvas.EMPTY_SLOT;
		GameCanvas.energy = 10;
		GameCanvas.score = 0;
		GameCanvas.comboCount = 0;
		GameCanvas.pendingCombo = 3;
		// hit, 0-1 steps left, on the nearer of two notes: pending near misses score (2 + 3)^2
		note(0, 0, 8);
		note(3, 0, 1);
		game.keyPressed('1');
		assertEquals(GameCanvas.EMPTY_SLOT, SLOTS[3]);
		assertEquals(0, SLOTS[0]);
		assertEquals(25, GameCanvas.score);
		assertEquals(1, GameCanvas.comboCount);
		assertEquals(13, GameCanvas.energy);
		// near miss, 2-5 steps: the combo of 1 scores (5 + 1) * 1 and a near miss is pending
		note(3, 1, 4);
		game.keyPressed('3');
		assertEquals(31, GameCanvas.score);
		assertEquals(0, GameCanvas.comboCount);
		assertEquals(1, GameCanvas.pendingCombo);
		assertEquals(14, GameCanvas.energy);
		// early, 6-10 steps: the pending near miss scores (2 + 1)^2 and the tap costs 2 energy
		note(3, 2, 8);
		game.keyPressed('7');
		assertEquals(GameCanvas.EMPTY_SLOT, SLOTS[3]);
		assertEquals(40, GameCanvas.score);
		assertEquals(12, GameCanvas.energy);
		// 11 steps is out of reach
		note(3, 3, 11);
		game.keyPressed('9');
		assertEquals(3, SLOTS[3]);
		assertEquals(40, GameCanvas.score);
		assertEquals(12, GameCanvas.energy);
		game.keyPressed(-1);
		Host.shown(List.class);
		assertEquals(0, GameCanvas.musicPlayer.playState);
	}

	@Test
	public void t3NoEnergyLeftEndsInGameOver()
	{
		GameCanvas game = startSong(2);
		GameCanvas.energy = 1;
		Host.waitFor(() -> GameCanvas.screenState == GameCanvas.STATE_GAME_OVER, 10000);
		assertEquals(0, GameCanvas.musicPlayer.playState);
		assertArrayEquals(new int[] {5, 300, 98303}, GameCanvas.bestScores);
		game.keyPressed('5');
		Host.shown(List.class);
	}

	@Test
	public void t4WholeSongPlayedWinsWithANewRecord()
	{
		GameCanvas game = startSong(0);
		int ticks = -1;
		long end = System.currentTimeMillis() + 80000;
		while (GameCanvas.screenState == GameCanvas.STATE_PLAYING)
		{
			assertTrue("song did not end", System.currentTimeMillis() < end);
			if (GameCanvas.beatCount != ticks)
			{
				// tap each note that is 0-1 steps from its corner, just after a tick
				ticks = GameCanvas.beatCount;
				Host.sleep(20);
				for (int i = 0; i < SLOTS.length; i += 3)
				{
					if (SLOTS[i] != GameCanvas.EMPTY_SLOT && SLOTS[i + 2] <= 1)
						game.keyPressed(KEYS[SLOTS[i]]);
				}
			}
			Host.sleep(2);
		}
		assertEquals(GameCanvas.STATE_WON, GameCanvas.screenState);
		assertEquals(1, GameCanvas.faceIndex);
		assertTrue(GameCanvas.score > 5);
		Host.waitFor(() -> GameCanvas.bestScores[0] == GameCanvas.score, 2000);
		game.keyPressed('5');
		Host.shown(List.class);
	}

	@Test
	public void t5ExitScrollsCreditsAndSavesTheScores() throws Exception
	{
		int s = GameCanvas.bestScores[0];
		Host.menu(4);
		CreditsCanvas credits = Host.shown(CreditsCanvas.class);
		Host.waitFor(() -> CreditsCanvas.textY < 50, 2000);
		credits.keyPressed('0');
		byte[] saved = {(byte) s, (byte) (s >> 8), (byte) (s >> 16), (byte) (s >> 24), 44, 1, 0, 0, -1, 127, 1, 0};
		Host.waitFor(() -> MIDletBridge.getCurrentMIDlet() != KfaMIDlet.instance, 5000);
		assertArrayEquals(saved, Host.record());
	}
}
