/*
 * Runs the top-level game states, a ten-entry high-score table and a small menu model on top of
 * GameMidlet. The constructor loads texts, scores with the audio settings, both fonts and both
 * music tracks, then shows the title screen. tick swaps screens only when nextState differs from
 * currentState, dropping the old screen and stopping music first. Scores and the three audio flags
 * share a single record in the SCORES RecordStore, which loadScores reads and saveScores writes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class SantaMIDlet extends GameMidlet{

    static BitmapFont fontGold;
    static BitmapFont fontBright;
    int currentState;
    int nextState;
    int lastScore;
    boolean audioSetting;
    boolean soundSetting;
    boolean musicSetting;

    String[] names;
    int[] scores;
    String[] menuLabels;
    int[] menuValues;
    int menuCount;
    int menuSelection;

    public SantaMIDlet(){
        names=new String[10];
        scores=new int[10];
        menuLabels=new String[10];
        menuValues=new int[10];

        int[] newKeyMap = new int[]{-6, 5, -7, 6, 1, 0, 6, 1, 2, 2, 5, 3, 8, 4};
        setKeyMap(newKeyMap);

        ResourceLoader.loadStrings("/texts.txt", null);
        loadScores();
        // The settings must be loaded before being copied out: musicSetting goes to musicOn,
        // soundSetting to soundOn, and audioSetting to SoundPlayer.soundEnabled.
        GameOptions.musicOn=musicSetting;
        GameOptions.soundOn=soundSetting;
        SoundPlayer.soundEnabled=audioSetting;
        fontGold=new BitmapFont("/gfx/fontgold");
        fontBright=new BitmapFont("/gfx/fontbright");
        // Ids 0 and 1 register the menu and game tracks; tick later plays id 1 through getById,
        // which finds this cached player.
        SoundPlayer.getByName("/sfx/menu.mid", 0);
        SoundPlayer.getByName("/sfx/game.mid", 1);
        screen = new TitleScreen(-1);
    }

    void tick(){
    	// State 0 shows the title. State 1 starts a game and plays the music with a loop count of
    	// 99. State 2 shows title mode 4 when lastScore earns a place in the table, otherwise mode
    	// 0. State 3 saves and sets finished. Any other value leaves screen null.
    	if(this.currentState != this.nextState){		
            this.screen = null;		
            SoundPlayer.stopCurrent();		
            // screen is cleared before System.gc so the old screen can be collected before the new
            // one is built.
            System.gc();		
            this.currentState = this.nextState;
            switch(this.nextState){
            case 0:		
                    this.screen = new TitleScreen(0);		
            break;		
            case 2:		
                if(qualifiesForScore(this.lastScore))
                    screen = new TitleScreen(4);		
                else
            this.screen = new TitleScreen(0);		
            break;		
            case 1:		
                this.screen = new SantaGame();
                SoundPlayer.getById(1).play(99);		
            break;		
            case 3:		
                this.saveScores();		
                this.finished = true;		
            break;
            }
        }
    }

    /**
     * The defaults are "Unknown" with scores 100 down to 91, so the table starts sorted from high
     * to low.
     */
    void resetScores(){
        for(int i=0; i < 10; ++i){
            names[i] = "Unknown";
            scores[i] = 100-i;
        }
    }

    String scoresText(){
        String out = "";
        for(int i=0; i < 10; ++i)
            out = out + scores[i] + " " + names[i] + "\n";

        return out;
    }

    /**
     * A score equal to the lowest entry qualifies, because the test is <=.
     */
    boolean qualifiesForScore(int score){
        return scores[9] <= score;
    }

    /**
     * Shifts entries down from slot 9 while the one above is strictly lower, so a new score lands
     * below any equal scores. Example: a table ending 95, 93, 91 with a new 93 puts it after the
     * existing 93, and 91 drops out. Saves at once and returns true; otherwise returns false.
     */
    boolean addScore(int newScore, String name){
        if(scores[9] <= newScore){
            int i;
            for(i = 9; i > 0 && scores[i - 1] < newScore; i--){
                scores[i] = scores[i - 1];
                names[i] = names[i - 1];
            }
            scores[i] = newScore;
            names[i] = name;
            saveScores();
            return true;
        }
        else
            return false;
    }

    /**
     * Any failure, including a missing or short record 1, resets the whole table to its defaults
     * and all three settings to true.
     */
    void loadScores(){

        RecordStore store = null;
        try{
            store = RecordStore.openRecordStore("SCORES", true);
            ByteArrayInputStream bIn = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream dIn = new DataInputStream(bIn);
            for(int i=0; i < 10; ++i){
                scores[i] = dIn.readInt();
                names[i] = dIn.readUTF();
            }
            musicSetting=dIn.readBoolean();
            soundSetting=dIn.readBoolean();
            audioSetting=dIn.readBoolean();
        }catch(Exception e){
            resetScores();
            musicSetting=true;
            soundSetting=true;
            audioSetting=true;
        }

        if(store != null)
            try{
                store.closeRecordStore();
            }catch(Exception e){
            }
    }

    /**
     * Writes ten int and UTF pairs and then the three booleans, in the order loadScores reads
     * them. Record 1 is replaced when the store has any record, otherwise a record is added;
     * errors are ignored.
     */
    void saveScores(){
        RecordStore store = null;

        try{
            ByteArrayOutputStream bOut = new ByteArrayOutputStream(256);
            DataOutputStream dOut = new DataOutputStream(bOut);
            for(int i = 0; i < 10; ++i){
                dOut.writeInt(scores[i]);
                dOut.writeUTF(names[i]);
            }
            dOut.writeBoolean(musicSetting);
            dOut.writeBoolean(soundSetting);
            dOut.writeBoolean(audioSetting);

            store = RecordStore.openRecordStore("SCORES", true);
            byte[] record = bOut.toByteArray();
            if(store.getNumRecords() > 0)
                store.setRecord(1, record, 0, record.length);
            else
                store.addRecord(record, 0, record.length);

        }catch(Exception e){
        }

        try{
            store.closeRecordStore();
        }catch(Exception e){
        }
    }

    int getSelectedValue(){
        return menuValues[menuSelection];
    }

    void clearMenu(){
        menuCount = 0;
        menuSelection = 0;
    }

    /**
     * At most ten items fit between clearMenu calls, which is the size of the parallel label and
     * value arrays.
     */
    void addMenuItem(int stringId, int value){
        menuLabels[menuCount] = ResourceLoader.getString(stringId);
        menuValues[menuCount] = value;
        menuCount++;
    }

    /**
     * Relabels every item carrying that value, not only the first one.
     */
    void setMenuLabel(int menuValue, int stringId){
        for(int i = 0; i < menuCount; ++i)
            if(menuValues[i] == menuValue)
                menuLabels[i] = ResourceLoader.getString(stringId);
    }

    void moveSelection(int delta){
        menuSelection += delta;
        // the selection stops at the first and last item
        if(menuSelection < 0){
            menuSelection = 0;
        } else if(menuSelection >= menuCount){
            menuSelection = menuCount - 1;
        }
    }

    /**
     * Shows three rows, 20 pixels apart, around the selection and centred on x, with the selected
     * label in the gold font. Example: with 5 items, selection 4 starts the window at item 2 so
     * the last three show; selection 0 starts it at item 0.
     */
    void paintMenu(Graphics g, int x, int y){
        int item = menuSelection - 1;
        if(menuSelection == menuCount - 1)
            item = menuCount - 3;
        if(item < 0)
            item = 0;
        for(int i = 0; i < 3; ++i)
            if(item < menuCount){
                if(item == menuSelection)
                    fontGold.drawString(g, menuLabels[item], x - fontGold.measureText(menuLabels[item], 0, -1) / 2, y);
                else
                    fontBright.drawString(g, menuLabels[item], x - fontBright.measureText(menuLabels[item], 0, -1) / 2, y);
                y += 20;
                item++;
            }

    }
}
