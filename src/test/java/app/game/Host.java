package app.game;

import java.util.Vector;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** Starts the MIDlet once in MicroEmulator's headless host and drives it as the host does. */
class Host
{
	static final String STORE = "Kung Fu Aerobics";
	/** Classes of the screens shown since launch, in order. */
	static final Vector<Class<?>> seen = new Vector<>();

	/** Launches the game with a locale or none; seed, when given, is put in the store before the game reads it. */
	static void launch(String locale, byte[] seed) throws Exception
	{
		if (locale != null)
			System.setProperty("microedition.locale", locale);
		Thread host = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "app.game.KfaMIDlet"}));
		host.setDaemon(true);
		host.start();
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof KfaMIDlet, 20000);
		// startApp has made the Display once it has set the strings
		waitFor(() -> KfaMIDlet.strings != null, 20000);
		if (seed != null)
		{
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			store.addRecord(seed, 0, seed.length);
			store.closeRecordStore();
		}
		Thread watcher = new Thread(() -> {
			Displayable d = null;
			while (!(d instanceof List))
			{
				d = current();
				if (d != null && (seen.isEmpty() || seen.lastElement() != d.getClass()))
					seen.addElement(d.getClass());
				sleep(10);
			}
		});
		watcher.setDaemon(true);
		watcher.start();
		waitFor(() -> current() instanceof List, 20000);
	}

	static Displayable current()
	{
		return Display.getDisplay(KfaMIDlet.instance).getCurrent();
	}

	/** Waits until a screen of this class is shown, and returns it. */
	static <T> T shown(Class<T> type)
	{
		waitFor(() -> type.isInstance(current()), 5000);
		return type.cast(current());
	}

	/** Picks item n of the main menu. */
	static void menu(int n)
	{
		List list = shown(List.class);
		list.setSelectedIndex(n, true);
		KfaMIDlet.instance.commandAction(List.SELECT_COMMAND, list);
	}

	/** Fires the form's command, as its soft button does. */
	static void command()
	{
		KfaMIDlet.instance.commandAction(new Command("Exit", Command.EXIT, 3), current());
	}

	static byte[] record() throws Exception
	{
		RecordStore store = RecordStore.openRecordStore(STORE, false);
		byte[] r = store.getRecord(1);
		store.closeRecordStore();
		return r;
	}

	static void waitFor(BooleanSupplier condition, long ms)
	{
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out " + seen, System.currentTimeMillis() < end);
			sleep(10);
		}
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}
}
