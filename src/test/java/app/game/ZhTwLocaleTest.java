package app.game;

import javax.microedition.lcdui.List;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Any other "zh..." locale takes the third row of texts. */
public class ZhTwLocaleTest
{
	@Test
	public void otherZhShowsRowTwo() throws Exception
	{
		Host.launch("zh-TW", null);
		assertEquals("開始", Host.shown(List.class).getString(0));
		assertEquals("熱身曲", GameCanvas.songNames[0]);
	}
}
