package app.game;

import com.pellevel.sprite.FightCanvas;
import com.pellevel.sprite.FrameSprite;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** J1 to J5 in one launch, with an English locale. */
public class MenuTest
{
	@BeforeClass
	public static void launch() throws Exception
	{
		Host.launch("en-US", null);
	}

	@Test
	public void launchShowsIntroLoadingAndMenuAndCreatesTheStore() throws Exception
	{
		assertEquals(FightCanvas.class, Host.seen.elementAt(0));
		assertEquals(GameCanvas.class, Host.seen.elementAt(1));
		List menu = Host.shown(List.class);
		assertEquals("Kung Fu Aerobics", menu.getTitle());
		assertEquals("Jugar", menu.getString(0));
		assertEquals("Salir", menu.getString(4));
		assertArrayEquals(new byte[12], Host.record());
		// the last group of images loaded, so every load before it passed
		assertNotNull(GameCanvas.frameImages[5]);
	}

	@Test
	public void highScoresShowEachSongsBestAndReturn()
	{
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
