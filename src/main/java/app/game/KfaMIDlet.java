/*
 * Entry point of the game: startApp picks a localized string row from the device locale, builds
 * the menu and the help, about and score forms, and starts a thread on this object. run serves two
 * roles, chosen by GameCanvas.screenState. While it is 0, run plays the intro, loads the best
 * scores, shows the game canvas and loads its resources; otherwise it saves the scores, closes the
 * record store and ends the app. quitGame starts that second pass from any thread, and
 * commandAction routes menu and form commands to screens.
 */
package app.game;

import com.pellevel.sprite.FightCanvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class KfaMIDlet
    extends MIDlet
    implements Runnable, CommandListener {
    /**
     * Set by the constructor so that static callers such as quitGame can start a thread on the
     * running MIDlet.
     */
    public static KfaMIDlet instance;
    // strings
    public static final int PLAY   = 0;
    private static final int HIGH_SCORE = 1;
    private static final int HELP = 2;
    private static final int ABOUT = 3;
    private static final int EXIT    = 4;
    private static final int RESTART   = 5;
    private static final int BACK   = 6;
    private static final int PAUSE   = 7;
    private static final int TITLE   = 8;
    private static final int DESCRIPTION   = 9;
    private static final int INFO   = 10;
    public static final int NEW_RECORD   = 11;
    public static final int WIN   = 12;
    public static final int GAME_OVER   = 13;
    public static final int WARM_UP = 14;
    public static final int PRACTICE = 15;
    public static final int KUNG_FU = 16;
    public static final int LOADING = 17;
    // strings - localizable
    public static String[] strings;
    /**
     * Row 0 is Spanish, row 1 simplified Chinese and row 2 traditional Chinese, all in the order
     * of the index constants above.
     */
    private static final String[][] localizedStrings =
    {
      {
	"Jugar", 													// 0
	"Punt. máxima", 											// 1 
	"Cómo jugar", 												// 2
	"Acerca...", 												// 3
	"Salir",  													// 4
	"Reiniciar", 												// 5
	"Volver",													// 6 
	"Pausa", 													// 7
	"Kung Fu Aerobics", 										// 8
	"Cómo jugar: Cuando empieza la música, unas bolas de distintos colores comienzan a salir desde el centro de los lados izquierdo y derecho, moviéndose hacia las esquinas superiores o inferiores donde hay cuatro círculos. Tan pronto como la bola esté dentro del círculo debes pulsar la tecla correspondiente, para dar una patada o puñetazo. Controles: Arriba - Izquierda -- Tecla 1; Arriba - Derecha -- Tecla 3; Abajo - Izquierda -- Tecla 4; Abajo - Derecha -- Tecla 6. ", 	// 9
	"Acme Games Ver:1.1 Lan.:Español Info.:www.vendor.example", // 10
	"Nuevo récord", 											// 11
	"Tú ganas", 												// 12
	"Juego acabado", 											// 13
	"Calentar", 												// 14
	"Practicar", 												// 15
	"Kung fu", 													// 16
	"Cargando "													// 17
      },
	  {
	  "开始",													// 0
	  "最高分",													// 1
	  "帮助",													// 2
	  "关于",													// 3
	  "退出",													// 4
	  "重新开始",												// 5
	  "返回",													// 6
	  "暂停",													// 7
	  "Kung Fu Aerobics",										// 8
	  "乐曲开始后，会有不同颜色的小球从屏幕两侧中间的位置出现并向屏幕四个角上的方向移动。当它们移动到位于四个角上的标志的范围之内时，按相应按键，即可完成一个节拍的输入。屏幕角上的四个标志分别对应数字键1，3，4，6。",														// 9
	  "Acme Games  版本：1.1 语言：中文 详情：www.vendor.example", // 10
	  "新纪录",													// 11
	  "过关",													// 12
	  "失败",													// 13
	  "热身曲",													// 14
	  "练习曲",													// 15
	  "功夫曲",													// 16
	  "载入中..."												// 17
	  },
	  {
	  "開始",													// 0
	  "最高分",													// 1
	  "幫助",													// 2
	  "關于",													// 3
	  "退出",													// 4
	  "重新開始",												// 5
	  "返回",													// 6
	  "暫停",													// 7
	  "Kung Fu Aerobics",										// 8
	  "樂曲開始后，會有不同顏色的小球從屏幕兩側中間的位置出現并向屏幕四個角上的方向移動。當它們移動到位于四個角上的標志的范圍之內時，按相應按鍵，即可完成一個節拍的輸入。屏幕角上的四個標志分別對應數字鍵1，3，4，6。",														// 9
	  "Acme Games  版本：1.1 語言：中文 詳情：www.vendor.example", // 10
	  "新記錄",												    // 11	
	  "過關",													// 12
	  "失敗",													// 13
	  "熱身曲",												    // 14
	  "練習曲",												    // 15
	  "功夫曲",													// 16
	  "載入中..."												// 17
	  }
    };

    // game scene
    private static GameCanvas gameCanvas = new GameCanvas();

    private static Display display;
    // menus
    private static List mainMenu;
    private static Form helpForm;
    private static Form aboutForm;
    private static Form scoreForm;
    /**
     * One label per song, filled from GameCanvas.bestScores each time the score form is opened.
     */
    private static StringItem[] scoreItems = new StringItem[3]; 
    // records
    private static RecordStore recordStore;

    public KfaMIDlet() {
        instance = this;
    }

    public void startApp() {
        // startApp runs again when the app resumes from a pause: everything here is set up once.
        if (display != null)
            return;
        display = Display.getDisplay(this);
        String locale = System.getProperty("microedition.locale");
        // Exactly "zh" picks row 1, any other zh-prefixed locale picks row 2, and anything else,
        // no locale included, picks row 0.
        if (locale != null && locale.startsWith("zh")) 
        {
        		if (locale.equals("zh")) 
        			strings = localizedStrings[1];
        		else
        			strings = localizedStrings[2];
        }
        else
        {
        	strings = localizedStrings[0];
        }
            
        for (int i = 0; i < GameCanvas.songNames.length; ++i)
        {
           // The localized song titles start at WARM_UP, so song i takes entry 14 + i.
           GameCanvas.songNames[i] = strings[WARM_UP + i];
        }
	      
        String[] mainMenuStrings =
            {strings[PLAY],
	     strings[HIGH_SCORE],
	     strings[HELP],
	     strings[ABOUT],
	     strings[EXIT]};
        // The item order matches PLAY through EXIT, so commandAction can switch on the selected
        // index directly.
        mainMenu = new List(strings[TITLE], javax.microedition.lcdui.Choice.IMPLICIT,
		    mainMenuStrings, null);
        mainMenu.setCommandListener(this);
        helpForm = new Form(strings[HELP]);
        helpForm.append(strings[DESCRIPTION]);
        helpForm.setCommandListener(this);
        aboutForm = new Form(strings[ABOUT]);
        aboutForm.append(strings[INFO]);
        aboutForm.setCommandListener(this);
        scoreForm = new Form(strings[HIGH_SCORE]);
        for(int i = 0; i < scoreItems.length; i++)
        {
        	// The song title is the label; the score text stays empty until the high score entry
        	// is chosen.
        	scoreItems[i] = new StringItem("\t\t\t" + strings[WARM_UP + i] + "\t\t\t\n",""); 
        	scoreForm.append(scoreItems[i]);
        }
        scoreForm.setCommandListener(this);
        // One Back command serves all three forms.
        Command cmd = new Command(strings[BACK], javax.microedition.lcdui.Command.BACK, 3);
        helpForm.addCommand(cmd);
        aboutForm.addCommand(cmd);
        scoreForm.addCommand(cmd);
        // Started last: the intro thread needs display and strings.
        (new Thread(this)).start();
    }
	
    public void pauseApp() {
    }
	
    public void destroyApp(boolean unconditional) {
    }
	
    public static void showMainMenu() {
        display.setCurrent(mainMenu);
    }
	
    /**
     * Raises the game canvas's quit flag, then runs the quit path of run on a new thread, so the
     * caller does not wait on record store I/O; run takes that path only once
     * GameCanvas.screenState is no longer 0.
     */
    public static void quitGame() {
        gameCanvas.quitRequested = true;
        (new Thread(instance)).start();
    }

    /**
     * Errors on close are ignored, and the field is cleared so that a second call does nothing.
     */
    private void closeRecordStore() {
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            }
            catch (javax.microedition.rms.RecordStoreException rse) {
            }
            recordStore = null;
        }
    }

    /**
     * Reads record 1 as three 4-byte scores, walking backward from the end, and the first byte
     * read for each score ends up as its highest, mirroring saveRecords. For a 12-byte record,
     * bytes 11, 10, 9 and 8 form bestScores[2], with byte 8 as the lowest. If the store does not
     * exist, it is created and seeded from the current bestScores, and false is returned; false is
     * also returned on any other store error.
     */
    private boolean loadRecords() {
        try {
            recordStore = javax.microedition.rms.RecordStore.openRecordStore("Kung Fu Aerobics", false);
	    byte[] r = recordStore.getRecord(1);
	    int j = r.length;
	    for (int i = 3; i > 0; --i) {
	      		int value = 0;
		      	for (int n = 4; n > 0; --n) {
		            value = value << 8 | r[--j] & 0xFF;
		        }

		        GameCanvas.bestScores[i - 1] = value;
		    }
		    return true;
	    }
	    catch (javax.microedition.rms.RecordStoreNotFoundException rsnfe) {
	        closeRecordStore();
	        try {
	    		recordStore = javax.microedition.rms.RecordStore.openRecordStore("Kung Fu Aerobics", true);
	    		// In a freshly created store the added record gets ID 1, which later
	    		// saveRecords(1) calls overwrite.
	    		saveRecords(0);
	        }
	        catch (javax.microedition.rms.RecordStoreException rse) {
	        }
	    }
	    catch (javax.microedition.rms.RecordStoreException rse) {
	    }
        return false;
	}

    /**
     * Packs each of the three scores low byte first into 4 bytes: 300, which is 0x12C, becomes 2C
     * 01 00 00. An rid of 0 adds a new record and any other value overwrites record 1; store
     * errors are ignored.
     */
    private void saveRecords(int rid) {
        try {
            byte[] r = new byte[12];
            for (int i = 0; i < 3; ++i) {
                int q = GameCanvas.bestScores[i];
                for (int j = 0; j < 4; ++j) {
                    r[i * 4 + j] = (byte) q;
                    q >>= 8;
                }
            }
            if (rid == 0) {
                recordStore.addRecord(r, 0, r.length);
            }
            else {
                recordStore.setRecord(1, r, 0, r.length);
            }
        }
        catch (javax.microedition.rms.RecordStoreException rse) {
        }
    }

    /**
     * Shows the intro canvas for 3.3 seconds; release then blocks until the canvas thread has
     * stopped and drops its images before the game screen takes over.
     */
    public void playIntro() throws InterruptedException
    {
       FightCanvas fc =
          new FightCanvas(0);
       display.setCurrent(fc);
       Thread.sleep(3300);
       fc.release();
    }


    public void run() 
    {
    	//Intro thread
        if (GameCanvas.screenState == 0)
        {
        	//Starting splash screen
            try 
            {
                // An exception from the intro or from loading skips the rest of this block, but
                // loadResources below still runs.
                playIntro();
                loadRecords();
                display.setCurrent(gameCanvas);
                //Wait on the game screen
                Thread.sleep(1500);
            } 
            catch (Exception e) 
            {
            }
            //Start the game engine
            gameCanvas.loadResources();
        }
        else // quitting
        {
            // Overwrites record 1, which loadRecords either read or created at startup.
            saveRecords(1);
            closeRecordStore();
            notifyDestroyed();
        }
    }

    /**
     * Respond to menu and form commands.
     */
    public void commandAction(Command cmd, Displayable d) 
    {
       // An IMPLICIT list fires its select command here when an item is chosen, so the selected
       // index is the user's choice.
       if (d == mainMenu) 
       {
           switch (mainMenu.getSelectedIndex()) 
           {
                case KfaMIDlet.PLAY:
				    GameCanvas.screenState = GameCanvas.STATE_LEVEL_SELECT;
				    gameCanvas.startTimers();
				    display.setCurrent(gameCanvas);
    				break;
                case KfaMIDlet.HIGH_SCORE:
	 			    for (int n = 0; n < scoreItems.length; ++n)
	            	{
	               		// Refreshed on every visit, so scores changed since the last visit are
	               		// shown.
	               		scoreItems[n].setText(Integer.toString(GameCanvas.bestScores[n]));
	               	}
	           	    display.setCurrent(scoreForm);
    				break;
                case KfaMIDlet.HELP:
               	    display.setCurrent(helpForm);
               	    break;
                case KfaMIDlet.ABOUT:
               	    display.setCurrent(aboutForm);
               	    break;
                // The credits thread ends by calling quitGame, which saves and ends the
                // app.
                case KfaMIDlet.EXIT:
                   	//exit with credits
                    display.setCurrent(new CreditsCanvas());
               	    break;
           }
       }
       else if ((d == helpForm) || (d == aboutForm) || (d == scoreForm)) 
       {
           // Any command from these forms, not only Back, comes back here.
           showMainMenu();
       }
    }
}
