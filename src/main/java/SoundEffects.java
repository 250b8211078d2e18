import javax.microedition.media.Manager;

/**
 * The in-game sounds. Each type-104 level object is handed to addSound while the level loads and
 * becomes a sound: actorId is its number, actorKind its note (60 is middle C), actorX its length
 * in ms and actorW its volume. playEffect plays a bare note, playSound a registered sound.
 */
public final class SoundEffects {
    private static Actor[] sounds = new Actor[16];
    private static int soundCount;
    private GameScreen game;
    /** Frames before the next sound may start, so one frame plays one sound at most. */
    private int quiet;

    public SoundEffects(GameScreen game) {
        this.game = game;
    }

    public static void addSound(Actor actor) {
        if (soundCount < sounds.length) {
            sounds[soundCount++] = actor;
        }
    }

    /** Forgets the sounds of the last level, before the next one registers its own. */
    public void prepare() {
        soundCount = 0;
        quiet = 0;
    }

    public void update() {
        if (quiet > 0) {
            quiet--;
        }
    }

    public void playEffect(int note) {
        tone(note, 150, 60);
    }

    public void playSound(int id) {
        for (int i = 0; i < soundCount; i++) {
            if (sounds[i].actorId == id) {
                tone(sounds[i].actorKind, sounds[i].actorX, sounds[i].actorW);
                return;
            }
        }
    }

    private void tone(int note, int duration, int volume) {
        if (quiet > 0 || !game.app.soundReady) {
            return;
        }
        quiet = 1;
        try {
            Manager.playTone(note, Math.max(duration, 1), volume);
        } catch (Throwable e) {
            // no sound device: the game goes on silently
        }
    }
}
