/**
 * Turns device key codes into the game's key numbers. Keypad digits 2, 4, 6 and 8 (character codes
 * 50 to 56) share results with codes -1 to -4. -5 gives 5 only while currentState is -5, and
 * unknown codes pass through unchanged.
 */
public final class KeyMapper {
   public static final int SCREEN_WIDTH = 128;
   public static final int SCREEN_HEIGHT = 160;

   public static int mapKey(int keyCode) {
      switch(keyCode) {
      case -7:
         return 3;
      case -6:
         return 10;
      case -5:
         if (GameCanvas.currentState == -5) {
            return 5;
         } else {
            return 10;
         }
      case -4:
      case 54:
         return 6;
      case -3:
      case 52:
         return 4;
      case -2:
      case 56:
         return 8;
      case -1:
      case 50:
         return 2;
      case 35:
         return 11;
      case 42:
         return 12;
      case 49:
         return 7;
      case 51:
         return 9;
      case 53:
         return 5;
      default:
         return keyCode;
      }
   }
}
