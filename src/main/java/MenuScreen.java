/*
 * Runs the menu shown before a game and the pause menu shown during one, choosing by
 * game.gameActive. Entries come from titles or labels, and selectedIndex counts from 1. handleKey
 * moves the selection with wraparound or turns it into game.nextState. paint places the side
 * arrows from selectedWidth, which only measureSelection updates, so that call must follow each
 * change for the arrows to match.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
	private Image titleImage;
	public byte selectedIndex;
	GameCanvas game;
	private int selectedWidth;

	public MenuScreen(GameCanvas game) {
		this.game = game;
		selectedIndex = 1;
	}

	public void releaseImage() {
		titleImage = null;
	}

	public void showMenu() {
		System.out.println("menuinit");
		if (!game.gameActive) {
			// The title picture is loaded only outside a game; while it is null, paint draws text
			// in its place.
			titleImage = game.images.loadImage("title");
		}
	}

	public int measureSelection() {
		// Sound starts here only when soundReady is set, soundStatus is 1 and nextState is -4.
		// Setting status 2 stops a second start.
		if (game.soundReady && game.soundStatus == 1) {
			if (game.nextState == -4) {
				game.sound.reset();
				game.sound.play();
				game.soundStatus = 2;
			}
		}
		if (!game.gameActive) {
			// Width is 16 pixels per character of the selected entry, so 5 characters give 80. The
			// index must lie in 1 to length of the current list, or the lookup throws.
			this.selectedWidth = Messages.titles[this.selectedIndex - 1].length() << 4;
		} else {
			this.selectedWidth = Messages.labels[this.selectedIndex - 1].length() << 4;
		}
		return -1;
	}

	public void paint(Graphics g) {
		if (!game.gameActive) {
			g.setColor(0);
			g.fillRect(0, 0, 128, 160);
			g.setColor(16777215);
			if (titleImage == null) {
				GraphicsUtil.drawOutlinedText(g, "The Lost Mission", 64, 80, 65535, 0, Graphics.BOTTOM | Graphics.HCENTER);
			} else {
				g.drawImage(titleImage, 128 - titleImage.getWidth() >> 1, 160 - titleImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
			}

			GraphicsUtil.drawOutlinedText(g, Messages.titles[this.selectedIndex - 1], 64, 140, 16777215, 0, Graphics.BOTTOM | Graphics.HCENTER);
			GraphicsUtil.drawArrow(g, (128 - selectedWidth >> 1) + 15, 128, 0, 65535);
			GraphicsUtil.drawArrow(g, (128 + selectedWidth >> 1) - 25, 128, 1, 65535);
			GraphicsUtil.drawSoftKeys(g, 1, 1, game.softKeyImages);
		} else {
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
			for (int i = 0; i < Messages.labels.length; i++) {
				if (i == this.selectedIndex - 1) {
					// Rows sit 20 pixels apart starting at y 40, since (i<<4)+(i<<2) is 20i. The
					// selected row swaps its text and outline colours.
					GraphicsUtil.drawOutlinedText(g, Messages.labels[i], 64, 60 + ((i << 4) + (i << 2)) - 20, 0, 16777215, Graphics.BOTTOM | Graphics.HCENTER);
				} else {
					GraphicsUtil.drawOutlinedText(g, Messages.labels[i], 64, 60 + ((i << 4) + (i << 2)) - 20, 16777215, 0, Graphics.BOTTOM | Graphics.HCENTER);
				}
			}
			// The arrows sit 12 pixels above the selected row's baseline, inset 15 and 25 pixels
			// from the measured text edges.
			GraphicsUtil.drawArrow(g, (128 - this.selectedWidth >> 1) + 15, 60
					+ ((this.selectedIndex - 1 << 4) + (this.selectedIndex - 1 << 2)) - 32, 0, 65535);
			GraphicsUtil.drawArrow(g, (128 + this.selectedWidth >> 1) - 25, 60
					+ ((this.selectedIndex - 1 << 4) + (this.selectedIndex - 1 << 2)) - 32, 1, 65535);
			GraphicsUtil.drawSoftKeys(g, 1, 0, game.softKeyImages);
		}
	}

	public void handleKey(int key) {
		switch (key) {
		case 2:
		case 4:
			if (this.selectedIndex > 1) {
				this.selectedIndex = (byte) (this.selectedIndex - 1);
			} else {
				if (!game.gameActive) {
					this.selectedIndex = (byte) Messages.titles.length;
				} else {
					this.selectedIndex = (byte) Messages.labels.length;
				}
			}
			break;
		case 6:
		case 8:
			if (this.selectedIndex < (game.gameActive ? Messages.labels.length : Messages.titles.length)) {
				this.selectedIndex = (byte) (this.selectedIndex + 1);
			} else {
				this.selectedIndex = 1;
			}
			break;
		case 3:
			if (game.gameActive) {
				game.nextState = -5;
			}
			break;
		case 10:
			switch (this.selectedIndex) {
			case 1:
				game.nextState = -5;
				break;
			case 2:
				game.nextState = -5;
				game.allowRestart = true;
				break;
			case 3:
				game.nextState = 0;
				break;
			case 4:
				game.nextState = 1;
				break;
			case 5:
				game.nextState = 2;
				break;
			// During a game, option 6 saves currentState in returnState before switching to -7;
			// outside a game it goes to -9.
			case 6:
				if (game.gameActive) {
					game.returnState = game.currentState;
					game.nextState = -7;
				} else {
					game.nextState = -9;
				}
			}
			break;
		}
	}

	public void keyReleased(int key) {
	}
}
