package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.media.MediaPlayer;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The sound question, the menu's sound row, pause and resume; the sound player's rules. */
public class SoundTest extends GameTestBase {

	/** The sound row's on/off icon. */
	static final int ICON_X = 266;

	/**
	 * Looks only at fields declared on the given type, so it must be the declaring class; any
	 * reflection failure fails the test as an AssertionError.
	 */
	static Object field(Object owner, Class<?> type, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static MediaSource channel(int i) {
		return ((MediaSource[]) field(canvas().soundManager, SoundManager.class, "channels"))[i];
	}

	/** Whether the music channel's MediaPlayer plays. */
	static boolean musicPlays() {
		// A missing channel or player counts as silence, which lets this hold after shutdown, when
		// channel 0 is null.
		MediaSource music = channel(0);
		MediaPlayer player = music == null ? null
				: ((VideoPlayer) field(music, FileMediaSource.class, "delegate")).mediaPlayer;
		return player != null && player.isPlaying();
	}

	boolean iconIsGreen() {
		int c = phone.frame().getPixel(ICON_X, MENU_ROW_Y[1]);
		return Color.green(c) > Color.red(c);
	}

	@Test
	public void yesTurnsMusicOnAndContinueOpensTheMenu() {
		startToMainMenu(true);
		assertTrue(canvas().soundReady);
		assertTrue(musicPlays());
	}

	@Test
	public void noLeavesMusicOffAndTheSoundRowTogglesIt() {
		startToMainMenu(false);
		assertFalse(musicPlays());
		assertFalse(iconIsGreen());
		phone.tap(ROW_X, MENU_ROW_Y[1]);
		// The tap's effect is polled for up to five seconds rather than asserted at once.
		waitFor("music", SoundTest::musicPlays, 5000);
		waitFor("on icon", this::iconIsGreen, 5000);
		phone.tap(ROW_X, MENU_ROW_Y[1]);
		waitFor("silence", () -> !musicPlays(), 5000);
		waitFor("off icon", () -> !iconIsGreen(), 5000);
	}

	@Test
	public void leavingStopsTheMusicAndComingBackRedrawsAndResumes() {
		startToMainMenu(true);
		phone.leave();
		assertFalse(musicPlays());
		phone.run(500);
		int frames = phone.frameCount();
		phone.comeBack();
		// More than five new frames shows drawing restarted after coming back, not just a frame
		// left from before.
		waitFor("frames after coming back", () -> phone.frameCount() > frames + 5, 10000);
		waitFor("music again", SoundTest::musicPlays, 5000);
		assertEquals(7, screen().state);
	}

	/** The gate, repeatable stop and shutdown, and a sound the phone refuses: silence, the game runs on. */
	@Test
	public void soundPlayerGateRepeatsAndRefusedSources() {
		startToLanguages();
		SoundManager sound = canvas().soundManager;
		sound.setEnabled(false);
		sound.startChannel(0, 0);
		assertFalse(musicPlays());
		sound.setEnabled(true);
		sound.startChannel(0, 0);
		assertTrue(musicPlays());
		// Each call is made twice to check that a repeated stop or shutdown does not throw.
		sound.stopAll(-1);
		sound.stopAll(-1);
		assertFalse(musicPlays());
		sound.shutdown();
		sound.shutdown();
		assertNull(channel(0));

		// With Robolectric's player state reset, the test expects this load to be refused and
		// channel 0 to end in the error state.
		ShadowMediaPlayer.resetStaticState();
		sound.loadSound(0, 8198, -1, 1);
		assertEquals(PlayerState.Error.getMmapiState(), channel(0).getState());
		sound.startChannel(0, 0);
		assertFalse(musicPlays());
		// Frames still advancing after a language is chosen show the refused sound did not stop
		// the game.
		int frames = phone.frameCount();
		chooseLanguage(0);
		assertTrue(phone.frameCount() > frames);
	}
}
