/*
 * Plays one MIDI resource from the classpath at a time through a single hidden instance.
 * `playOnce` and `playLooped` set the loop count, then `load` releases any current player and
 * stream, stores the path and calls `startPlayback`. `startPlayback` opens the resource, realizes
 * a player, sets the volume and starts it. `stopMusic` releases everything and clears
 * `currentPath`.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MusicPlayer {

    public String resourcePath = null;

    private String currentPath = "";
    
    /**
     * Passed to `Player.setLoopCount`: 1 plays the track once and 99 plays it 99 times.
     */
    public int loopCount;

    public Player player = null;
    public InputStream stream = null;

    
    // singleton instance
    private static MusicPlayer instance = new MusicPlayer();
    
    private MusicPlayer()
    {
    }

    public static void playOnce(String path) {
        instance.loopCount = 1;
        instance.load(path);
    }
    
    public static void playLooped(String path) {
        instance.loopCount = 99;
        instance.load(path);
        instance.currentPath = path;
    }
    
    public static void stopMusic() {
        instance.release();
        instance.currentPath = "";
    }

    /**
     * `release` clears `resourcePath`, so the new path must be stored after it and before
     * `startPlayback`.
     */
    public synchronized void load(String path)
     {
          this.release();
          this.resourcePath = path;
          this.startPlayback();
     }

     /**
      * The player is closed before its source stream; errors from closing the stream are ignored
      * so cleanup continues.
      */
     public void release()
     {
          if (this.player != null)
           {
                this.player.close();
                this.player = null;
           }
          if (stream != null)
           {
                try
                 {
                     this.stream.close();
                 }
                catch (Exception e)
                 {
                 }
                this.stream = null;
           }
          resourcePath = null;
     }

     public void startPlayback()
     {
          // Clearing the player first leaves it null if opening fails, so the next `release` has
          // nothing to close.
          this.player = null;
          if (this.resourcePath != null)
           {
                try
                 {
                      stream =
                           getClass()
                                 .getResourceAsStream(this.resourcePath);
                      
                      this.player = Manager.createPlayer(stream, "audio/midi");
                      // Controls such as VolumeControl are obtained after `realize`; 100 is the
                      // top of its 0–100 level range.
                      this.player.realize();
                      VolumeControl vc =
                           (VolumeControl) this.player.getControl("VolumeControl");
                      vc.setLevel(100);
                      player.setLoopCount(loopCount);
                      this.player.start();
                 }
                catch (IOException ex)
                 {
                     // A failure is only printed; no music plays until the next `load`.
                     ex.printStackTrace();
                 }
                catch (MediaException ex)
                 {
                     ex.printStackTrace();
                 }
           }
     }
}
