/*
 * Runs a landscape game on a GameCanvas. Each frame, updateGame calls tick, which handles the back
 * key, one-time setup, delayed touch delivery, the active screen's update and animation counters.
 * paint either draws a fixed message or calls render, which draws the active screen directly or
 * through an offscreen buffer. screenState chooses between the game screen (0) and the round
 * screen (1). Touches are first mapped into landscape coordinates, then sent straight to the round
 * menu and its level view, or stored as a pendingAction that tick delivers a few frames later.
 * setGameState(0) must run before the first frame, since it sizes the static dimensions and builds
 * the buffer, effects and game screen; stopSounds, exitGame and the volume methods need initSounds
 * to have created the sound player first.
 */
package unnamed;

import game.BloonsMIDlet;

public class BloonsCanvas extends GameCanvas {

    /**
     * Logical screen width, set by setGameState(0); after that call the width is never less than
     * landscapeHeight.
     */
    public static int landscapeWidth;
    public static int landscapeHeight;
    /**
     * Halves of the landscape size, computed with a right shift (for example, 854 gives 427);
     * paint's message uses halfHeight as x and halfWidth as y.
     */
    public static int halfWidth;
    public static int halfHeight;
    public GameScreen gameScreen;
    public RoundMenu roundMenu;
    public int musicId;
    public int volume;
    boolean musicPlaying;
    boolean sfxPlaying;
    public static int maxAlpha = 252;
    /**
     * True only while tick is handling the back-key flag, and reset to false when that block ends.
     */
    public static boolean updating = false;
    private SoundPlayer soundPlayer;
    public Effect[] effects;
    int touchX;
    int touchY;
    /**
     * Number of frames still to cover with white, set to 7 by setGameState(4); render can
     * decrement it twice in one frame, once in the direct-draw branch and once at the end.
     */
    int flashFrames;
    /**
     * The offscreen buffer and its graphics are created once in setGameState(0) at the landscape
     * size; render paints into them only when the device size differs from the landscape size or a
     * redraw is pending.
     */
    Graphics offscreenGraphics;
    Image offscreenImage;
    /**
     * Matches the twelve channels, 0 through 11, that initSounds loads.
     */
    private final int channelCount = 12;
    /**
     * Game-screen value of screenState; the round screen is compared against the literal 1
     * elsewhere, and stateNone shares the value 0.
     */
    public final int stateGameScreen = 0;
    public final int stateMenu = 9;
    public final int stateLevel = 10;
    public final int stateRound = 11;
    public final int stateNone = 0;
    /**
     * Anchor passed to every drawText call in paint; regionAnchor is the anchor used for the
     * drawRegion call in render.
     */
    public int textAnchor = 17;
    public int regionAnchor = 20;
    public int topRightAnchor = 24;
    public int bottomLeftAnchor = 36;
    public int bottomRightAnchor = 40;
    public int bottomCenterAnchor = 33;
    public byte screenState = 0;
    public boolean soundReady = false;
    public boolean musicPending = false;
    public boolean clearBackground = true;
    /**
     * Codes stored in pressedButton to record which on-screen control is held; NONE is restored on
     * every release and drag.
     */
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
    /**
     * Key code that tick passes to gameScreen.onKeyPressed once step reaches maxSteps; handlePress
     * sets it to -100 when a pause or options press should do nothing further.
     */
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
    /**
     * Last menuSelection copied by tick or confirmSelection; -100 is the starting no-selection
     * value.
     */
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
    /**
     * Row index found by findSelectedItem, or -1 when none; confirmSelection resets it to -1
     * before each lookup.
     */
    byte selectedItem = -1;
    /**
     * Previous drag position; onPointerDragged compares y with lastY to find the scroll direction,
     * and lastMenu stores the last scrollable selection so setGameState(2) can restore it.
     */
    int lastX = -100;
    int lastY = -100;
    int lastMenu = -100;
    /**
     * Used by the field initializers below to inset positions from the bottom edge.
     */
    private final int margin = 50;
    /**
     * Set when the back key closes the paused round menu, so the next press, drag or release does
     * not reach the level view; handlePress clears it at the end.
     */
    public boolean skipTouch = false;
    public int downX = -100;
    public int downY = -100;
    boolean wasActive = false;
    /**
     * These defaults read landscapeWidth and landscapeHeight when the canvas is constructed, before
     * setGameState(0) sets them, so they hold whatever the statics were at that moment.
     */
    public int offsetX = 0, leftX = landscapeHeight - margin, width1 = 100, centerY = 50;
    public int rightX = landscapeWidth - 100, bottomY = landscapeHeight - margin, width2 = 100, centerY2 = 50, zeroY = 0;
    /**
     * offsetY works out to a fixed -110 whatever landscapeHeight holds, because (h - 50) - (h +
     * 60) = -110.
     */
    public int bottomY2 = landscapeHeight - margin, marginY = 50, negMargin = -50, rightX2 = landscapeWidth - 100, offsetY = landscapeHeight - margin - (landscapeHeight + 60);
    public int marginY2 = 50, negMargin2 = -50;
    public boolean debugFlag = false;
    /**
     * midlet and app hold the same reference, assigned in the constructor.
     */
    public BloonsMIDlet midlet;
    public BloonsMIDlet app;

    /**
     * Sets ready in the constructor, so from the first frame updateGame goes to tick and paint
     * goes to render rather than the message screen.
     */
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

    /**
     * Runs its body only once per midlet, because propertiesUnread is cleared first. trialMode
     * becomes true only when the "more_games_url" property is present and non-empty; that value is
     * kept in carrierCode. The name and version fall back to fixed defaults when their properties
     * are absent, and vendorName is always set to a fixed string.
     */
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
        // Flag 15 acts as the back request. On the game screen, states above 3 other than 11 exit the
        // game; states 14, 8, 10 and 9 send key 29 and drop to state 7, and state 11 sends key 29
        // and returns to state 7 only when no round menu is open.
        if (this.gameScreen != null && this.isKeyHeld((byte) 15)) {
            updating = true;
            if (this.screenState == stateGameScreen && this.gameScreen.state > 3) {
                if (this.gameScreen.state != 14 && this.gameScreen.state != 8 && this.gameScreen.state != 10 && this.gameScreen.state != 9) {
                    if (this.gameScreen.state != 11) {
                        this.exitGame();
                    } else if (RoundMenu.inMenu) {
                        this.gameScreen.onKeyPressed((byte) 29);
                    } else {
                        this.gameScreen.onKeyPressed((byte) 29);
                        this.gameScreen.state = 7;
                    }
                } else {
                    this.gameScreen.onKeyPressed((byte) 29);
                    this.gameScreen.state = 7;
                }
            } else if (this.roundMenu != null && this.screenState == 1 && this.roundMenu.levelView != null && !this.roundMenu.slidingOut && LevelView.tutorialPage == 0 && !this.roundMenu.levelView.isAnimating() && !this.roundMenu.levelView.isAiming() && !this.roundMenu.levelView.isMoving()) {
                if (this.roundMenu.paused) {
                    if (this.roundMenu.recordAsked) {
                        this.roundMenu.dismissQuestion();
                    } else if (this.roundMenu.quitAsked) {
                        this.roundMenu.dismissQuestion();
                    } else {
                        this.roundMenu.closeMenu();
                        this.skipTouch = true;
                    }
                } else {
                    RoundMenu.inMenu = true;
                }
            }

            updating = false;
        }

        // Setup runs once, only after gameScreen exists; needInit stays true until then so it is
        // retried every frame.
        if (this.needInit) {
            if (this.screenState != stateGameScreen && this.gameScreen != null) {
                // Reached only when screenState is not the game screen. It calls init ten times,
                // builds the sub-screens and strings, then creates the round menu.
                for (int i = 0; i < 10; ++i) {
                    this.gameScreen.init();
                }

                this.gameScreen.ensureSubScreens();
                this.loadStrings(9216);
                this.roundMenu = new RoundMenu(this, 5133);
            }

            if (this.gameScreen != null) {
                this.needInit = false;
            }
        }

        // While a round-screen touch is pending, touchPhase advances once per frame (0, 1, 2, 3,
        // then back to 0). Phase 0 maps the touched menu row to a selection, and phase 3 confirms
        // it and clears touchPending, so a tap is confirmed on the fourth frame after it.
        if (this.touchPending && this.screenState == 1 && this.gameScreen != null && this.roundMenu != null) {
            if (this.touchPhase == 3) {
                if (this.roundMenu.paused) {
                    this.confirmSelection();
                }

                this.touchPending = false;
            } else if (this.touchPhase == 0) {
                if (this.roundMenu.paused) {
                    this.findSelectedItem();
                }

                // Rows 0 to 3 map to menu selections 40 to 43. When selectedItem is -1 or any
                // other value, menuSelection keeps its current value.
                switch (this.selectedItem) {
                    case 0:
                        this.gameScreen.menuSelection = 40;
                        break;
                    case 1:
                        this.gameScreen.menuSelection = 41;
                        break;
                    case 2:
                        this.gameScreen.menuSelection = 42;
                        break;
                    case 3:
                        this.gameScreen.menuSelection = 43;
                }

                this.selectedIndex = this.gameScreen.menuSelection;
            }

            if (this.touchPhase < 3) {
                ++this.touchPhase;
            } else {
                this.touchPhase = 0;
            }
        }

        // A game-screen touch is delayed three frames: step 0 lets the game screen pick the item under the touch,
        // and step 3 delivers the stored action as a key press and clears the pending state.
        if (this.stepPending && this.gameScreen != null) {
            if (this.step == 0) {
                if (this.gameScreen.state == 7) {
                    this.gameScreen.pickMenuFromTouch();
                } else if (this.gameScreen.state == 4) {
                    this.gameScreen.pickLanguageFromTouch();
                }
            }

            ++this.step;
            if (this.step == maxSteps) {
                if (this.screenState == stateGameScreen) {
                    this.gameScreen.onKeyPressed((byte) this.pendingAction);
                }

                this.pendingPress = false;
                this.step = 0;
                this.stepPending = false;
                // After delivery the language row highlight is reset to -1, so the next touch
                // starts with no row chosen.
                this.gameScreen.selectedLanguageRow = -1;
            }
        }

        this.update();
        // animFrame cycles 0 to 5 and advances only while the round exists, has a level view and
        // is not paused.
        if (this.roundMenu != null && this.roundMenu.levelView != null && !this.roundMenu.paused) {
            ++LevelView.animFrame;
            if (LevelView.animFrame >= 6) {
                LevelView.animFrame = 0;
            }
        }

        if (this.gameScreen != null) {
            if (this.gameScreen.state == 7) {
                this.menuActive = true;
            } else {
                this.menuActive = false;
            }
        }

        // The level animation pauses while a touch is still being processed or the round is
        // paused.
        if (this.roundMenu != null && this.roundMenu.levelView != null && !this.touchPending && !this.roundMenu.paused) {
            this.roundMenu.levelView.tickAnim();
        }

        // While a finger is on either bottom soft button, the game screen's menu highlight is cleared,
        // using -100 as the no-selection marker.
        if (this.pointerDown && (this.isNextButtonHit(this.pressX, this.pressY) || this.isPauseButtonHit(this.pressX, this.pressY))) {
            this.gameScreen.menuSelection = -100;
        }

    }

    /**
     * Button defaults are reset to the normal position every frame and only moved to the alternate
     * position while the game screen is in state 8.
     */
    private void update() {
        RoundMenu.defaultButtonX = RoundMenu.buttonX;
        RoundMenu.defaultButtonY = RoundMenu.buttonY;
        if (this.screenState == stateGameScreen) {
            this.gameScreen.update(0);
            if (this.gameScreen.state == 8) {
                RoundMenu.defaultButtonX = RoundMenu.altButtonX;
                RoundMenu.defaultButtonY = RoundMenu.altButtonY;
            }
        } else if (this.screenState == 1) {
            this.roundMenu.update();
        }

        // Each of the three effects either updates while active, or, while inactive, spawns only
        // on a frame where Rng.next(500) returns 99.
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
            if (landscapeWidth != this.getWidth() && landscapeHeight != this.getHeight()) {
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
            if (this.gameScreen != null) {
                this.gameScreen.backdropDrawn = false;
            }

            if (this.clearBackground) {
                g.setColor(0);
                g.fillRect(0, 0, landscapeWidth, landscapeHeight);
            }

            // When the device dimensions differ from the landscape ones, or a redraw was
            // requested, the screen is painted into the landscape buffer and copied with
            // drawRegion using transform 5; otherwise it is painted straight to g.
            if (landscapeWidth != this.getWidth() && landscapeHeight != this.getHeight() || this.redrawPending) {
                this.redrawPending = false;
                if (this.screenState == stateGameScreen) {
                    this.gameScreen.paint(this.offscreenGraphics);
                } else if (this.screenState == 1) {
                    this.roundMenu.paint(this.offscreenGraphics);
                }

                g.setClip(0, 0, landscapeWidth, landscapeWidth);
                g.drawRegion(this.offscreenImage, 0, 0, this.offscreenImage.getWidth(), this.offscreenImage.getHeight(), 5, 0, 0, this.regionAnchor);
                this.drawing = false;
            } else {
                if (this.flashFrames != 0) {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, landscapeWidth, landscapeWidth);
                    --this.flashFrames;
                }

                if (this.screenState == stateGameScreen) {
                    this.gameScreen.paint(g);
                } else if (this.screenState == 1) {
                    this.roundMenu.paint(g);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The text panel is re-shown once after the tap counter returns to zero; resetPending arms
        // while tutorialPage is 0 and fires on the next frame with taps pending, or directly in game-screen
        // states 11 and 14.
        if (this.gameScreen.state != 11 && this.gameScreen.state != 14) {
            if (LevelView.tutorialPage != 0) {
                if (this.resetPending) {
                    this.gameScreen.textPanel.showing = true;
                    this.gameScreen.textPanel.hiding = false;
                    this.resetPending = false;
                }
            } else {
                this.resetPending = true;
            }
        } else if (this.resetPending && this.gameScreen != null && this.gameScreen.textPanel != null) {
            this.gameScreen.textPanel.showing = true;
            this.gameScreen.textPanel.hiding = false;
            this.resetPending = false;
        }

        // This flash fill runs after everything else, so it covers the painted frame on both
        // paths.
        if (this.flashFrames != 0) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, landscapeWidth, landscapeWidth);
            --this.flashFrames;
        }

    }

    /**
     * The pause button is the bottom-left area left of leftButtonRight and within buttonHeight of the
     * bottom edge; the next button is the matching bottom-right area.
     */
    public boolean isPauseButtonHit(int x, int y) {
        boolean hit = false;
        if (x <= this.gameScreen.leftButtonRight && y >= landscapeHeight - this.gameScreen.buttonHeight) {
            hit = true;
        }

        return hit;
    }

    /**
     * Mirrors isPauseButtonHit for the right edge: x at or beyond rightButtonLeft, and within
     * buttonHeight of the bottom.
     */
    public boolean isNextButtonHit(int x, int y) {
        boolean hit = false;
        if (x >= this.gameScreen.rightButtonLeft && y >= landscapeHeight - this.gameScreen.buttonHeight) {
            hit = true;
        }

        return hit;
    }

    /**
     * On the game screen, presses only record a pendingAction that tick delivers three frames later;
     * during a round, presses go straight to the round screen or the level.
     */
    public void handlePress(int x, int y) {
        this.downX = x;
        this.downY = y;
        this.touchPending = true;
        // While a tutorial page is shown and the game screen's slide offset is positive, the press
        // is dropped. touchPending and downX/downY have already been set, so tick still runs its
        // touch phases.
        if (this.roundMenu != null && this.roundMenu.levelView != null && LevelView.tutorialPage > 0 && this.gameScreen.slideOffset > 0) {
            return;
        }

        // onButton is true when the touch lands on the pause, next, left or right control; only
        // touches outside them can reach the level view.
        if (this.screenState == 1 && this.roundMenu != null && this.roundMenu.levelView != null) {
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

            // A free touch goes to the level while no menu is open and the round is not paused. If
            // the round number is 5182 and a result is showing, the same touch also sends key 21.
            if (!onButton && !RoundMenu.inMenu && !this.roundMenu.paused) {
                if (!this.skipTouch) {
                    this.roundMenu.levelView.touchAt(x, y);
                }

                if (this.roundMenu.roundNumber == 5182 && this.roundMenu.resultShowing) {
                    this.roundMenu.onKeyPressed((byte) 21);
                }
            } else if (this.isPauseButtonHit(x, y) && (!RoundMenu.inMenu || this.roundMenu.quitAsked || this.roundMenu.recordAsked)) {
                this.pressedButton = buttonPause;
                if (LevelView.tutorialPage == 0) {
                    this.roundMenu.onKeyReleased((byte) 27);
                } else {
                    this.gameScreen.startSlide();
                    // Each soft-button press during the tap count shows the next page from 48
                    // up; after the fourth tap the level finishes the click sequence.
                    this.gameScreen.textPanel.show(LevelView.tutorialPage + 47, landscapeWidth - this.gameScreen.boxMargin - (this.gameScreen.shadowOffset << 1), this.gameScreen.fadeSpeed);
                    ++LevelView.tutorialPage;
                    if (LevelView.tutorialPage > 3) {
                        this.roundMenu.levelView.finishTutorial();
                    }
                }
            } else if (this.isNextButtonHit(x, y)) {
                this.pressedButton = buttonNext;
                if (LevelView.tutorialPage == 0) {
                    this.roundMenu.onKeyReleased((byte) 29);
                } else {
                    this.gameScreen.startSlide();
                    this.gameScreen.textPanel.show(LevelView.tutorialPage + 47, landscapeWidth - this.gameScreen.boxMargin - (this.gameScreen.shadowOffset << 1), this.gameScreen.fadeSpeed);
                    ++LevelView.tutorialPage;
                    if (LevelView.tutorialPage > 3) {
                        this.roundMenu.levelView.finishTutorial();
                    }
                }
            } else if ((RoundMenu.inMenu || LevelView.locked) && this.hitUpButton(x, y)) {
                this.pressedButton = UP;
                this.roundMenu.onKeyReleased((byte) 1);
            } else if ((RoundMenu.inMenu || LevelView.locked) && this.hitDownButton(x, y)) {
                this.pressedButton = DOWN;
                this.roundMenu.onKeyReleased((byte) 6);
            } else if (this.hitLeftButton(x, y)) {
                this.pressedButton = LEFT;
                this.roundMenu.onKeyReleased((byte) 2);
            } else if (this.hitRightButton(x, y)) {
                this.pressedButton = RIGHT;
                this.roundMenu.onKeyReleased((byte) 5);
            } else if (this.roundMenu != null && !RoundMenu.inMenu && !this.skipTouch) {
                this.pressedButton = buttonMenu;
                if (this.roundMenu.paused && this.roundMenu.levelView != null && !onButton) {
                }
            }
        } else {
            // Any press on the game screen clears the round's paused flag before the press is
            // routed.
            if (this.roundMenu != null) {
                this.roundMenu.paused = false;
            }

            if (this.isPauseButtonHit(x, y)) {
                if (this.gameScreen != null) {
                    // In state 6 the pause control opens the options menu at once instead of
                    // queuing an action. In states 7 and 4 it clears the selection and queues -100
                    // instead of key 27.
                    if (this.gameScreen.state != 6) {
                        if (this.gameScreen.state != 7 && this.gameScreen.state != 4) {
                            this.pressedButton = buttonPause;
                            this.pendingAction = 27;
                        } else {
                            this.pendingAction = -100;
                            this.gameScreen.menuSelection = -100;
                        }
                    } else {
                        this.gameScreen.openOptionsMenu();
                    }
                }
            } else if (this.isNextButtonHit(x, y)) {
                if (this.gameScreen != null) {
                    if (this.gameScreen.state != 6) {
                        this.pressedButton = buttonNext;
                        this.pendingAction = 29;
                    } else {
                        this.gameScreen.openOptionsMenu();
                        this.pendingAction = -100;
                        this.gameScreen.menuSelection = -100;
                    }
                }
            } else if (this.hitUpButton(x, y)) {
                this.pressedButton = UP;
                this.pendingAction = 1;
            } else if (this.hitDownButton(x, y)) {
                this.pressedButton = DOWN;
                this.pendingAction = 6;
            } else if (this.gameScreen.state == 8 && this.hitLeftButton(x, y)) {
                this.pressedButton = LEFT;
                this.pendingAction = 2;
            } else if (this.gameScreen.state == 8 && this.hitRightButton(x, y)) {
                this.pressedButton = RIGHT;
                this.pendingAction = 5;
            } else if (this.gameScreen.state == 9 && this.gameScreen.nameEntry != null) {
                this.gameScreen.nameEntry.onPress(x, y);
            } else {
                // Any other press on the game screen becomes action 8.
                this.pendingAction = 8;
            }
        }

        this.skipTouch = false;
    }

    /**
     * All four edges are inclusive, so the box spans width + 1 pixels across. For example, left 10
     * and width 20 accept x from 10 to 30.
     */
    public boolean isInRect(int px, int py, int left, int top, int width, int height) {
        return px >= left && px <= left + width && py >= top && py <= top + height;
    }

    @Override
    public void setGameState(int state) {
        // States: 0 sets up the screen, buffers, effects and game screen; 1 pauses the round into its menu
        // and silences sound; 2 restores the drag selection and forces a redraw; 5 resumes timing
        // and music; 3 stops sound; 4 starts a flash.
        if (state == 0) {
            landscapeWidth = this.getViewWidth();
            landscapeHeight = this.getViewHeight();
            // Three common portrait panel sizes are swapped to their landscape form, and any other
            // portrait size is swapped too. Square and landscape sizes are kept, so the width
            // always ends up at least the height.
            if (landscapeWidth == 320 && landscapeHeight == 480) {
                landscapeWidth = 480;
                landscapeHeight = 320;
            } else if (landscapeWidth == 480 && landscapeHeight == 854) {
                landscapeWidth = 854;
                landscapeHeight = 480;
            } else if (landscapeWidth == 480 && landscapeHeight == 800) {
                landscapeWidth = 800;
                landscapeHeight = 480;
            } else if (landscapeHeight > landscapeWidth) {
                landscapeWidth = this.getViewHeight();
                landscapeHeight = this.getViewWidth();
            }

            halfWidth = landscapeWidth >> 1;
            halfHeight = landscapeHeight >> 1;
            // The buffer is created only on the first call, so later calls to state 0 keep its
            // original size.
            if (this.offscreenImage == null) {
                this.offscreenImage = Image.createImage(landscapeWidth, landscapeHeight);
                this.offscreenGraphics = this.offscreenImage.getGraphics();
            }

            this.readAppProperties();
            this.effects = new Effect[3];

            for (int i = 0; i < 3; ++i) {
                this.effects[i] = new Effect();
            }

            this.musicPlaying = false;
            this.sfxPlaying = false;
            // Frame timing is bounded between 40 and 100 milliseconds per frame.
            this.setMaxFrameMillis(100);
            this.setMinFrameMillis(40);
            // gameScreen is only built while screenState is stateGameScreen; tick and render read
            // gameScreen before checking it for null in places, so this must run before the first
            // frame.
            if (this.screenState == stateGameScreen) {
                this.gameScreen = new GameScreen(this);
            }

            this.isSuspended(true);
            this.flashFrames = 0;
        } else if (state == 1) {
            // On the round screen, state 1 first copies moving into prevMoving if the level asked
            // for a refresh. It then opens the pause menu only if the level is idle and no menu is
            // open or lock is set: sounds stop, the panel starts at y -221, and selection 40 is
            // highlighted.
            if (this.screenState == 1) {
                if (this.roundMenu != null && this.roundMenu.levelView != null && this.roundMenu.levelView.needsRefresh) {
                    this.roundMenu.levelView.needsRefresh = false;
                    this.roundMenu.levelView.prevMoving = this.roundMenu.levelView.moving;
                }

                if (this.roundMenu != null && this.roundMenu.levelView != null && this.gameScreen != null && !this.roundMenu.levelView.isAiming() && !this.roundMenu.levelView.isMoving() && LevelView.tutorialPage == 0 && !this.roundMenu.levelView.isAnimating() && !RoundMenu.inMenu) {
                    if (!LevelView.locked) {
                        this.stopSounds();
                        RoundMenu.inMenu = true;
                        this.roundMenu.panelY = -221;
                        this.roundMenu.game.gameScreen.menuSelection = 40;
                    }
                }
            }

            // Every state 1 records lastTick and silences and disables the sound player when one
            // exists, even off the round screen.
            this.lastTick = System.currentTimeMillis();
            if (this.soundPlayer != null) {
                this.soundPlayer.stopAll(-1);
                this.soundPlayer.setEnabled(false);
            }
        } else if (state == 2) {
            // Forces the next render through the buffer path and restores the scroll selection
            // saved during the last drag.
            this.redrawPending = true;
            this.gameScreen.menuSelection = this.lastMenu;
        } else if (state == 5) {
            // Resetting lastTime in game-screen states 1 and 3 stops time spent suspended counting as
            // elapsed time.
            if (this.screenState == stateGameScreen && (this.gameScreen.state == 1 || this.gameScreen.state == 3)) {
                this.gameScreen.lastTime = System.currentTimeMillis();
            }

            // On the game menu (state 7), music restarts only if it was playing before. On the
            // round screen, musicPending records whether the round was running, so a paused round
            // stays silent.
            if (this.screenState == stateGameScreen && this.gameScreen != null && this.gameScreen.state == 7) {
                if (this.musicPending) {
                    this.startMusic(this.musicId);
                }
            } else if (this.screenState == 1 && this.roundMenu != null) {
                if (this.roundMenu.paused) {
                    this.musicPending = false;
                } else {
                    this.musicPending = true;
                }
            }
        } else if (state == 3) {
            if (this.midlet != null && this.soundPlayer != null) {
                this.soundPlayer.stopAll(-1);
            }
        } else if (state == 4) {
            this.flashFrames = 7;
        }

        // The base class receives every state only after the handling above has run.
        super.setGameState(state);
    }

    /**
     * A musicId of 9 is played but not stored, so a later resume through setGameState(5) replays
     * the previously stored track. Nothing plays until soundReady is set. stopSounds clears
     * musicPending, which is then set again because this music is now playing. Channel 0 is the
     * music channel.
     */
    public void startMusic(int musicId) {
        if (musicId != 9) {
            this.musicId = musicId;
        }

        if (this.soundReady) {
            this.stopSounds();
            this.musicPending = true;
            this.soundPlayer.setEnabled(true);
            if (musicId == 0) {
                this.soundPlayer.startChannel(0, musicId);
            } else {
                this.soundPlayer.startChannel(0, musicId);
            }
        }
    }

    /**
     * Acts only while the round menu is open. It re-runs the row hit test on the last press and
     * maps rows 0 to 3 to selections 40 to 43; row 2 also switches to game-screen state 11, and
     * row 3 sets exitPending. The paused round menu then handles the choice.
     */
    public void confirmSelection() {
        if (RoundMenu.inMenu) {
            this.selectedItem = -1;
            this.findSelectedItem();
            if (this.selectedItem >= 0) {
                switch (this.selectedItem) {
                    case 0:
                        this.gameScreen.menuSelection = 40;
                        break;
                    case 1:
                        this.gameScreen.menuSelection = 41;
                        break;
                    case 2:
                        this.gameScreen.menuSelection = 42;
                        this.gameScreen.state = 11;
                        this.screenState = stateGameScreen;
                        break;
                    case 3:
                        this.gameScreen.menuSelection = 43;
                        this.gameScreen.exitPending = true;
                }

                this.selectedIndex = this.gameScreen.menuSelection;
                if (this.roundMenu.paused) {
                    this.roundMenu.handleMenuSelect();
                }
            }
        }

    }

    /**
     * Tests pressX/pressY against a menu box from menuTop down through menuRows rows of
     * menuRowHeight + menuRowGap, with x between menuLeftX and menuWidth. For example, with top
     * 100, height 40 and gap 10, y 155 picks row 1 (150 to 190), while y 145 falls in a gap and
     * leaves selectedItem unchanged.
     */
    public void findSelectedItem() {
        if (this.pressY >= RoundMenu.menuTop && this.pressY <= RoundMenu.menuTop + RoundMenu.menuRows * (RoundMenu.menuRowHeight + RoundMenu.menuRowGap) && this.pressX >= RoundMenu.menuLeftX && this.pressX <= RoundMenu.menuWidth) {
            for (byte row = 0; row < RoundMenu.menuRows; ++row) {
                if (this.pressY >= RoundMenu.menuTop + row * (RoundMenu.menuRowHeight + RoundMenu.menuRowGap) && this.pressY <= RoundMenu.menuTop + row * (RoundMenu.menuRowHeight + RoundMenu.menuRowGap) + RoundMenu.menuRowHeight) {
                    this.selectedItem = row;
                    break;
                }
            }
        }

    }

    /**
     * Creates the sound manager only once, but reloads all twelve channels on every call. Channel
     * 0 is loaded with -1 where the others use 1, and it is the channel that startMusic and the
     * volume methods address.
     */
    public void initSounds() {
        if (this.soundPlayer == null) {
            this.soundPlayer = new SoundManager(this, channelCount);
        }

        this.soundPlayer.loadSound(0, 8198, -1, 1);
        this.soundPlayer.loadSound(1, 8192, 1, 1);
        this.soundPlayer.loadSound(2, 8193, 1, 1);
        this.soundPlayer.loadSound(3, 8194, 1, 1);
        this.soundPlayer.loadSound(4, 8195, 1, 1);
        this.soundPlayer.loadSound(5, 8196, 1, 1);
        this.soundPlayer.loadSound(6, 8199, 1, 1);
        this.soundPlayer.loadSound(7, 8201, 1, 1);
        this.soundPlayer.loadSound(8, 8202, 1, 1);
        this.soundPlayer.loadSound(9, 8200, 1, 1);
        this.soundPlayer.loadSound(10, 8197, 1, 1);
        this.soundPlayer.loadSound(11, 8203, 1, 1);
        this.soundPlayer.setEnabled(true);
    }

    /**
     * Stops and shuts down the sound player before requesting state 3, so initSounds must have run
     * first.
     */
    public void exitGame() {
        this.soundPlayer.stopAll(-1);
        this.soundPlayer.shutdown();
        System.gc();
        this.requestState(3);
    }

    public void stopSounds() {
        this.musicPending = false;
        this.soundPlayer.stopAll(-1);
        this.soundPlayer.setEnabled(false);
    }

    /**
     * Volume moves in steps of 30 and is clamped to 0 to 100; for example, 0, 30, 60, 90, then
     * 100.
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
        if (this.ready) {
            this.tick();
        } else if (this.isKeyHeld((byte) 15)) {
            this.exitGame();
        }

    }

    /**
     * Ignores its position arguments and only advances the frame counter through animate.
     */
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
        // landscapeHeight - px). For a 320x480 portrait panel, a touch at (10, 100) maps to (100,
        // 310).
        if (this.getWidth() != landscapeWidth) {
            x = py;
            y = landscapeHeight - px;
        } else {
            x = px;
            y = py;
        }

        // The mapped point is stored as touchX/Y and pressX/Y. Both the round-screen touch phases
        // and the game-screen step countdown are armed before handlePress routes the press.
        this.touchX = x;
        this.touchY = y;
        this.pendingPress = true;
        this.pressX = x;
        this.pressY = y;
        this.touchPending = true;
        this.stepPending = true;
        if (this.gameScreen != null) {
            // Back is allowed only while the game screen is in name entry (state 9).
            if (this.gameScreen.state == 9) {
                this.gameScreen.allowBack = true;
            } else {
                this.gameScreen.allowBack = false;
            }
        }

        this.pressX = x;
        this.pressY = y;
        this.handlePress(x, y);
        this.pointerDown = true;
        // With an 8-character name, presses in the two bottom corners (x above 360 or below 120,
        // with y above 260) clear allowPress, and any other press sets it. These are fixed pixel
        // bounds that do not scale with landscapeWidth.
        if (this.gameScreen != null && this.gameScreen.nameEntry != null && this.gameScreen.state == 9 && this.gameScreen.nameEntry.name.length() == 8) {
            if (x > 360 && y > 260) {
                this.allowPress = false;
            } else if (x > 0 && x < 120 && y > 260) {
                this.allowPress = false;
            } else {
                this.allowPress = true;
            }
        }

    }

    /**
     * Uses the same rotation as onPointerPressed, so press and release coordinates agree.
     */
    @Override
    protected void onPointerReleased(int px, int py) {
        int x;
        int y;
        if (this.getWidth() != landscapeWidth) {
            x = py;
            y = landscapeHeight - px;
        } else {
            x = px;
            y = py;
        }

        this.lastX = x;
        this.pointerDown = false;
        this.pressedButton = NONE;
        // Release routing on the round screen mirrors handlePress, but sends onKeyPressed where
        // the press sent onKeyReleased, so each control sends one code on press and the other on
        // release.
        if (this.screenState == 1 && this.roundMenu != null && this.roundMenu.levelView != null) {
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

            if (!this.roundMenu.paused && !onButton && this.roundMenu != null && this.roundMenu.levelView != null) {
                if (!this.skipTouch) {
                    this.roundMenu.levelView.releaseAt(x, y);
                }
            } else if (this.isPauseButtonHit(x, y) && (!RoundMenu.inMenu || this.roundMenu.quitAsked || this.roundMenu.recordAsked)) {
                this.roundMenu.onKeyPressed((byte) 27);
            } else if (this.isNextButtonHit(x, y)) {
                this.roundMenu.onKeyPressed((byte) 29);
            } else if ((RoundMenu.inMenu || LevelView.locked) && this.hitUpButton(x, y)) {
                this.roundMenu.onKeyPressed((byte) 1);
            } else if ((RoundMenu.inMenu || LevelView.locked) && this.hitDownButton(x, y)) {
                this.roundMenu.onKeyPressed((byte) 6);
            } else if (this.hitLeftButton(x, y)) {
                this.roundMenu.onKeyPressed((byte) 2);
            } else if (this.hitRightButton(x, y)) {
                this.roundMenu.onKeyPressed((byte) 5);
            } else if (!RoundMenu.inMenu) {
                if (this.roundMenu.slidingOut) {
                    this.roundMenu.onKeyPressed((byte) 21);
                }

                if (this.roundMenu != null && this.roundMenu.levelView != null && !this.skipTouch) {
                    this.roundMenu.levelView.releaseAt(x, y);
                }
            }
        } else if (this.gameScreen != null) {
            // On the game screen, a release only clears the selection for the pause control in
            // states 7 and 4, or passes a release outside every control to name entry in state 9.
            if (this.isPauseButtonHit(x, y)) {
                if (this.gameScreen.state == 7 || this.gameScreen.state == 4) {
                    this.gameScreen.menuSelection = -100;
                }
            } else if (!this.isNextButtonHit(x, y) && !this.hitUpButton(x, y) && !this.hitDownButton(x, y) && (this.gameScreen.state != 8 || !this.hitLeftButton(x, y)) && (this.gameScreen.state != 8 || !this.hitRightButton(x, y)) && this.gameScreen.state == 9 && this.gameScreen.nameEntry != null) {
                this.gameScreen.nameEntry.onRelease(x, y);
            }
        }

    }

    @Override
    protected void onPointerDragged(int px, int py) {
        int x;
        int y;
        if (this.getWidth() != landscapeWidth) {
            x = py;
            y = landscapeHeight - px;
        } else {
            x = px;
            y = py;
        }

        this.pressedButton = NONE;
        // Drags in the strip from scrollThumbX to 50 pixels right of it scroll the text panel one
        // step per move of more than 1 pixel; selections 15, 16 and 42 are the scrollable ones.
        if (this.gameScreen != null && this.gameScreen.textPanel != null && (this.gameScreen.menuSelection == 15 || this.gameScreen.menuSelection == 16 || this.gameScreen.menuSelection == 42)) {
            this.lastMenu = this.gameScreen.menuSelection;
            if (x > GameScreen.scrollThumbX && x < GameScreen.scrollThumbX + 50 && y > 0 && y < landscapeHeight) {
                this.gameScreen.textPanel.scrolling = true;
                if (y - this.lastY > 1) {
                    this.gameScreen.textPanel.scroll(false);
                }

                if (y - this.lastY < -1) {
                    this.gameScreen.textPanel.scroll(true);
                }
            } else {
                this.gameScreen.textPanel.scrolling = false;
            }
        }

        // lastY is updated on every drag event, so the scroll direction comes from consecutive
        // events. For example, moving from y 100 to 103 scrolls one step with scroll(false).
        this.lastY = y;
        this.lastX = x;
        // Drags reach the level view only on the round screen, while the round is not paused, no
        // menu is open, the touch is off the controls, and skipTouch is clear.
        if (this.roundMenu == null || !RoundMenu.inMenu) {
            boolean onButton = false;
            if (this.roundMenu != null && this.roundMenu.levelView != null) {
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

            if (this.roundMenu != null && this.roundMenu.levelView != null && !this.roundMenu.paused && !onButton && this.screenState == 1 && !RoundMenu.inMenu && !this.skipTouch) {
                this.roundMenu.levelView.touchAt(x, y);
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        if (!this.ready) {
            g.translate(0, 0);
            g.setColor(0);
            this.fillArea(g, 0, 0, landscapeWidth, landscapeHeight << 1);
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

    /**
     * frameCounter cycles 0 to 5, advancing once per call.
     */
    public void animate(Graphics g) {
        ++this.frameCounter;
        if (this.frameCounter >= 6) {
            this.frameCounter = 0;
        }
    }
}
