/*
 * Tests share one headless launch and the game's static state, with no fixed method order. So each
 * test that leaves the main menu ends by waiting for the List to return, and any static value a
 * test sets is put back. Screens are driven through Host's menu, shown and command helpers.
 */
package app.game;

import com.pellevel.sprite.FightCanvas;
import com.pellevel.sprite.FrameSprite;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import org.microemu.MIDletBridge;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Launch, the main menu's forms and the song screen in one launch, on a device that gives no locale. */
public class MenuTest
{
	@BeforeClass
	public static void launch() throws Exception
	{
		// With no seed, the game creates the store itself, and launch returns once the main List
		// is current.
		Host.launch(null, null);
	}

	@Test
	public void launchShowsIntroLoadingAndMenuAndCreatesTheStore() throws Exception
	{
		// Host.seen holds each new screen class in order until the List shows, so its first two
		// entries are the screens shown before the menu.
		assertEquals(FightCanvas.class, Host.seen.elementAt(0));
		assertEquals(GameCanvas.class, Host.seen.elementAt(1));
		List menu = Host.shown(List.class);
		assertEquals("Kung Fu Aerobics", menu.getTitle());
		assertEquals("Jugar", menu.getString(0));
		assertEquals("Salir", menu.getString(4));
		// A fresh store holds one record of twelve zero bytes, which is three four-byte scores of
		// 0.
		assertArrayEquals(new byte[12], Host.record());
		// the last group of images loaded, so every load before it passed
		assertNotNull(GameCanvas.frameImages[5]);
	}

	@Test
	public void anIntroMadeAfterAReleasedOneRunsAgain()
	{
		new FightCanvas(1).release();
		FightCanvas intro = new FightCanvas(0);
		Image screen = Image.createImage(intro.getWidth(), 80);
		int[] pixel = new int[1];
		intro.paint(screen.getGraphics());
		// Reads the pixel in the middle column, row 41, from the first paint.
		screen.getRGB(pixel, 0, 1, intro.getWidth() / 2, 41, 1, 1);
		assertEquals(0xffffffff, pixel[0]);
		// past tick 10 the beat image shows; a flash would show in 4 ticks out of 8
		Host.sleep(1200);
		for (int i = 0; i < 8; i++)
		{
			intro.paint(screen.getGraphics());
			Host.sleep(100);
		}
		intro.release();
		screen.getRGB(pixel, 0, 1, intro.getWidth() / 2, 41, 1, 1);
		// Release does not touch the image already drawn, so this reads the last of the eight
		// paints.
		assertEquals(0xffe69600, pixel[0]);
	}

	@Test
	public void resumingDuringAGameKeepsItRunning()
	{
		Host.menu(0);
		GameCanvas game = Host.shown(GameCanvas.class);
		// The 500 ms pause gives a second startApp time to replace the screen if it were going to.
		KfaMIDlet.instance.startApp();
		Host.sleep(500);
		assertSame(KfaMIDlet.instance, MIDletBridge.getCurrentMIDlet());
		assertSame(game, Host.current());
		game.keyPressed(-1);
		Host.shown(List.class);
	}

	@Test
	public void highScoresShowEachSongsBestAndReturn()
	{
		// Song 2's best is set before the form is built and is reset at the end, since later tests
		// share it.
		GameCanvas.bestScores[2] = 4321;
		Host.menu(1);
		Form form = Host.shown(Form.class);
		assertEquals("Punt. máxima", form.getTitle());
		assertEquals("0", ((StringItem) form.get(0)).getText());
		assertEquals("4321", ((StringItem) form.get(2)).getText());
		Host.command();
		Host.shown(List.class);
		GameCanvas.bestScores[2] = 0;
	}

	@Test
	public void helpAndAboutShowTheirTextsAndReturn()
	{
		Host.menu(2);
		assertTrue(((StringItem) Host.shown(Form.class).get(0)).getText().startsWith("Cómo jugar: Cuando"));
		Host.command();
		Host.shown(List.class);
		Host.menu(3);
		assertTrue(((StringItem) Host.shown(Form.class).get(0)).getText().startsWith("Acme Games Ver:1.1"));
		Host.command();
		Host.shown(List.class);
	}

	@Test
	public void songScreenCyclesSongsAndRowsAndGoesBack()
	{
		Host.menu(0);
		GameCanvas game = Host.shown(GameCanvas.class);
		assertEquals(GameCanvas.STATE_LEVEL_SELECT, GameCanvas.screenState);
		assertEquals(0, GameCanvas.selectedSong);
		// The expected values fit '6' and -62 stepping forward and '4' and -61 stepping back,
		// wrapping over three songs: 0, then '6' gives 1, -62 gives 2, '6' gives 0, '4' gives 2
		// and -61 gives 1.
		game.keyPressed('6');
		assertEquals(1, GameCanvas.selectedSong);
		assertEquals(1, GameCanvas.songRow);
		assertTrue(GameCanvas.laneTimers[1] > GameCanvas.elapsedTime);
		game.keyPressed(-62);
		game.keyPressed('6');
		assertEquals(0, GameCanvas.selectedSong);
		game.keyPressed('4');
		assertEquals(2, GameCanvas.selectedSong);
		assertTrue(GameCanvas.laneTimers[0] > GameCanvas.elapsedTime);
		game.keyPressed(-61);
		assertEquals(1, GameCanvas.selectedSong);
		// one row per song: the row keys stay on it
		game.keyPressed('2');
		game.keyPressed(-60);
		assertEquals(1, GameCanvas.songRow);
		game.keyPressed(-1);
		Host.shown(List.class);
	}

	@Test
	public void frameSpritePlaysPhaseOneOnceThenRepeatsPhaseTwo()
	{
		// The sprite starts at (10,20). Phase one moves x by 5 twice with no y move, giving clips
		// at x 15 and 20. Phase two then repeats (+1,+2) and (-1,-2), giving clips at (21,22) and
		// (20,20).
		FrameSprite sprite = new FrameSprite(Image.createImage(8, 8), 10, 20);
		sprite.setDeltas(new int[] {5, 5}, null, new int[] {1, -1}, new int[] {2, -2});
		sprite.setAnchorAndClip(0, 0, 4, 4);
		Graphics g = Image.createImage(101, 80).getGraphics();
		int[] xs = {15, 20, 21, 20, 21, 20};
		int[] ys = {20, 20, 22, 20, 22, 20};
		for (int i = 0; i < xs.length; i++)
		{
			sprite.draw(g);
			assertEquals(xs[i], g.getClipX());
			assertEquals(ys[i], g.getClipY());
		}
	}
}
