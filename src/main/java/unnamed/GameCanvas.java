package unnamed;

import android.content.pm.ActivityInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class GameCanvas extends BitmapScreen implements Runnable {
	private static int screenWidth;

	private static int screenHeight;

	public static GameCanvas instance;

	static Thread gameThread;

	private static volatile byte state;

	public static byte[] inputBuffer;

	public static byte[] outputBuffer;

	public static int inputPos;

	public static int outputPos;

	private static final int[] keyCodeMap;

	private static byte defaultKeyMask;

	private static int keyScanStart;

	private CanvasHelper canvasHelper;

	private boolean keyPressedThisFrame;

	private boolean keyPressedLastFrame;

	private boolean resetTiming;

	private int lagAccumulator;

	private int viewWidth;

	private int viewHeight;

	private int offsetX;

	private int offsetY;

	private long lastFrameTime;

	SoundManager soundManager;

	private boolean readyFlag;

	boolean stateChanged;

	private boolean visibleFlag;

	private boolean suspended;

	private boolean pendingResize;

	private byte[] stringBytes;

	private char[] stringOffsets;

	private String[] stringCache;

	private volatile boolean fullRedraw;

	private volatile boolean needsRedraw;

	private volatile long lastEventTime;

	private boolean frameRequested;

	private Object frameLock;

	private byte[] frontKeys;

	private byte[] backKeys;

	private int pendingA;

	private int pendingB;

	private int pendingC;

	private final Object timingLock;

	private int frameMillis;

	private int minFrameMillis;

	private int maxFrameMillis;

	private int requestedMinFrameMillis;

	private int requestedMaxFrameMillis;

	private int requestedWidth;

	private int requestedHeight;

	private volatile int pendingState;

	private int currentState;

	private long startTime;

	protected GameHost host;

	static {
		screenWidth = 0;
		screenHeight = 0;
		instance = null;
		state = 0;
		keyCodeMap = new int [64];
		defaultKeyMask = 63;
		keyScanStart = 1;
		keyCodeMap[1] = -1;
		keyCodeMap[2] = -3;
		keyCodeMap[3] = 35;
		keyCodeMap[4] = -8;
		keyCodeMap[5] = -4;
		keyCodeMap[6] = -2;
		keyCodeMap[7] = -12;
		keyCodeMap[8] = -5;
		keyCodeMap[9] = -10;
		keyCodeMap[10] = 42;
		keyCodeMap[11] = -16;
		keyCodeMap[12] = -17;
		keyCodeMap[13] = -13;
		keyCodeMap[14] = -14;
		keyCodeMap[15] = -9;
		for (int i = 0; i < 10; i++ ) {
			keyCodeMap[i + 16] = i + 48;
		}

		keyCodeMap[26] = -11;
		keyCodeMap[27] = -6;
		keyCodeMap[29] = -7;
		keyCodeMap[30] = -24;
		keyCodeMap[31] = -25;
		keyCodeMap[32] = -26;
		keyCodeMap[33] = -27;
		keyCodeMap[34] = -28;
		keyCodeMap[35] = -23;
		keyCodeMap[36] = -20;
		keyCodeMap[37] = -21;
		keyCodeMap[39] = -22;
		keyCodeMap[40] = -15;
	}

	public GameCanvas(GameHost host) {
		super(false);

		frameLock = new Object();
		frontKeys = new byte[64];
		backKeys = new byte[64];
		pendingA = 1;
		pendingB = 1;
		pendingC = 1;

		timingLock = new Object();
		frameMillis = 10;
		minFrameMillis = 10;
		maxFrameMillis = 100;
		requestedMinFrameMillis = minFrameMillis;
		requestedMaxFrameMillis = maxFrameMillis;
		requestedWidth = -1;
		requestedHeight = -1;
		pendingState = -1;
		currentState = 2;

		this.setFullScreenMode(true);

		startTime = System.currentTimeMillis();

		instance = this;
		this.host = host;
		state = 0;
		gameThread = new Thread(this);
		gameThread.start();
		while (state == 0) {
			sleepMillis(50);
		}

		initTiming();
		updateScreenSize();
	}

	public final void setVisible(boolean visible) {
		if (isVisible() != visible) {
			this.visibleFlag = visible;
			updateVisibility(true);
		}
	}

	public final boolean isVisible() {
		updateVisibility(false);
		return this.visibleFlag;
	}

	@Override
	public final void run() {
		state = 1;
		while (state == 1) {
			sleepMillis(50);
		}

		applyOrientation();
		initGraphics();
		initAssets();
		loadAssets();

		waitForShow();
		pendingResize = false;
		updateScreenSize();
		state = 3;
		setGameState(0);

		System.gc();
		System.runFinalization();
		System.gc();
		System.runFinalization();

		while (state != 4) {
			processPendingActions();

			frameRequested = false;
			beforeUpdate();
			handleFocusChange();

			if ((isShown() && currentState != 1) || frameRequested) {
				updateFrameTiming();
				afterUpdate();
				beforeRender();
				updateFrame();
				updateGame();

				if (state == 4) {
					return;
				}

				if (soundManager != null && isShown() && currentState != 1
						&& !frameRequested) {
					prepareSound();
					soundManager.run();
				}
				if (state == 4) {
					return;
				}

				if ((isShown() && currentState != 1) || frameRequested) {
					fullRedraw = needsRedraw;
					needsRedraw = false;
					renderFrame(getRenderTarget());
					present();
				}
			} else {
				sleepMillis(100);
				resetTiming = true;
			}

			Thread.yield();
		}
		if (state == 4) {
			instance = null;
		}
	}

	private void handleFocusChange() {
		while (pendingState != -1) {
			if (currentState != 1) {
				setGameState(1);
				currentState = 1;
				frameRequested = true;
			}
			Thread thread = gameThread;
			if (thread == null) {
				break;
			}
			synchronized (thread) {
				if (pendingState == 1) {
					pendingState = -1;
				}
			}
			while ((pendingState == 2) && (!isShown())) {
				sleepMillis(50);
			}
			while ((pendingState == 2) && (isShown())) {
				int elapsed = (int) (System.currentTimeMillis() - lastEventTime);
				if (elapsed < 750) {
					sleepMillis(250);
				} else {
					synchronized (thread) {
						if (pendingState != 2) {
							continue;
						}
						pendingState = -1;
					}
					setGameState(2);
					currentState = 2;
					setGameState(5);
				}
			}
		}
	}

	synchronized void updateVisibility(boolean value) {
		if (!this.readyFlag) {
			this.readyFlag = true;
			this.stateChanged = true;
			this.visibleFlag = true;
			suspended = true;
		}
	}

	public void saveState(OutputStream out) {
	}

	public void loadState(InputStream in) {
	}

	public CanvasHelper getCanvasHelper() {
		if (this.canvasHelper == null) {
			this.canvasHelper = new CanvasHelper();
		}
		return this.canvasHelper;
	}

	private void initAssets() {

	}

	private final void beforeUpdate() {
	}

	private void beforeRender() {
	}

	private void beforeSwap() {
	}

	private final void afterUpdate() {
	}

	private void afterSwap() {
	}

	private final void prepareSound() {
	}

	public static Thread getGameThread() {
		return gameThread;
	}

	private void waitForShow() {
		if (pendingState != -1) {
			while (state != 4) {
				synchronized (gameThread) {
					if (pendingState == 2) {
						pendingState = -1;
						return;
					}
				}
				sleepMillis(100);
			}
		}
	}

	private void shutdownAll() {
		state = 4;
		ResourceLoader.release();
		if (soundManager != null) {
			soundManager.shutdown();
		}
	}

	private void processPendingActions() {
		if (pendingResize) {
			if (updateScreenSize()) {
				setGameState(4);
			}
			pendingResize = false;
			resetInput();
		}
	}

	private boolean updateScreenSize() {
		int width = getWidth();
		int height = getHeight();
		GameCanvas.screenWidth = width;
		GameCanvas.screenHeight = height;
		setViewSize(requestedWidth, requestedHeight);
		return true;
	}

	public static byte readByte() {
		return inputBuffer[inputPos++ ];
	}

	public static short readShort() {
		return (short) ((inputBuffer[inputPos++ ] << 8) | (inputBuffer[inputPos++ ] & 0xFF));
	}

	public static char readChar() {
		return (char) readShort();
	}

	public static int readInt() {
		return (inputBuffer[inputPos++ ] << 24)
		| ((inputBuffer[inputPos++ ] & 0xFF) << 16)
		| ((inputBuffer[inputPos++ ] & 0xFF) << 8) | (inputBuffer[inputPos++ ] & 0xFF);
	}

	public static long readLong() {
		return ((long) readInt() << 32) | readInt() & 0xFFFFFFFFL;
	}

	public static String readString() {
		char length = readChar();
		char[] chars = new char[length];

		for (int i = 0; i < length; i++ ) {
			chars[i] = (char) (inputBuffer[inputPos + i ] & 0xFF);
		}
		inputPos = inputPos + length;

		return new String(chars);
	}

	public static void writeShort(short s) {
		outputBuffer[outputPos] = (byte) (s >> 8);
		outputPos += 1;
		outputBuffer[outputPos] = (byte) s;
		outputPos += 1;
	}

	public static void writeChar(char c) {
		writeShort((short) c);
	}

	public static void writeInt(int i) {
		outputBuffer[outputPos] = (byte) (i >> 24);
		outputPos += 1;
		outputBuffer[outputPos] = (byte) (i >> 16);
		outputPos += 1;
		outputBuffer[outputPos] = (byte) (i >> 8);
		outputPos += 1;
		outputBuffer[outputPos] = (byte) i;
		outputPos += 1;
	}

	public static void writeString(String s) {
		int length = s.length();
		writeChar((char) length);

		for (int i = 0; i < length; i++ ) {
			outputBuffer[outputPos] = (byte) s.charAt(i);
			outputPos += 1;
		}
	}

	public int getViewWidth() {
		return GameCanvas.screenWidth;
	}

	public int getViewHeight() {
		return GameCanvas.screenHeight;
	}

	public void setViewSize(int width, int height) {
		needsRedraw = true;
		requestedWidth = width;
		requestedHeight = height;

		int availableWidth = getViewWidth();
		int availableHeight = getViewHeight();

		if (width <= 0) {
			width = availableWidth;
		}
		if (height <= 0) {
			height = availableHeight;
		}
		viewWidth = width;
		viewHeight = height;
		offsetX = availableWidth - width;
		offsetY = availableHeight - height;
		if (offsetX < 0) {
			offsetX += 1;
		}
		if (offsetY < 0) {
			offsetY += 1;
		}
		offsetX >>= 1;
		offsetY >>= 1;
		onViewChanged();
	}

	@Override
	protected void onSizeChanged(int width, int height) {
		markDirty();
		pendingResize = true;
	}

	public int getStringWidth(String text) {
		getCanvasHelper().setMeasuringMode(true);
		return getCanvasHelper().measureWidth(text, 0,
				text.length());
	}

	public int getTextWidth(String text) {
		return measureText(text, 0, text.length());
	}

	public int measureText(String text, int start, int end) {
		return getCanvasHelper().substringWidth(text, start,
				end);
	}

	public void drawText(Graphics g, String text, int x,
			int y, int anchor) {
		getCanvasHelper().drawText(g, text, x,
				y, anchor);
	}

	public void fillGradient(Graphics g, int xPos, int yPos, int width, int height,
			int startColor, int endColor) {
		drawGradientRect(g, xPos, yPos, width, height,
				startColor, endColor);
	}

	public void setFont(Sprite[] sprites) {
		getCanvasHelper().setFont(sprites);
	}

	public int getFontHeight() {
		return getCanvasHelper().getHeight();
	}

	public void playSound(int soundDefinitionId) {
		getCanvasHelper().playSound(soundDefinitionId);
	}

	public final String getStringAt(int index) {
		int start = stringOffsets[index];
		int textLength = stringOffsets[index + 1] - start;
		textLength = stringOffsets[0] != '\u0000' ? textLength - 2 : textLength;
		String text = null;
		try {
			text = new String(stringBytes, start, textLength, "UTF-8");
		} catch (Exception localException) {
		}
		return text;
	}

	@Override
	protected void onPointerPressed(int x, int y) {
		handlePointerPress(x, y, 0, 0L);
		super.onPointerPressed(x, y);
	}

	@Override
	protected void onPointerReleased(int x, int y) {
		handlePointerRelease(x, y, 0, 0L);
		super.onPointerReleased(x, y);
	}

	@Override
	protected void onPointerDragged(int x, int y) {
		handlePointerDrag(x, y, 0, 0L);
		super.onPointerDragged(x, y);
	}

	final void handlePointerPress(int x, int y, int z, long timestamp) {
	}

	final void handlePointerRelease(int x, int y, int z, long timestamp) {
	}

	final void handlePointerDrag(int x, int y, int z, long timestamp) {
	}

	private void applyOrientation() {
		boolean portrait = "PORTRAIT".equalsIgnoreCase("NONE");
		boolean landscape = "LANDSCAPE".equalsIgnoreCase("NONE");

		int requested;
		if (portrait) {
			requested = 1;
		} else if (landscape) {
			requested = 2;
		} else {
			requested = 0;
		}

		if (requested != 0) {
			int target;
			if (requested == 1) {
				target = 1;
			} else {
				target = 2;
			}

			setOrientationMode(target);

			long deadline = System.currentTimeMillis() + 250L;
			while (System.currentTimeMillis() < deadline) {
				sleepMillis(20);
				if (getOrientation() == target) {
					if (target == 0) {
						return;
					}
					while ((System.currentTimeMillis() < deadline)
							&& (!pendingResize)) {
						sleepMillis(20);
					}
					return;
				}
			}
		}
	}

	private boolean setOrientationMode(int orientation) {
		switch (orientation) {
			case 0:
				Platform.getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				return true;
			case 1:
				Platform.getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				return true;
			case 2:
				Platform.getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				return true;
		}
		return false;
	}

	@Override
	public final void hideNotify() {
		requestState(1);
	}

	@Override
	public final void showNotify() {
		requestState(2);
		if (state < 2) {
			state = 2;
		}
	}

	@Override
	protected void onKeyPressed(int keyCode) {
		int key = identityKey(keyCode);
		setKeyPressed(key, true);
		super.onKeyPressed(key);
	}

	@Override
	protected void onKeyReleased(int keyCode) {
		int key = identityKey(keyCode);
		setKeyPressed(key, false);
		super.onKeyReleased(key);
	}

	public int getFrameMillis() {
		return frameMillis;
	}

	public void setMinFrameMillis(int v) {
		requestedMinFrameMillis = v;
		clampFrameBounds();
	}

	public void setMaxFrameMillis(int v) {
		requestedMaxFrameMillis = v;
		clampFrameBounds();
	}

	private long currentMillis() {
		return System.currentTimeMillis();
	}

	private void onViewChanged() {
	}

	private void updateFrameTiming() {
		long now = currentMillis();
		if (resetTiming) {
			resetTiming = false;
			frameMillis = minFrameMillis;
			lagAccumulator = 0;
		} else {
			int elapsed = (int) (now - lastFrameTime);
			int target = elapsed < minFrameMillis ? minFrameMillis : elapsed;
			int delta = elapsed < 0 ? 0 : elapsed;
			int debt = target - delta;
			if (debt > 250) {
				debt = 250;
			} else if (debt < -250) {
				debt = -250;
			}
			lagAccumulator += debt;
			if (lagAccumulator > 40) {
				lagAccumulator -= -delta;
				sleepMillis(lagAccumulator / 8);
				now = currentMillis();
				int over = (int) (now - lastFrameTime);
				lagAccumulator = lagAccumulator + -Math.max(over, 0);
			}
			if (target > maxFrameMillis) {
				target = maxFrameMillis;
			}
			frameMillis = target;
		}
		lastFrameTime = now;
	}

	private void initTiming() {
	}

	private void resetInput() {
	}

	private void clampFrameBounds() {
		minFrameMillis = Math.min(requestedMinFrameMillis, requestedMaxFrameMillis);
		minFrameMillis = Math.max(minFrameMillis, 0);
		maxFrameMillis = Math.max(requestedMinFrameMillis, requestedMaxFrameMillis);
		maxFrameMillis = Math.max(maxFrameMillis, 1);
	}

	public boolean isSuspended(boolean value) {
		return false;
	}

	public void setClipRegion(Graphics g) {
		g.setClip(0, 0, viewWidth, viewHeight);
	}

	public boolean saveData(int key, byte[] data) {
		boolean ok;

		String name = "JgDataPersistence" + key;
		if (data != null) {
			try {
				FileOutputStream out = Platform.getActivity().openFileOutput(
						name, 0);
				try {
					out.write(data);
					ok = true;
				} catch (IOException e) {
					ok = false;
				}
				out.close();
			} catch (IOException e) {
				ok = false;
			}
		} else {
			ok = Platform.getActivity().deleteFile(
					name);
		}

		return ok;
	}

	public byte[] loadPersistedData(int key) {
		byte[] data = null;

		String name = "JgDataPersistence" + key;
		try {
			BufferedInputStream in = new BufferedInputStream(Platform.getActivity()
					.openFileInput(name));
			int avail = in.available();
			ByteArrayOutputStream dst = new ByteArrayOutputStream(
					avail <= 0 ? 1024 : avail);
			try {
				for (;;) {
					int c = in.read();
					if (c == -1) {
						break;
					}
					dst.write(c);
				}
				data = dst.toByteArray();
			} catch (IOException e) {
			}
			in.close();
			dst.close();
		} catch (IOException e) {
		}

		return data;
	}

	public final void loadStrings(int resourceId) {
		stringCache = null;
		stringBytes = null;
		stringOffsets = null;
		ResourceLoader.freeMemory();
		if (resourceId != -1) {
			try {
				DataInputStream dataInputStream = ResourceLoader
						.openStream(resourceId);
				stringOffsets = new char[1 + dataInputStream.readShort()];
				stringBytes = new byte[ResourceLoader.getSize(resourceId)
						- (stringOffsets.length << 1)];
				char offset = '\u0000';
				for (int i = 0; i < stringOffsets.length - 1; i++ ) {
					stringOffsets[i] = offset;
					short len = dataInputStream.readShort();
					if (len > 0) {
						dataInputStream.readFully(stringBytes, offset, len);
					}
					offset = (char) (offset + len);
				}
				stringOffsets[stringOffsets.length - 1] = offset;
				dataInputStream.close();
			} catch (Exception localException) {
			}
		}
	}

	private int queryOrientation() {
		int orientation;
		switch (Platform.getActivity().getRequestedOrientation()) {
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
				orientation = 2;
				break;
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
				orientation = 1;
				break;
			default:
				orientation = 0;
		}
		return orientation;
	}

	public int getOrientation() {
		return queryOrientation();
	}

	private void loadAssets() {
	}

	private void initGraphics() {
	}

	private static void drawGradient(Graphics g, int x, int y, int w,
			int h, int startColor, int endColor, boolean isHorizontal) {
		if ((w == 0) || (h == 0)) {
			return;
		}
		int startRed = startColor >> 16 & 0xFF;
		int startGreen = startColor >> 8 & 0xFF;
		int startBlue = startColor & 0xFF;
		int dr = (endColor >> 16 & 0xFF) - startRed;
		int dg = (endColor >> 8 & 0xFF) - startGreen;
		int db = (endColor & 0xFF) - startBlue;
		int steps = isHorizontal ? w : h;
		for (int i = 0; i < steps; i++ ) {
			int s = Math.max(1, steps - 1);
			int red = dr * i / s + startRed;
			int green = dg * i / s + startGreen;
			int blue = db * i / s + startBlue;
			g.setColor(blue | (red << 16 | green << 8));
			if (isHorizontal) {
				g.drawLine(x, y, x, y + h - 1);
				x += 1;
			} else {
				g.drawLine(x, y, x + w - 1, y);
				y += 1;
			}
		}
	}

	public static void fillArea(Graphics g, int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public static void drawGradientRect(Graphics g, int x, int y,
			int w, int h, int startColor, int endColor) {
		drawGradient(g, x, y, w, h, startColor, endColor, false);
	}

	public static void sleepMillis(int time) {
		if (time > 0) {
			if (time >= 50) {
				Thread.yield();
			}
			try {
				Thread.sleep(time);
			} catch (InterruptedException ie) {
			}
		}
	}

	public static Image createRgbImage(int[] rgb, int width, int height,
			boolean processAlpha) {
		ResourceLoader.freeMemory();
		Image ret = Image.createRGBImage(rgb, width, height, processAlpha);
		ResourceLoader.freeMemory();
		return ret;
	}

	public static void appendInt(StringBuffer sb, int number) {
		appendPadded(sb, number, 0);
	}

	public static void appendPadded(StringBuffer sb, int number,
			int padding) {
		appendIntAt(sb, number, padding, sb.length());
	}

	public static void appendIntAt(StringBuffer sb, int x, int padding,
			int where) {
		if (x < 0) {
			sb.insert(where, '-');
			x = -x;
			where += 1;
		}
		if (x < 65536) {
			int q;
			do {
				// (x * 52429) >>> 19 equals x / 10 for values below 65536
				q = 52429 * x >>> 19;
				int r = x - ((q << 3) + (q << 1));
				sb.insert(where, (char) (48 + r));
				x = q;
				padding -= 1;
			} while (q != 0);
			while (padding > 0) {
				padding -= 1;
				sb.insert(where, '0');
			}
		} else {
			sb.insert(where, x);
		}
	}

	public static void setGameThread(Thread game) {
		gameThread = game;
	}

	private int mapKeyCode(int keyCode) {
		int index;
		if (keyCode == 0) {
			index = -1;
		} else if (keyCode >= 64) {
			index = -1;
		} else if (keyCode < 0) {
			index = -1;
		} else {
			index = keyCode;
		}
		return index;
	}

	private int identityKey(int value) {
		return value;
	}

	private boolean hasBits(byte keyCode, byte mask) {
		return (keyFlagValue(keyCode) & mask) != 0;
	}

	private byte keyFlagValue(byte keyCode) {
		int index = mapKeyCode(keyCode);
		byte value;
		if (index >= 0) {
			value = this.frontKeys[index];
		} else {
			value = 0;
		}
		return value;
	}

	public boolean isKeyHeld(byte keyCode) {
		return hasBits(keyCode, defaultKeyMask);
	}

	private void setKeyFlag(int index, boolean isPressed) {
		int pressCount = backKeys[index] & 0x3F;
		if (isPressed) {
			if (pressCount < 63) {
				pressCount++;
			}
			backKeys[index] = ((byte) (pressCount | 0x40));
			this.keyPressedThisFrame = true;
		} else {
			if ((backKeys[index] & 0x40) != 0) {
				backKeys[index] = ((byte) (pressCount | 0xFFFFFF80));
			}
		}
	}

	private void setKeyPressed(int keyCode, boolean isPressed) {
		if (keyCode == 0) {
			return;
		}
		synchronized (frameLock) {
			if (isPressed) {
				this.keyPressedThisFrame = true;
			}
			for (int i = keyScanStart; i < 64; i++ ) {
				if (keyCodeMap[i] == keyCode) {
					if ((!isPressed) || ((backKeys[i] & 0x40) == 0)) {
						setKeyFlag(i, isPressed);
					}
				}
			}
		}
	}

	void updateFrame() {
	}

	private void renderFrame(Graphics targetGraphics) {
		if (targetGraphics == null) {
			needsRedraw = true;
			return;
		}
		getViewWidth();
		getViewHeight();
		boolean needsClearing = (screenWidth != viewWidth)
				|| (screenHeight != viewHeight);
		if (needsClearing) {
			if (fullRedraw) {
				int pad = (screenHeight - viewHeight + 1) >>> 1;
				targetGraphics.setColor(-16777216);
				if (pad > 0) {
					if (offsetY > 0) {
						targetGraphics.fillRect(0, 0, screenWidth, offsetY);
					}
					targetGraphics.fillRect(0, screenHeight - pad, screenWidth,
							pad);
				}
				pad = (screenWidth - viewWidth + 1) >>> 1;
				if (pad > 0) {
					if (offsetX > 0) {
						targetGraphics.fillRect(0, offsetY, offsetX, viewHeight);
					}
					targetGraphics.fillRect(screenWidth - pad, offsetY, pad,
							viewHeight);
				}
			}
			targetGraphics.translate(offsetX, offsetY);
		}
		setClipRegion(targetGraphics);
		paint(targetGraphics);
	}

	public void swapBuffers() {
		synchronized (frameLock) {
			beforeSwap();
			byte[] temp = frontKeys;
			frontKeys = backKeys;
			backKeys = temp;

			for (int i = 0; i < 64; i++ ) {
				backKeys[i] = ((byte) (frontKeys[i] & 0x40));
				if ((frontKeys[i] & 0x3F) != 0) {
					frontKeys[i] = ((byte) (frontKeys[i] | 0x40));
				}
			}
			keyPressedLastFrame = keyPressedThisFrame;
			keyPressedThisFrame = false;
			pendingA = 1;
			pendingB = 1;
			pendingC = 1;
			afterSwap();
		}
	}

	public void markDirty() {
		needsRedraw = true;
	}

	public void resetBuffers() {
		synchronized (frameLock) {
			for (int i = keyScanStart; i < 64; i++ ) {
				if ((frontKeys[i] & 0x40) != 0) {
					backKeys[i] = ((byte) 128);
				} else {
					backKeys[i] = 0;
				}
				frontKeys[i] = 0;
			}
			keyPressedThisFrame = false;
			keyPressedLastFrame = false;
			pendingA = 1;
			pendingB = 1;
			pendingC = 1;
		}
	}

	public void requestState(int newState) {
		if (state == 4) {
			return;
		}
		if (newState == 3) {
			setGameState(newState);
			return;
		}
		if ((newState == 1) || (newState == 2)) {
			if (state == 3) {
				if (newState == 1) {
					SoundManager sound = soundManager;
					if (sound != null) {
						sound.stopAll(-1);
					}
				} else {
					SoundManager sound = soundManager;
					if (sound != null) {
						sound.stopAll(-1);
					}
				}
			}

			if (gameThread == null) {
				pendingState = newState;
				lastEventTime = System.currentTimeMillis();
			} else {
				synchronized (gameThread) {
					pendingState = newState;
					lastEventTime = System.currentTimeMillis();
				}
			}
		} else {
			setGameState(newState);
		}
	}

	public void setGameState(int newState) {
		if (newState == 3) {
			if (state == 4) {
				return;
			}
			shutdownAll();
			host.exit();
		}
		if ((newState == 0) || (newState == 1) || (newState == 2)) {
			needsRedraw = true;
			resetTiming = true;
			resetBuffers();
		}
	}

	public abstract void updateGame();

	public abstract void paint(Graphics g);

}
