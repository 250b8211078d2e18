/**
 * A trigger: when triggerBits says (see GameScreen.checkTriggerBits), actionCode runs on the
 * sprite that targetId names, with actionArg. A fresh trigger does nothing. A type-104 level
 * object fills the actor fields instead and becomes a sound (see SoundEffects).
 */
public class Actor {
    public int triggerBits;
    public short targetId = -1;
    public byte actionCode = -1;
    public int actionArg;
    public short actorId;
    public short actorKind;
    public short actorX;
    public int actorY;
    public int actorW;
    public byte actorH;

    public void resetPosition() {
        actorX = 0;
        actorY = 0;
    }
}
