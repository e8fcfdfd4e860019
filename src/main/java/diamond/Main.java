/*
 * Entry point of a MIDlet game that owns the shared services for every screen. startApp gets the
 * Display, then loads the persisted sound flag, vibration flag and unlocked level count from the
 * "DIAMONDS" record store, or writes the defaults there on the first run. It then loads the bitmap
 * font, the settings and level resource files, builds a small background tile, and shows the
 * splash screen. Other screens call back in for texts, font, settings, vibration and level
 * descriptors. Every setter rewrites the saved record at once, and getGameText stays null until
 * setLanguage has run.
 */
package diamond;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.BitmapFont;
import unnamed.ConfigFile;
import unnamed.Level;
import unnamed.SplashCanvas;

public class Main extends MIDlet {

    private Display display;						//текущее
    private boolean sound = true;
    private boolean vibration = true;
    /**
     * Starts at 1 and is saved with the sound and vibration flags; GameScreen raises it when a
     * level is won.
     */
    private int availableLevels = 1;				//количество доступных уровней
    private BitmapFont font;
    
    /**
     * Assigned only in setLanguage, so screens that read texts (GameScreen's constructor does)
     * need a language chosen first.
     */
    private ConfigFile gameText;
    private ConfigFile setting;
    private ConfigFile levels;
    
    /**
     * Square tile that paintBackground repeats over a canvas; built in startApp.
     */
    private Image background;
    
    
    /**
     * A record store with no records means the first run: the default settings are written;
     * otherwise the saved values override the field defaults. A resume after pauseApp keeps the
     * current screen.
     */
    public void startApp() {
        // display is assigned only below, so a non-null value marks that initialisation has
        // already run.
        if (display != null) {
            return;
        }
        try {
            display = Display.getDisplay( this );
                //читаем настройки
            if (ConfigFile.recordCount("DIAMONDS") == 0) {
                // An empty store means nothing was saved yet, so the field defaults (sound on,
                // vibration on, one level) are written and found on later starts.
                saveSettings();
            } else {
                loadSettings();
            }    
            
            try {
                // If any resource here fails, the exception is only printed and the splash is
                // never shown.
                font = new BitmapFont("/en_font.txt");
                setting = ConfigFile.load("/setting.txt");
                levels = ConfigFile.load("/levels.txt");
                // The splash is built before the tile because its width sets the tile size:
                // width/6 square, so a 240-pixel-wide screen gives a 40×40 tile.
                SplashCanvas splash = new SplashCanvas(this);
                //фон для игры
                background = Level.scaleImage(Image.createImage("/back.png"), splash.getWidth()/6, splash.getWidth()/6);
                
                setCurrent(splash);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**задать язык */
    public void setLanguage(String name) {
        // The language file replaces the texts and names its own font file under FONTTXT, which
        // replaces the default font loaded in startApp.
        gameText = ConfigFile.load(name);
        font = new BitmapFont(gameText.getString("FONTTXT"));
    }
    
    //--------------------------------------------- сохранение настроек ----------------------------------------------
    
    private void loadSettings() {
        try {
            // The read order must match saveSettings exactly: two booleans, then one int.
            byte[] rms = ConfigFile.readFirstRecord("DIAMONDS", 1);
            ByteArrayInputStream in = new ByteArrayInputStream(rms);
            DataInputStream dis = new DataInputStream(in);
            sound = dis.readBoolean();
            vibration = dis.readBoolean();
            availableLevels = dis.readInt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void saveSettings() {
        try {
            try {
                // Dropping the whole store before adding keeps it at one record, so loadSettings
                // always reads the latest values; a failed delete, as when no store exists yet, is
                // only printed.
                RecordStore.deleteRecordStore("DIAMONDS");
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
                //сохраняем rms запись
            ByteArrayOutputStream rms = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(rms);
            dos.writeBoolean(sound);
            dos.writeBoolean(vibration);
            dos.writeInt(availableLevels);
            // The bytes are copied out before the streams are closed.
            byte []memoryBuffer = rms.toByteArray();   //переносим в буфер
            dos.close();
            rms.close();
            
            try {
                RecordStore store = RecordStore.openRecordStore("DIAMONDS", true);
                try {
                    store.addRecord(memoryBuffer, 0, memoryBuffer.length);
                } finally {
                    // The store is closed in finally, so a failed addRecord does not leave it
                    // open.
                    store.closeRecordStore();
                }
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    
    //---------------------------------------------- функции MIDlet ----------------------------------------------------
        
    public void pauseApp() {}


    public void destroyApp(boolean unconditional) {
        // Tells the platform the MIDlet has ended; destroy() reaches this same path.
        notifyDestroyed();
    }
    
    
    
    /**перерисовывает фон на канвасе */
    public void paintBackground(Graphics g, int width, int height) {
        // Tiles start at the origin and step by the tile size, so the last row and column may be
        // partly drawn outside the area and clipped by the Graphics.
        for (int x = 0; x < width; x+=background.getWidth()) {
            for (int y = 0; y < height; y+=background.getHeight()) {
                g.drawImage(background, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    
    /** вибрация */
    public void vibrate(int time) {
        // GameScreen passes 30 ms per matched cell, so three cells vibrate for 90 ms.
        if (vibration) {
            display.vibrate(time);
        }
    }
    
    /** показывает canvas */
    public void setCurrent(Displayable disp) {
        display.setCurrent(disp);
    }
    
    /** необходимые операции перед выходом */
    public void destroy() {
        destroyApp(true);
    }
    
    /** получить признак включен ли звук */
    public boolean getSound() {
        return sound;
    }
    
    /** установить признак включен ли звук */
    public void setSound(boolean s) {
        sound = s;
        // Each setter saves at once by rewriting the whole record.
        saveSettings();
    }
    
    /** получить признак включена ли вибрация */
    public boolean getVibrate() {
        return vibration;
    }
    
    /** установить признак включена ли вибрация */
    public void setVibrate(boolean v) {
        vibration = v;
        saveSettings();
    }
    	
	/** получение объекта шрифта. */
	public BitmapFont getFont() {
		return font;
	}
        
        /** получить файл с текстами игры */
        public ConfigFile getGameText(){
            return gameText;
        }
        
        /** вернуть настройки игры */
        public ConfigFile getSetting() {
            return setting;
        }
        
        /** доступно уровней */
        public int getAvailableLevels() {
            return availableLevels;
        }
        
        /** установить количество открытых и доступных уровней */
        public void setAvailableLevel(int value) {
            availableLevels = value;
            saveSettings();
        }
        
        /** получить количество уровней в игре */
        public int getLevelsCount() {
            return levels.getInt("COUNT");
        }
        
        /** вернуть описатель уровня */
        public Level loadLevel(int n) {
            try {
                // A number beyond COUNT yields null, which GameScreen.nextLevel takes as the end
                // of the game.
                if (getLevelsCount() < n) {
                    return null;
                }

                // Keys are built from the number, so level 3 reads "LEVEL3_TIME" and
                // "LEVEL3_SCORE"; any failure here also ends in null.
                int t = levels.getInt("LEVEL" + n + "_TIME");
                int s = levels.getInt("LEVEL" + n + "_SCORE");
                return new Level(t, s, n);
            } catch (Exception ex) {
                System.out.println("ERROR in loadLevel " + ex);
            }    
            return null;
        }

}
