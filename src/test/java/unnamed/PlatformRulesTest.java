/*
 * Checks the platform layer without starting the app: the Android-to-canvas key mapping, event
 * forwarding by the dispatcher, the game host's descriptor and exit, and the state moves of the
 * file media source and the video player. Each test builds its objects directly. The media tests
 * give Robolectric's ShadowMediaPlayer a provider that reports a 1000 ms length for every source.
 * Player states are checked by number: 0 after close, 200 for a refused source or an error, 300
 * when prepared or stopped, and 400 while started.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The rules the life cycle, keys and sound rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlatformRulesTest {

	@Test
	public void keyMapperMatchesTheCanvasKeyCodes() {
		// Each pair is an Android key code and the canvas code KeyMapper must return for it. The
		// volume keys give 0, while digits, star and pound give their own characters.
		int[][] cases = { { KeyEvent.KEYCODE_BACK, -9 }, { KeyEvent.KEYCODE_VOLUME_UP, 0 },
				{ KeyEvent.KEYCODE_VOLUME_DOWN, 0 }, { KeyEvent.KEYCODE_DPAD_UP, -1 }, { KeyEvent.KEYCODE_DPAD_RIGHT, -4 },
				{ KeyEvent.KEYCODE_ENTER, -5 }, { KeyEvent.KEYCODE_MENU, -6 }, { KeyEvent.KEYCODE_SOFT_RIGHT, -7 },
				{ KeyEvent.KEYCODE_DEL, -8 }, { KeyEvent.KEYCODE_0, '0' }, { KeyEvent.KEYCODE_9, '9' },
				{ KeyEvent.KEYCODE_STAR, '*' }, { KeyEvent.KEYCODE_POUND, '#' } };
		for (int[] c : cases) {
			assertEquals(KeyEvent.keyCodeToString(c[0]), c[1], KeyMapper.map(c[0], null));
		}
	}

	/** activate lets the game run (showNotify), deactivate pauses it (hideNotify); a null canvas is ignored. */
	@Test
	public void eventDispatcherForwardsAndIgnoresANullCanvas() {
		List<String> calls = new ArrayList<>();
		Canvas2 canvas = new Canvas2() {
			@Override
			protected void showNotify() {
				calls.add("run");
			}

			@Override
			protected void hideNotify() {
				calls.add("pause");
			}

			@Override
			protected void onKeyPressed(int key) {
				calls.add("down " + key);
			}

			@Override
			protected void onPointerReleased(int x, int y) {
				calls.add("up " + x + "," + y);
			}
		};
		// The null canvas goes first, and every call on it must do nothing and not throw. The list
		// therefore holds only the anonymous canvas's calls.
		for (Canvas2 c : new Canvas2[] { null, canvas }) {
			EventDispatcher.activate(c);
			EventDispatcher.deactivate(c);
			EventDispatcher.keyPressed(c, -9);
			EventDispatcher.keyReleased(c, -9);
			EventDispatcher.pointerPressed(c, 1, 2);
			EventDispatcher.pointerDragged(c, 1, 2);
			EventDispatcher.pointerReleased(c, 3, 4);
			EventDispatcher.sizeChanged(c, 480, 320);
		}
		// Only the four overridden callbacks record anything, so the pressed, dragged and size
		// calls that reach methods not overridden here add nothing to the list.
		assertEquals("[run, pause, down -9, up 3,4]", calls.toString());
	}

	@Test
	public void gameHostReadsTheDescriptorAndExitsWithoutAnActivity() {
		GameHost host = new GameHost() {
			public void resume() {
			}

			public void pause() {
			}

			public void destroy(boolean unconditional) {
			}
		};
		host.start(Collections.singletonMap("more_games_url", "x"));
		assertEquals("x", host.getAppProperty("more_games_url"));
		// A key that is not in the given map reads as null.
		assertNull(host.getAppProperty("MIDlet-Name"));
		// With no activity set, exit must return without throwing.
		Platform.setActivity(null);
		host.exit();
	}

	/** The player's checked moves: started only from prepared or paused, nothing after close. */
	@Test
	public void playerMovesOnlyAlongTheAllowedStates() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		File file = File.createTempFile("sound", ".wav");
		FileMediaSource player = new FileMediaSource(file.getPath(), "audio/x-wav", 0, true);
		// An accepted source starts at 300, and stop there leaves it at 300.
		assertEquals(300, player.getState());
		player.stop();
		assertEquals(300, player.getState());
		player.start();
		// A second start while already started keeps the state at 400.
		player.start();
		assertEquals(400, player.getState());
		player.stop();
		assertEquals(300, player.getState());
		player.start();
		player.close();
		assertEquals(0, player.getState());
		// Closing also deleted the temp file the source was made from.
		assertEquals(false, file.exists());
		// After close, start, stop and a second close change nothing and do not throw.
		player.start();
		player.stop();
		player.close();
		assertEquals(0, player.getState());
	}

	/** A source the MediaPlayer refuses, or an error while playing: Error state, player released, no throw. */
	@Test
	public void refusedSourceAndPlaybackErrorGoToTheErrorState() {
		// A path with no file behind it puts the source at 200 right away. Start and stop leave it
		// there, but close still moves it to 0.
		FileMediaSource refused = new FileMediaSource("/no/such.wav", "audio/x-wav", 0, false);
		assertEquals(200, refused.getState());
		refused.start();
		refused.stop();
		assertEquals(200, refused.getState());
		refused.close();
		assertEquals(0, refused.getState());

		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		VideoPlayer player = new VideoPlayer(refused, "audio/x-wav", "/any.wav");
		player.play(true);
		PlayerListener listener = new PlayerListener(player);
		// A playback error reported through the listener sets the state to 200 and drops the
		// MediaPlayer, and a later play keeps it at 200.
		listener.onError(player.mediaPlayer, 1, 0);
		assertEquals(200, player.getState());
		assertNull(player.mediaPlayer);
		player.play(true);
		assertEquals(200, player.getState());
	}
}
