/*
 * Drives the started app through the phone helper of GameTestBase to check how the game ends and
 * how the volume keys act. The first test reaches the main menu, collects any uncaught error from
 * the game thread, presses Back and expects the thread to stop, the activity to finish and the
 * media cache folder to be gone once the phone is closed. The second test sets the music volume
 * directly and checks that each volume key moves it by one step, and that Back on the sound
 * question also ends the game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Back on the main menu ends the app; the volume keys. */
public class ExitAndKeysTest extends GameTestBase {

	@Test
	public void backOnTheMainMenuEndsTheActivityAndClearsTheMediaCache() {
		startToMainMenu(false);
		List<Throwable> errors = new ArrayList<>();
		Thread game = GameCanvas.getGameThread();
		// An error thrown on the game thread would not fail the test by itself, so each one is
		// collected and the list is checked for being empty at the end.
		game.setUncaughtExceptionHandler((t, e) -> errors.add(e));
		// The cache folder must hold files before Back, or its removal later would prove nothing.
		File cache = (File) SoundTest.field(null, MediaSourceFactory.class, "cacheDir");
		assertTrue(cache.list().length > 0);
		phone.back();
		// The game itself ends: its thread stops before the activity is destroyed.
		waitFor("the game to end", () -> !game.isAlive(), 10000);
		assertTrue(phone.activity.isFinishing());
		// Closing the phone tears the activity down, and only then is the folder expected to be
		// gone.
		phone.close();
		assertFalse(cache.exists());
		assertEquals("[]", errors.toString());
	}

	@Test
	public void volumeKeysMoveTheMusicStreamAndBackStillReachesTheGame() {
		startToLanguages();
		chooseLanguage(0);
		AudioManager audio = (AudioManager) phone.activity.getSystemService(Context.AUDIO_SERVICE);
		// A known start of 5 makes each key countable: up gives 6, and two downs give 4.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		phone.key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		phone.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		phone.key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		phone.run(500);
		assertEquals(5, screen().state);
		// Back on the sound question is the game's exit.
		Thread game = GameCanvas.getGameThread();
		phone.back();
		waitFor("the game to end", () -> !game.isAlive(), 10000);
		assertTrue(phone.activity.isFinishing());
	}
}
