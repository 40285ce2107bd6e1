// Phone stand-in (test code only): the start command, which writes the frames as PNG files.
package phone;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Phone stand-in: starts the game on a 480x320 landscape phone and plays the input given on the
 * command line, writing the frames as PNG files under target/frames/. Run it with
 * mvn -B test -Dtest=GameRunner -Dseconds=15 -Dinput="3000:tap:240,160 5000:drag:100,200,300,200 8000:back"
 * Input items are TIME_MS:tap:X,Y, TIME_MS:drag:X1,Y1,X2,Y2 and TIME_MS:back; -Dframe.ms sets how
 * often a frame is written (default 500).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SurfaceShadow.class, qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRunner {

	@Test
	public void play() throws Exception {
		long seconds = Long.getLong("seconds", 15);
		long frameMillis = Long.getLong("frame.ms", 500);
		List<String> input = new ArrayList<>();
		for (String item : System.getProperty("input", "").trim().split("[\\s;]+")) {
			if (!item.isEmpty()) {
				input.add(item);
			}
		}
		File dir = new File("target/frames");
		dir.mkdirs();
		for (File old : dir.listFiles()) {
			old.delete();
		}
		Phone phone = Phone.start();
		long start = System.currentTimeMillis();
		long nextFrame = 0;
		int written = 0;
		while (System.currentTimeMillis() - start < seconds * 1000) {
			long now = System.currentTimeMillis() - start;
			while (!input.isEmpty() && Long.parseLong(input.get(0).split(":")[0]) <= now) {
				play(phone, input.remove(0));
			}
			if (now >= nextFrame) {
				Bitmap frame = phone.frame();
				if (frame != null) {
					Phone.writePng(frame, new File(dir, String.format("frame-%06d.png", now)));
					written++;
				}
				nextFrame += frameMillis;
			}
			phone.run(20);
		}
		phone.close();
		System.out.println("GameRunner: " + phone.frameCount() + " frames shown, " + written + " written to " + dir);
	}

	private static void play(Phone phone, String item) {
		String[] parts = item.split(":");
		String[] at = parts.length > 2 ? parts[2].split(",") : new String[0];
		switch (parts[1]) {
		case "tap":
			phone.tap(Integer.parseInt(at[0]), Integer.parseInt(at[1]));
			break;
		case "drag":
			phone.drag(Integer.parseInt(at[0]), Integer.parseInt(at[1]), Integer.parseInt(at[2]),
					Integer.parseInt(at[3]), 400);
			break;
		case "back":
			phone.back();
			break;
		default:
			throw new IllegalArgumentException("Unknown input " + item);
		}
	}
}
