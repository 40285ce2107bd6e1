package unnamed;

import game.BloonsMIDlet;

public class BloonsCanvas extends GameCanvas {

    public static int screenWidth2;
    public static int screenHeight2;
    public static int halfWidth;
    public static int halfHeight;
    public GameScreen mapScreen;
    public RoundMenu gameScreen;
    public int musicId;
    public int volume;
    boolean musicPlaying;
    boolean sfxPlaying;
    public static int maxAlpha = 252;
    public static boolean updating = false;
    private SoundPlayer soundPlayer;
    public Effect[] effects;
    int touchX;
    int touchY;
    int flashFrames;
    Graphics offscreenGraphics;
    Image offscreenImage;
    private final int channelCount = 12;
    public final int stateMap = 0;
    public final int stateMenu = 9;
    public final int stateLevel = 10;
    public final int stateRound = 11;
    public final int stateNone = 0;
    public int textAnchor = 17;
    public int regionAnchor = 20;
    public int spacingA = 24;
    public int bottomLeftAnchor = 36;
    public int bottomRightAnchor = 40;
    public int bottomCenterAnchor = 33;
    public byte screenState = 0;
    public boolean soundReady = false;
    public boolean musicPending = false;
    public boolean clearBackground = true;
    public final int LEFT = 0;
    public final int RIGHT = 1;
    public final int UP = 2;
    public final int DOWN = 3;
    public final int buttonPause = 4;
    public final int buttonNext = 5;
    public final int buttonMenu = 6;
    public final int NONE = 7;
    public int pressedButton = NONE;
    public boolean pendingTouch = false;
    public int pendingAction = 0;
    public boolean pointerDown = false;
    public boolean initialized = false;
    public final int kindOne = 1;
    public final int kindTwo = 2;
    public final int kindThree = 3;
    public int stage = kindOne;
    public int pressX;
    public int pressY;
    public boolean touchLocked = false;
    private final int phaseA = 0;
    private final int phaseB = 1;
    private final int phaseC = 2;
    private int pendingState = 0;
    private int lastWidth = 0;
    public boolean drawing = true;
    private long lastTouchTime = 0L;
    public final int maxRounds = 3;
    private int frameCounter = 0;
    public boolean redrawPending = false;
    long lastTick = 0L;
    boolean needInit = true;
    boolean stepPending = false;
    public int step = 0;
    public int touchPhase = 0;
    public int selectedIndex = -100;
    public int spare = 0;
    final int maxSteps = 3;
    private boolean ready = false;
    boolean resetPending = false;
    public boolean ignoreInput = false;
    public boolean waitingSound = false;
    public boolean touchPending = false;
    public boolean menuActive = false;
    public boolean pendingPress = false;
    public boolean allowPress = false;
    byte selectedItem = -1;
    int lastX = -100;
    int lastY = -100;
    int lastMenu = -100;
    private final int margin = 50;
    public boolean skipTouch = false;
    public int downX = -100;
    public int downY = -100;
    boolean wasActive = false;
    /**
     * These defaults read screenWidth2 and screenHeight2 when the canvas is constructed, before
     * setGameState(0) sets them, so they hold whatever the statics were at that moment.
     */
    public int offsetX = 0, leftX = screenHeight2 - margin, width1 = 100, centerY = 50;
    public int rightX = screenWidth2 - 100, bottomY = screenHeight2 - margin, width2 = 100, centerY2 = 50, zeroY = 0;
    public int bottomY2 = screenHeight2 - margin, marginY = 50, negMargin = -50, rightX2 = screenWidth2 - 100, offsetY = screenHeight2 - margin - (screenHeight2 + 60);
    public int marginY2 = 50, negMargin2 = -50;
    public boolean debugFlag = false;
    public BloonsMIDlet midlet;
    public BloonsMIDlet app;

    public BloonsCanvas(BloonsMIDlet midlet) {
        super(midlet);
        this.midlet = midlet;
        this.setVisible(true);
        this.app = midlet;
        this.pendingState = 0;
        this.initialized = true;
        this.ready = true;
    }

    private boolean hitLeftButton(int x, int y) {
        return false;
    }

    private boolean hitRightButton(int x, int y) {
        return false;
    }

    private boolean hitUpButton(int x, int y) {
        return false;
    }

    private boolean hitDownButton(int x, int y) {
        return false;
    }

    private void readAppProperties() {
        if (this.midlet.propertiesUnread) {
            this.midlet.propertiesUnread = false;
            this.midlet.getAppProperty(this.midlet.subscriptionUrlKey);
            this.midlet.clearPending();
            this.midlet.carrierCode = this.midlet.getAppProperty("more_games_url");
            if (this.midlet.carrierCode != null && !this.midlet.carrierCode.equals("")) {
                this.midlet.trialMode = true;
            } else {
                this.midlet.trialMode = false;
            }

            this.midlet.midletName = this.midlet.getAppProperty("MIDlet-Name");
            if (this.midlet.midletName == null) {
                this.midlet.midletName = "Bloons";
            }

            this.midlet.vendorName = "Acme Studio";
            this.midlet.midletVersion = this.midlet.getAppProperty("MIDlet-Version");
            if (this.midlet.midletVersion == null) {
                this.midlet.midletVersion = "1.0.0";
            }

            this.midlet.locale = this.midlet.getAppProperty("Force-Locale");
            this.midlet.getAppProperty("Demo-Mode");
        }

    }

    /**
     * Per-frame logic, called from updateGame once the canvas is ready. Order matters: back-key
     * handling, one-time setup, pending touch phases, the pending key step, then the screen update
     * and animation counters.
     */
    private void tick() {
        // Flag 15 acts as the back request. On the map, states above 3 other than 11 exit the
        // game; states 14, 8, 10 and 9 send key 29 and drop to state 7, and state 11 sends key 29
        // and returns to state 7 only when no round menu is open.
        if (this.mapScreen != null && this.isKeyHeld((byte) 15)) {
            updating = true;
            if (this.screenState == stateMap && this.mapScreen.state > 3) {
                if (this.mapScreen.state != 14 && this.mapScreen.state != 8 && this.mapScreen.state != 10 && this.mapScreen.state != 9) {
                    if (this.mapScreen.state != 11) {
                        this.exitGame();
                    } else if (RoundMenu.inMenu) {
                        this.mapScreen.onKeyPressed((byte) 29);
                    } else {
                        this.mapScreen.onKeyPressed((byte) 29);
                        this.mapScreen.state = 7;
                    }
                } else {
                    this.mapScreen.onKeyPressed((byte) 29);
                    this.mapScreen.state = 7;
                }
            } else if (this.gameScreen != null && this.screenState == 1 && this.gameScreen.levelView != null && !this.gameScreen.slidingOut && LevelView.tapCount == 0 && !this.gameScreen.levelView.isAnimating() && !this.gameScreen.levelView.isScrolling() && !this.gameScreen.levelView.isMoving()) {
                if (this.gameScreen.paused) {
                    if (this.gameScreen.holdActive) {
                        this.gameScreen.releaseHold();
                    } else if (this.gameScreen.releasePending) {
                        this.gameScreen.releaseHold();
                    } else {
                        this.gameScreen.closeMenu();
                        // Closing the menu by back sets skipTouch so the same gesture does not
                        // also reach the level; handlePress clears it again.
                        this.skipTouch = true;
                    }
                } else {
                    RoundMenu.inMenu = true;
                }
            }

            updating = false;
        }

        // Setup runs once, only after mapScreen exists; needInit stays true until then so it is
        // retried every frame.
        if (this.needInit) {
            if (this.screenState != stateMap && this.mapScreen != null) {
                for (int i = 0; i < 10; ++i) {
                    this.mapScreen.init();
                }

                this.mapScreen.ensureSubScreens();
                this.loadStrings(9216);
                this.gameScreen = new RoundMenu(this, 5133);
            }

            if (this.mapScreen != null) {
                this.needInit = false;
            }
        }

        // A touch in a round is processed over four frames: phase 0 resolves which menu row was
        // hit, phase 3 confirms it, and phases 1 and 2 only wait.
        if (this.touchPending && this.screenState == 1 && this.mapScreen != null && this.gameScreen != null) {
            if (this.touchPhase == 3) {
                if (this.gameScreen.paused) {
                    this.confirmSelection();
                }

                this.touchPending = false;
            } else if (this.touchPhase == 0) {
                if (this.gameScreen.paused) {
                    this.findSelectedItem();
                }

                // Menu rows 0 to 3 map to selections 40 to 43; selectedItem of -1 leaves the
                // current selection unchanged.
                switch (this.selectedItem) {
                    case 0:
                        this.mapScreen.menuSelection = 40;
                        break;
                    case 1:
                        this.mapScreen.menuSelection = 41;
                        break;
                    case 2:
                        this.mapScreen.menuSelection = 42;
                        break;
                    case 3:
                        this.mapScreen.menuSelection = 43;
                }

                this.selectedIndex = this.mapScreen.menuSelection;
            }

            if (this.touchPhase < 3) {
                ++this.touchPhase;
            } else {
                this.touchPhase = 0;
            }
        }

        // A map touch is delayed three frames: step 0 lets the map pick the item under the touch,
        // and step 3 delivers the stored action as a key press and clears the pending state.
        if (this.stepPending && this.mapScreen != null) {
            if (this.step == 0) {
                if (this.mapScreen.state == 7) {
                    this.mapScreen.pickMenuFromTouch();
                } else if (this.mapScreen.state == 4) {
                    this.mapScreen.pickLevelFromTouch();
                }
            }

            ++this.step;
            if (this.step == maxSteps) {
                if (this.screenState == stateMap) {
                    this.mapScreen.onKeyPressed((byte) this.pendingAction);
                }

                this.pendingPress = false;
                this.step = 0;
                this.stepPending = false;
                // Resetting the selected row to -1 means no row stays highlighted once the touch
                // has been handled.
                this.mapScreen.selectedLevelRow = -1;
            }
        }

        this.update();
        if (this.gameScreen != null && this.gameScreen.levelView != null && !this.gameScreen.paused) {
            // LevelView.animFrame cycles 0 to 5 and only advances while the round is not paused.
            ++LevelView.animFrame;
            if (LevelView.animFrame >= 6) {
                LevelView.animFrame = 0;
            }
        }

        if (this.mapScreen != null) {
            if (this.mapScreen.state == 7) {
                this.menuActive = true;
            } else {
                this.menuActive = false;
            }
        }

        if (this.gameScreen != null && this.gameScreen.levelView != null && !this.touchPending && !this.gameScreen.paused) {
            this.gameScreen.levelView.tickAnim();
        }

        // While a finger is on either bottom soft button, the map's menu highlight is cleared,
        // using -100 as the no-selection marker.
        if (this.pointerDown && (this.isNextButtonHit(this.pressX, this.pressY) || this.isPauseButtonHit(this.pressX, this.pressY))) {
            this.mapScreen.menuSelection = -100;
        }

    }

    /**
     * Button defaults are reset to the normal position every frame and only moved to the alternate
     * position while the map is in state 8.
     */
    private void update() {
        RoundMenu.defaultButtonX = RoundMenu.buttonX;
        RoundMenu.defaultButtonY = RoundMenu.buttonY;
        if (this.screenState == stateMap) {
            this.mapScreen.update(0);
            if (this.mapScreen.state == 8) {
                RoundMenu.defaultButtonX = RoundMenu.altButtonX;
                RoundMenu.defaultButtonY = RoundMenu.altButtonY;
            }
        } else if (this.screenState == 1) {
            this.gameScreen.update();
        }

        if (this.effects != null) {
            for (int i = 0; i < this.effects.length; ++i) {
                if (this.effects[i].isActive()) {
                    this.effects[i].update();
                } else if (Rng.next(500) == 99) {
                    this.effects[i].spawn();
                }
            }
        }

    }

    private void render(Graphics g) {
        // Screen shake: the offset flips direction on every other step
        if (LevelView.shaking) {
            // Shake is horizontal when the display is rotated and vertical otherwise; its size
            // shrinks as shakeStep approaches shakeRange, e.g. range 8 at step 2 gives offsets of
            // 6, then -5 at step 3.
            if (screenWidth2 != this.getWidth() && screenHeight2 != this.getHeight()) {
                if (LevelView.shakeStep % 2 == 0) {
                    g.translate(LevelView.shakeRange - LevelView.shakeStep, 0);
                } else {
                    g.translate((LevelView.shakeRange - LevelView.shakeStep) * -1, 0);
                }
            } else if (LevelView.shakeStep % 2 == 0) {
                g.translate(0, LevelView.shakeRange - LevelView.shakeStep);
            } else {
                g.translate(0, (LevelView.shakeRange - LevelView.shakeStep) * -1);
            }
        } else {
            g.translate(0, 0);
        }

        try {
            this.drawing = true;
            this.lastWidth = this.getWidth();
            if (this.mapScreen != null) {
                this.mapScreen.backdropDrawn = false;
            }

            if (this.clearBackground) {
                g.setColor(0);
                g.fillRect(0, 0, screenWidth2, screenHeight2);
            }

            // When the display is rotated or a redraw is requested, the screen is painted into the
            // landscape offscreen image and then drawn with transform 5 so it appears rotated on
            // the portrait panel.
            if (screenWidth2 != this.getWidth() && screenHeight2 != this.getHeight() || this.redrawPending) {
                this.redrawPending = false;
                if (this.screenState == stateMap) {
                    this.mapScreen.paint(this.offscreenGraphics);
                } else if (this.screenState == 1) {
                    this.gameScreen.paint(this.offscreenGraphics);
                }

                g.setClip(0, 0, screenWidth2, screenWidth2);
                g.drawRegion(this.offscreenImage, 0, 0, this.offscreenImage.getWidth(), this.offscreenImage.getHeight(), 5, 0, 0, this.regionAnchor);
                this.drawing = false;
            } else {
                if (this.flashFrames != 0) {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, screenWidth2, screenWidth2);
                    --this.flashFrames;
                }

                if (this.screenState == stateMap) {
                    this.mapScreen.paint(g);
                } else if (this.screenState == 1) {
                    this.gameScreen.paint(g);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The text panel is re-shown once after the tap counter returns to zero; resetPending arms
        // while tapCount is 0 and fires on the next frame with taps pending, or directly in map
        // states 11 and 14.
        if (this.mapScreen.state != 11 && this.mapScreen.state != 14) {
            if (LevelView.tapCount != 0) {
                if (this.resetPending) {
                    this.mapScreen.textPanel.showing = true;
                    this.mapScreen.textPanel.hiding = false;
                    this.resetPending = false;
                }
            } else {
                this.resetPending = true;
            }
        } else if (this.resetPending && this.mapScreen != null && this.mapScreen.textPanel != null) {
            this.mapScreen.textPanel.showing = true;
            this.mapScreen.textPanel.hiding = false;
            this.resetPending = false;
        }

        // flashFrames counts down once per frame here, so a value of 7 set by state 4 gives a
        // white flash of up to 7 frames.
        if (this.flashFrames != 0) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, screenWidth2, screenWidth2);
            --this.flashFrames;
        }

    }

    /**
     * The pause button is the bottom-left area left of buttonTextX and within textHeight of the
     * bottom edge; the next button is the matching bottom-right area.
     */
    public boolean isPauseButtonHit(int x, int y) {
        boolean hit = false;
        if (x <= this.mapScreen.buttonTextX && y >= screenHeight2 - this.mapScreen.textHeight) {
            hit = true;
        }

        return hit;
    }

    public boolean isNextButtonHit(int x, int y) {
        boolean hit = false;
        if (x >= this.mapScreen.rightTextX && y >= screenHeight2 - this.mapScreen.textHeight) {
            hit = true;
        }

        return hit;
    }

    /**
     * On the map, presses only record a pendingAction that tick delivers three frames later;
     * during a round, presses go straight to the round screen or the level.
     */
    public void handlePress(int x, int y) {
        this.downX = x;
        this.downY = y;
        this.touchPending = true;
        // While taps are being counted and the panel is sliding, the press is recorded but
        // otherwise ignored.
        if (this.gameScreen != null && this.gameScreen.levelView != null && LevelView.tapCount > 0 && this.mapScreen.slideOffset > 0) {
            return;
        }

        if (this.screenState == 1 && this.gameScreen != null && this.gameScreen.levelView != null) {
            boolean onButton = false;
            if (!this.isPauseButtonHit(x, y) && !this.isNextButtonHit(x, y)) {
                if (!this.hitLeftButton(x, y)) {
                    if (!this.hitRightButton(x, y)) {
                        onButton = false;
                    } else {
                        onButton = true;
                    }
                } else {
                    onButton = true;
                }
            } else {
                onButton = true;
            }

            if (!onButton && !RoundMenu.inMenu && !this.gameScreen.paused) {
                if (!this.skipTouch) {
                    this.gameScreen.levelView.touchAt(x, y);
                }

                if (this.gameScreen.roundNumber == 5182 && this.gameScreen.roundStarted) {
                    this.gameScreen.onKeyPressed((byte) 21);
                }
            } else if (this.isPauseButtonHit(x, y) && (!RoundMenu.inMenu || this.gameScreen.releasePending || this.gameScreen.holdActive)) {
                this.pressedButton = buttonPause;
                if (LevelView.tapCount == 0) {
                    this.gameScreen.onKeyReleased((byte) 27);
                } else {
                    this.mapScreen.startSlide();
                    // Each soft-button press during the tap count shows the next page from 48
                    // up; after the fourth tap the level finishes the click sequence.
                    this.mapScreen.textPanel.show(LevelView.tapCount + 47, screenWidth2 - this.mapScreen.factor - (this.mapScreen.shadowOffset << 1), this.mapScreen.fadeSpeed);
                    ++LevelView.tapCount;
                    if (LevelView.tapCount > 3) {
                        this.gameScreen.levelView.finishClicks();
                    }
                }
            } else if (this.isNextButtonHit(x, y)) {
                this.pressedButton = buttonNext;
                if (LevelView.tapCount == 0) {
                    this.gameScreen.onKeyReleased((byte) 29);
                } else {
                    this.mapScreen.startSlide();
                    this.mapScreen.textPanel.show(LevelView.tapCount + 47, screenWidth2 - this.mapScreen.factor - (this.mapScreen.shadowOffset << 1), this.mapScreen.fadeSpeed);
                    ++LevelView.tapCount;
                    if (LevelView.tapCount > 3) {
                        this.gameScreen.levelView.finishClicks();
                    }
                }
            } else if ((RoundMenu.inMenu || LevelView.locked) && this.hitUpButton(x, y)) {
                this.pressedButton = UP;
                this.gameScreen.onKeyReleased((byte) 1);
            } else if ((RoundMenu.inMenu || LevelView.locked) && this.hitDownButton(x, y)) {
                this.pressedButton = DOWN;
                this.gameScreen.onKeyReleased((byte) 6);
            } else if (this.hitLeftButton(x, y)) {
                this.pressedButton = LEFT;
                this.gameScreen.onKeyReleased((byte) 2);
            } else if (this.hitRightButton(x, y)) {
                this.pressedButton = RIGHT;
                this.gameScreen.onKeyReleased((byte) 5);
            } else if (this.gameScreen != null && !RoundMenu.inMenu && !this.skipTouch) {
                this.pressedButton = buttonMenu;
                if (this.gameScreen.paused && this.gameScreen.levelView != null && !onButton) {
                }
            }
        } else {
            if (this.gameScreen != null) {
                this.gameScreen.paused = false;
            }

            if (this.isPauseButtonHit(x, y)) {
                if (this.mapScreen != null) {
                    if (this.mapScreen.state != 6) {
                        if (this.mapScreen.state != 7 && this.mapScreen.state != 4) {
                            this.pressedButton = buttonPause;
                            this.pendingAction = 27;
                        } else {
                            // Pressing pause on the menu or level list yields -100, which no key
                            // handler acts on, and clears the highlight.
                            this.pendingAction = -100;
                            this.mapScreen.menuSelection = -100;
                        }
                    } else {
                        this.mapScreen.openWorldMap();
                    }
                }
            } else if (this.isNextButtonHit(x, y)) {
                if (this.mapScreen != null) {
                    if (this.mapScreen.state != 6) {
                        this.pressedButton = buttonNext;
                        this.pendingAction = 29;
                    } else {
                        this.mapScreen.openWorldMap();
                        this.pendingAction = -100;
                        this.mapScreen.menuSelection = -100;
                    }
                }
            } else if (this.hitUpButton(x, y)) {
                this.pressedButton = UP;
                this.pendingAction = 1;
            } else if (this.hitDownButton(x, y)) {
                this.pressedButton = DOWN;
                this.pendingAction = 6;
            } else if (this.mapScreen.state == 8 && this.hitLeftButton(x, y)) {
                this.pressedButton = LEFT;
                this.pendingAction = 2;
            } else if (this.mapScreen.state == 8 && this.hitRightButton(x, y)) {
                this.pressedButton = RIGHT;
                this.pendingAction = 5;
            } else if (this.mapScreen.state == 9 && this.mapScreen.nameEntry != null) {
                this.mapScreen.nameEntry.onPress(x, y);
            } else {
                // Any other press on the map becomes action 8.
                this.pendingAction = 8;
            }
        }

        this.skipTouch = false;
    }

    public boolean isInRect(int px, int py, int left, int top, int width, int height) {
        return px >= left && px <= left + width && py >= top && py <= top + height;
    }

    @Override
    public void setGameState(int state) {
        // States: 0 sets up the screen, buffers, effects and map; 1 pauses the round into its menu
        // and silences sound; 2 restores the drag selection and forces a redraw; 5 resumes timing
        // and music; 3 stops sound; 4 starts a flash.
        if (state == 0) {
            screenWidth2 = this.getViewWidth();
            screenHeight2 = this.getViewHeight();
            // Known portrait panel sizes are swapped to landscape, so the game always lays out
            // with width greater than height. Any other portrait size is swapped generically
            // below.
            if (screenWidth2 == 320 && screenHeight2 == 480) {
                screenWidth2 = 480;
                screenHeight2 = 320;
            } else if (screenWidth2 == 480 && screenHeight2 == 854) {
                screenWidth2 = 854;
                screenHeight2 = 480;
            } else if (screenWidth2 == 480 && screenHeight2 == 800) {
                screenWidth2 = 800;
                screenHeight2 = 480;
            } else if (screenHeight2 > screenWidth2) {
                screenWidth2 = this.getViewHeight();
                screenHeight2 = this.getViewWidth();
            }

            // Half sizes are derived after the swap, so halfWidth is half the landscape width,
            // e.g. 240 for a 480x320 frame.
            halfWidth = screenWidth2 >> 1;
            halfHeight = screenHeight2 >> 1;
            // The offscreen buffer is created once at the landscape size; a later state 0 keeps
            // the first buffer even if the measured size changes.
            if (this.offscreenImage == null) {
                this.offscreenImage = Image.createImage(screenWidth2, screenHeight2);
                this.offscreenGraphics = this.offscreenImage.getGraphics();
            }

            this.readAppProperties();
            this.effects = new Effect[3];

            for (int i = 0; i < 3; ++i) {
                this.effects[i] = new Effect();
            }

            this.musicPlaying = false;
            this.sfxPlaying = false;
            this.setMaxFrameMillis(100);
            this.setMinFrameMillis(40);
            // mapScreen is only built while screenState is stateMap; tick and render read
            // mapScreen before checking it for null in places, so this must run before the first
            // frame.
            if (this.screenState == stateMap) {
                this.mapScreen = new GameScreen(this);
            }

            this.isSuspended(true);
            this.flashFrames = 0;
        } else if (state == 1) {
            if (this.screenState == 1) {
                if (this.gameScreen != null && this.gameScreen.levelView != null && this.gameScreen.levelView.needsRefresh) {
                    this.gameScreen.levelView.needsRefresh = false;
                    this.gameScreen.levelView.prevMoving = this.gameScreen.levelView.moving;
                }

                // Entering state 1 during a round opens the round menu only if the level is idle
                // and not locked, so a busy or locked level is not interrupted.
                if (this.gameScreen != null && this.gameScreen.levelView != null && this.mapScreen != null && !this.gameScreen.levelView.isScrolling() && !this.gameScreen.levelView.isMoving() && LevelView.tapCount == 0 && !this.gameScreen.levelView.isAnimating() && !RoundMenu.inMenu) {
                    if (!LevelView.locked) {
                        this.stopSounds();
                        RoundMenu.inMenu = true;
                        // The panel starts at -221, above the screen, so it can slide in.
                        this.gameScreen.panelY = -221;
                        this.gameScreen.game.mapScreen.menuSelection = 40;
                    }
                }
            }

            this.lastTick = System.currentTimeMillis();
            if (this.soundPlayer != null) {
                this.soundPlayer.play(-1);
                this.soundPlayer.setEnabled(false);
            }
        } else if (state == 2) {
            this.redrawPending = true;
            this.mapScreen.menuSelection = this.lastMenu;
        } else if (state == 5) {
            // Resetting lastTime in map states 1 and 3 stops time spent suspended counting as
            // elapsed time.
            if (this.screenState == stateMap && (this.mapScreen.state == 1 || this.mapScreen.state == 3)) {
                this.mapScreen.lastTime = System.currentTimeMillis();
            }

            if (this.screenState == stateMap && this.mapScreen != null && this.mapScreen.state == 7) {
                if (this.musicPending) {
                    this.startMusic(this.musicId);
                }
            } else if (this.screenState == 1 && this.gameScreen != null) {
                if (this.gameScreen.paused) {
                    this.musicPending = false;
                } else {
                    this.musicPending = true;
                }
            }
        } else if (state == 3) {
            if (this.midlet != null && this.soundPlayer != null) {
                this.soundPlayer.play(-1);
            }
        } else if (state == 4) {
            this.flashFrames = 7;
        }

        super.setGameState(state);
    }

    public void startMusic(int musicId) {
        // Id 9 plays without replacing the stored musicId, so the stored track survives it.
        if (musicId != 9) {
            this.musicId = musicId;
        }

        if (this.soundReady) {
            this.stopSounds();
            this.musicPending = true;
            this.soundPlayer.setEnabled(true);
            if (musicId == 0) {
                this.soundPlayer.playTone(0, musicId);
            } else {
                this.soundPlayer.playTone(0, musicId);
            }
        }
    }

    public void confirmSelection() {
        if (RoundMenu.inMenu) {
            this.selectedItem = -1;
            this.findSelectedItem();
            if (this.selectedItem >= 0) {
                switch (this.selectedItem) {
                    case 0:
                        this.mapScreen.menuSelection = 40;
                        break;
                    case 1:
                        this.mapScreen.menuSelection = 41;
                        break;
                    case 2:
                        this.mapScreen.menuSelection = 42;
                        this.mapScreen.state = 11;
                        this.screenState = stateMap;
                        break;
                    case 3:
                        this.mapScreen.menuSelection = 43;
                        this.mapScreen.exitPending = true;
                }

                this.selectedIndex = this.mapScreen.menuSelection;
                if (this.gameScreen.paused) {
                    this.gameScreen.handleMenuSelect();
                }
            }
        }

    }

    /**
     * Rows are menuTop plus row times (selectedRow + maxDigits) and each row is selectedRow tall;
     * a press in the gap between rows leaves selectedItem unchanged.
     */
    public void findSelectedItem() {
        if (this.pressY >= RoundMenu.menuTop && this.pressY <= RoundMenu.menuTop + RoundMenu.menuColumns * (RoundMenu.selectedRow + RoundMenu.maxDigits) && this.pressX >= RoundMenu.menuSpacing && this.pressX <= RoundMenu.menuWidth) {
            for (byte row = 0; row < RoundMenu.menuColumns; ++row) {
                if (this.pressY >= RoundMenu.menuTop + row * (RoundMenu.selectedRow + RoundMenu.maxDigits) && this.pressY <= RoundMenu.menuTop + row * (RoundMenu.selectedRow + RoundMenu.maxDigits) + RoundMenu.selectedRow) {
                    this.selectedItem = row;
                    break;
                }
            }
        }

    }

    /**
     * Loads the 12 sound channels; channel 0 is looped with -1 and the others play once.
     */
    public void initSounds() {
        if (this.soundPlayer == null) {
            this.soundPlayer = new SoundManager(this, channelCount);
        }

        this.soundPlayer.playSequence(0, 8198, -1, 1);
        this.soundPlayer.playSequence(1, 8192, 1, 1);
        this.soundPlayer.playSequence(2, 8193, 1, 1);
        this.soundPlayer.playSequence(3, 8194, 1, 1);
        this.soundPlayer.playSequence(4, 8195, 1, 1);
        this.soundPlayer.playSequence(5, 8196, 1, 1);
        this.soundPlayer.playSequence(6, 8199, 1, 1);
        this.soundPlayer.playSequence(7, 8201, 1, 1);
        this.soundPlayer.playSequence(8, 8202, 1, 1);
        this.soundPlayer.playSequence(9, 8200, 1, 1);
        this.soundPlayer.playSequence(10, 8197, 1, 1);
        this.soundPlayer.playSequence(11, 8203, 1, 1);
        this.soundPlayer.setEnabled(true);
    }

    public void exitGame() {
        this.soundPlayer.play(-1);
        this.soundPlayer.shutdown();
        System.gc();
        this.requestState(3);
    }

    public void stopSounds() {
        this.musicPending = false;
        this.soundPlayer.play(-1);
        this.soundPlayer.setEnabled(false);
    }

    /**
     * Volume moves in steps of 30 and is clamped to 0 to 100, so the levels reached from 0 are 30,
     * 60, 90, 100.
     */
    public void volumeUp() {
        this.volume += 30;
        if (this.volume > 100) {
            this.volume = 100;
        }

        this.soundPlayer.setChannelVolume(0, this.volume);
    }

    public void volumeDown() {
        this.volume -= 30;
        if (this.volume < 0) {
            this.volume = 0;
        }

        this.soundPlayer.setChannelVolume(0, this.volume);
    }

    @Override
    public void updateGame() {
        this.swapBuffers();
        // If the canvas is not ready only the back flag is handled, and it exits.
        if (this.ready) {
            this.tick();
        } else if (this.isKeyHeld((byte) 15)) {
            this.exitGame();
        }

    }

    public void drawFrame(Graphics g, int x, int y) {
        this.animate(g);
    }

    @Override
    public void onPointerPressed(int px, int py) {
        // Map touch coordinates into the landscape frame when the display is rotated
        int x;
        int y;
        // The logical frame is always landscape; when the physical width differs from it the
        // display is portrait, so the touch is rotated: physical (px, py) becomes (py,
        // screenHeight2 - px). For a 320x480 portrait panel, a touch at (10, 100) maps to (100,
        // 310).
        if (this.getWidth() != screenWidth2) {
            x = py;
            y = screenHeight2 - px;
        } else {
            x = px;
            y = py;
        }

        this.touchX = x;
        this.touchY = y;
        this.pendingPress = true;
        this.pressX = x;
        this.pressY = y;
        this.touchPending = true;
        this.stepPending = true;
        if (this.mapScreen != null) {
            if (this.mapScreen.state == 9) {
                this.mapScreen.allowBack = true;
            } else {
                this.mapScreen.allowBack = false;
            }
        }

        this.pressX = x;
        this.pressY = y;
        this.handlePress(x, y);
        this.pointerDown = true;
        // With an 8-character name, presses in the bottom-right and bottom-left corners below y
        // 260 disable allowPress; other presses enable it.
        if (this.mapScreen != null && this.mapScreen.nameEntry != null && this.mapScreen.state == 9 && this.mapScreen.nameEntry.name.length() == 8) {
            if (x > 360 && y > 260) {
                this.allowPress = false;
            } else if (x > 0 && x < 120 && y > 260) {
                this.allowPress = false;
            } else {
                this.allowPress = true;
            }
        }

    }

    @Override
    protected void onPointerReleased(int px, int py) {
        int x;
        int y;
        // Same rotation as onPointerPressed; press, release and drag must agree or a release lands
        // on a different control than its press.
        if (this.getWidth() != screenWidth2) {
            x = py;
            y = screenHeight2 - px;
        } else {
            x = px;
            y = py;
        }

        this.lastX = x;
        this.pointerDown = false;
        this.pressedButton = NONE;
        if (this.screenState == 1 && this.gameScreen != null && this.gameScreen.levelView != null) {
            boolean onButton = false;
            if (!this.isPauseButtonHit(x, y) && !this.isNextButtonHit(x, y)) {
                if (!this.hitLeftButton(x, y)) {
                    if (!this.hitRightButton(x, y)) {
                        onButton = false;
                    } else {
                        onButton = true;
                    }
                } else {
                    onButton = true;
                }
            } else {
                onButton = true;
            }

            if (!this.gameScreen.paused && !onButton && this.gameScreen != null && this.gameScreen.levelView != null) {
                if (!this.skipTouch) {
                    this.gameScreen.levelView.releaseAt(x, y);
                }
            } else if (this.isPauseButtonHit(x, y) && (!RoundMenu.inMenu || this.gameScreen.releasePending || this.gameScreen.holdActive)) {
                this.gameScreen.onKeyPressed((byte) 27);
            } else if (this.isNextButtonHit(x, y)) {
                this.gameScreen.onKeyPressed((byte) 29);
            } else if ((RoundMenu.inMenu || LevelView.locked) && this.hitUpButton(x, y)) {
                this.gameScreen.onKeyPressed((byte) 1);
            } else if ((RoundMenu.inMenu || LevelView.locked) && this.hitDownButton(x, y)) {
                this.gameScreen.onKeyPressed((byte) 6);
            } else if (this.hitLeftButton(x, y)) {
                this.gameScreen.onKeyPressed((byte) 2);
            } else if (this.hitRightButton(x, y)) {
                this.gameScreen.onKeyPressed((byte) 5);
            } else if (!RoundMenu.inMenu) {
                if (this.gameScreen.slidingOut) {
                    this.gameScreen.onKeyPressed((byte) 21);
                }

                if (this.gameScreen != null && this.gameScreen.levelView != null && !this.skipTouch) {
                    this.gameScreen.levelView.releaseAt(x, y);
                }
            }
        } else if (this.mapScreen != null) {
            if (this.isPauseButtonHit(x, y)) {
                if (this.mapScreen.state == 7 || this.mapScreen.state == 4) {
                    this.mapScreen.menuSelection = -100;
                }
            } else if (!this.isNextButtonHit(x, y) && !this.hitUpButton(x, y) && !this.hitDownButton(x, y) && (this.mapScreen.state != 8 || !this.hitLeftButton(x, y)) && (this.mapScreen.state != 8 || !this.hitRightButton(x, y)) && this.mapScreen.state == 9 && this.mapScreen.nameEntry != null) {
                this.mapScreen.nameEntry.onRelease(x, y);
            }
        }

    }

    @Override
    protected void onPointerDragged(int px, int py) {
        int x;
        int y;
        // Same rotation as onPointerPressed so drag deltas are measured in the landscape frame.
        if (this.getWidth() != screenWidth2) {
            x = py;
            y = screenHeight2 - px;
        } else {
            x = px;
            y = py;
        }

        this.pressedButton = NONE;
        // Drags in the strip from scrollOffset to 50 pixels right of it scroll the text panel one
        // step per move of more than 1 pixel; selections 15, 16 and 42 are the scrollable ones.
        if (this.mapScreen != null && this.mapScreen.textPanel != null && (this.mapScreen.menuSelection == 15 || this.mapScreen.menuSelection == 16 || this.mapScreen.menuSelection == 42)) {
            this.lastMenu = this.mapScreen.menuSelection;
            if (x > GameScreen.scrollOffset && x < GameScreen.scrollOffset + 50 && y > 0 && y < screenHeight2) {
                this.mapScreen.textPanel.scrolling = true;
                if (y - this.lastY > 1) {
                    this.mapScreen.textPanel.scroll(false);
                }

                if (y - this.lastY < -1) {
                    this.mapScreen.textPanel.scroll(true);
                }
            } else {
                this.mapScreen.textPanel.scrolling = false;
            }
        }

        this.lastY = y;
        this.lastX = x;
        if (this.gameScreen == null || !RoundMenu.inMenu) {
            boolean onButton = false;
            if (this.gameScreen != null && this.gameScreen.levelView != null) {
                if (!this.isPauseButtonHit(x, y) && !this.isNextButtonHit(x, y)) {
                    if (!this.hitLeftButton(x, y)) {
                        if (!this.hitRightButton(x, y)) {
                            onButton = false;
                        } else {
                            onButton = true;
                        }
                    } else {
                        onButton = true;
                    }
                } else {
                    onButton = true;
                }
            }

            if (this.gameScreen != null && this.gameScreen.levelView != null && !this.gameScreen.paused && !onButton && this.screenState == 1 && !RoundMenu.inMenu && !this.skipTouch) {
                this.gameScreen.levelView.touchAt(x, y);
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        // Before the canvas is ready a fixed message is drawn instead of the game.
        if (!this.ready) {
            g.translate(0, 0);
            g.setColor(0);
            this.fillArea(g, 0, 0, screenWidth2, screenHeight2 << 1);
            g.setColor(16777215);
            this.playSound(2);
            this.drawText(g, "Sorry! This build is meant ", halfHeight, halfWidth - this.getFontHeight() * 2, this.textAnchor);
            this.drawText(g, "for G1 device.", halfHeight, halfWidth - this.getFontHeight(), this.textAnchor);
            this.drawText(g, "Please download the", halfHeight, halfWidth, this.textAnchor);
            this.drawText(g, "Droid build.", halfHeight, halfWidth + this.getFontHeight(), this.textAnchor);
            this.drawText(g, "Press back key to exit", halfHeight, halfWidth + this.getFontHeight() * 2, this.textAnchor);
        } else {
            this.render(g);
        }

    }

    public void animate(Graphics g) {
        ++this.frameCounter;
        if (this.frameCounter >= 6) {
            this.frameCounter = 0;
        }
    }
}
