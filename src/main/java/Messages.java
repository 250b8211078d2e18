/**
 * The texts of the title menu, the in-game menu and the story pages. levelTexts is indexed through
 * GameConfig.LEVEL_FRAME_INDEX: story n shows entries LEVEL_FRAME_INDEX[n-1] to
 * LEVEL_FRAME_INDEX[n]-1, "/n" breaks a line and "/p" a page.
 */
public final class Messages {
    public static final String[] titles = {"New Game", "Continue", "Sound", "Help", "About", "Exit"};

    public static final String[] labels = {"Resume", "Continue", "Sound", "Help", "About", "Exit"};

    public static final String[] levelTexts = {
        // story 1
        "A patrol left the fort at dawn/nand never came back.",
        "Its last signal came from/nthe old valley road.",
        "You are sent alone to find/nwhat is left of it.",
        "Stay on the road, watch/nthe ledges, and trust nobody.",
        "The guards of the valley/nare said to be restless.",
        "Go now. The fort waits/nfor your word.",
        // story 2
        "A broken wagon lies across/nthe road. The trail goes on.",
        // story 3
        "Footprints lead up/ninto the hills.",
        // story 4
        "A trader has set up camp/nby the river.",
        "He sells blades and salves/nfor gold.",
        "Spend it well. The road/nahead is long.",
        // story 5
        "The river bridge is down.",
        "You find a rope/nand a way across.",
        "On the far bank lies/na torn banner.",
        "It is the patrol's.",
        // story 6
        "Smoke rises from/nthe watchtower.",
        "Someone is still/nholding out there.",
        "You hear a horn/nfrom the top.",
        "Climb. Quickly.",
        // story 7
        "The tower is empty/nbut for a letter.",
        "The patrol went on/nto the mines.",
        "The trader has moved/nhis camp again.",
        // story 8
        "The mines are dark/nand cold.",
        "Something moves/nbelow you.",
        "Keep your blade ready.",
        // story 9
        "Deep below you find/nthe patrol, alive.",
        "They were trapped/nby the guards of the mine.",
        "Now lead them out.",
        // story 10
        "Back at the fort the/ngates open. Your/nmission is over./pThank you for playing."
    };
}
