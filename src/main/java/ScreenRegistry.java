/**
 * The screens that the title entries 3, 4 and 5 open, as states 0, 1 and 2.
 */
public final class ScreenRegistry {
    public Screen[] items;

    public ScreenRegistry(GameCanvas canvas) {
        items = new Screen[] {new SoundSettingsScreen(canvas), new ControlsScreen(canvas), new CreditsScreen(canvas)};
    }
}
