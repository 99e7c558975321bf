/*
 * Caches one JSR-135 Player per sound in a static singly linked list, looked up by resource name
 * or by id. Through currentPlayer, at most one of them plays at a time. load picks the content
 * type from the header bytes, rewinds the stream, then realizes and prefetches the player.
 * soundEnabled gates only play; stop and stopCurrent still work when sound is off.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

class SoundPlayer{

    /**
     * The stream must support reset back to its start, because the player reads the 12 header
     * bytes again. If no signature matches, type stays null. Any exception ends loading silently.
     */
    void load(InputStream is){
        try{
            byte hdr[] = new byte[12];
            is.read(hdr, 0, 12);
            String type = null;
            //midi
            if(hdr[0] == 77 && hdr[1] == 84 && hdr[2] == 104 && hdr[3] == 100)
                type = "audio/midi";
            //wav
            if(hdr[8] == 87 && hdr[9] == 65 && hdr[10] == 86 && hdr[11] == 69)
                type = "audio/x-wav";
            //amr
            if(hdr[0] == 35 && hdr[1] == 33 && hdr[2] == 65 && hdr[3] == 77)
                type = "audio/amr";
            is.reset();
            player = Manager.createPlayer(is, type);
            player.realize();
            player.prefetch();
        }catch(Exception e){
        }
    }

    /**
     * New players go at the head of the list; the id is stored, but this lookup matches only on
     * the name.
     */
    static SoundPlayer getByName(String name, int id){
        for(SoundPlayer p = listHead; p != null; p = p.nextPlayer)
            if(p.resourceName == name)
                return p;

        SoundPlayer p = new SoundPlayer();
        p.resourceName = name;
        p.soundId = id;
        p.load(ResourceLoader.openResource(p.resourceName));
        p.nextPlayer = listHead;
        listHead = p;
        return p;
    }

    /**
     * When no cached player has this id, one is loaded from ResourceLoader.getStream(id) and has
     * no name.
     */
    static SoundPlayer getById(int id){
        for(SoundPlayer p = listHead; p != null; p = p.nextPlayer)
            if(p.soundId == id)
                return p;

        SoundPlayer p = new SoundPlayer();
        p.soundId = id;
        p.load(ResourceLoader.getStream(p.soundId));
        p.nextPlayer = listHead;
        listHead = p;
        return p;
    }

    /**
     * The argument is the loop count passed to setLoopCount. Whichever player was current is
     * stopped first, and this one restarts from time zero.
     */
    public void play(int play){
        if(!soundEnabled)
            return;
        if(currentPlayer != null)
            currentPlayer.stop();
        try{
            player.setLoopCount(play);
            player.setMediaTime(0L);
            player.start();
            currentPlayer = this;
        }catch(Exception e){
        }
    }

    /**
     * Only the current player acts, so stopping one that is not current does nothing.
     */
    public void stop(){
        if(currentPlayer == this){
            try{
                player.stop();
            }catch(Exception e){
            }
            currentPlayer = null;
        }
    }

    public static void stopCurrent(){
        if(currentPlayer != null)
            currentPlayer.stop();
    }

    Player player;
    static boolean soundEnabled = true;
    static SoundPlayer currentPlayer;
    static SoundPlayer listHead;
    SoundPlayer nextPlayer;
    String resourceName;
    int soundId;
}
