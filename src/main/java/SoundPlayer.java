import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The music, through javax.microedition.media. Track n is the resource "/music<n>.wav". A phone
 * without a sound device, or a track that is not there, leaves the game silent and running.
 */
public final class SoundPlayer {
    private Player player;
    private int track = -1;
    private int volume = 50;
    private boolean muted;

    /** Loads track and plays it from the start. */
    public void playTrack(int track) {
        setTrack((byte) track);
        play();
    }

    /** Chooses the track that play() plays. */
    public void setTrack(byte track) {
        if (track != this.track) {
            stop();
            this.track = track;
        }
    }

    /** Moves the track to a position in seconds: 0 is its start. */
    public void setPosition(int position) {
        try {
            if (player != null) {
                player.setMediaTime(position * 1000000L);
            }
        } catch (Exception e) {
        }
    }

    /** Sets the volume in bars of ten: 10 bars is full volume. */
    public void setVolume(byte bars) {
        volume = Math.min(100, bars * 10);
        applyVolume();
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        applyVolume();
    }

    public void setPlaying(boolean playing) {
        if (playing) {
            play();
        } else {
            pause();
        }
    }

    /** Plays the chosen track from where it stands, looping. */
    public void play() {
        try {
            if (player == null) {
                InputStream in = getClass().getResourceAsStream("/music" + track + ".wav");
                if (in == null) {
                    return;
                }
                player = Manager.createPlayer(in, "audio/x-wav");
                player.setLoopCount(-1);
                player.realize();
                applyVolume();
            }
            player.start();
        } catch (Throwable e) {
            player = null;
        }
    }

    public void start() {
        play();
    }

    /** Stops playing and keeps the position. */
    public void pause() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }

    /** Back to the start of the track, heard again. */
    public void reset() {
        muted = false;
        setPosition(0);
        applyVolume();
    }

    /** Stops and frees the track. */
    public void stop() {
        if (player != null) {
            try {
                player.close();
            } catch (Exception e) {
            }
            player = null;
        }
    }

    private void applyVolume() {
        try {
            if (player != null) {
                VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
                if (control != null) {
                    control.setLevel(muted ? 0 : volume);
                }
            }
        } catch (Exception e) {
        }
    }
}
