package unnamed;

import android.view.KeyEvent;

/**
 * Maps Android key codes to MIDP key codes, as in GameCanvas.keyCodeMap.
 */
public final class KeyMapper {

	private KeyMapper() {
	}

	/**
	 * @return the MIDP key code, or 0 (ignored by the canvas) for keys the game has no use for,
	 *         the volume keys included.
	 */
	public static int map(int keyCode, KeyEvent event) {
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			// Digit keys give the chars '0' to '9', which are 48 to 57.
			return '0' + keyCode - KeyEvent.KEYCODE_0;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			// Directions and soft keys get negative codes, so they never clash with the char codes
			// of digits, '*' and '#'.
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return -5;
		case KeyEvent.KEYCODE_SOFT_LEFT:
		// MENU gives the same code as the left soft key.
		case KeyEvent.KEYCODE_MENU:
			return -6;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			return -7;
		case KeyEvent.KEYCODE_DEL:
			return -8;
		case KeyEvent.KEYCODE_BACK:
			return -9;
		case KeyEvent.KEYCODE_STAR:
			return '*';
		case KeyEvent.KEYCODE_POUND:
			return '#';
		default:
			return 0;
		}
	}
}
