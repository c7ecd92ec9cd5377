package app.game;

import javax.microedition.lcdui.List;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Exactly "zh" takes the second row of texts. */
public class ZhLocaleTest
{
	@Test
	public void exactlyZhShowsRowOne() throws Exception
	{
		Host.launch("zh", null);
		assertEquals("开始", Host.shown(List.class).getString(0));
		assertEquals("热身曲", GameCanvas.songNames[0]);
	}
}
