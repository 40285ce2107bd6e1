/*
 * Runs the front-end screens as a state machine on the state field. The screens are a loading bar,
 * timed still images on black, an intro animation, a language grid, sliding text boxes, the main
 * menu, the board, score entry and score lists, and two scrolling text pages. update advances
 * timers and moves between states, paint draws whatever the current state shows, and onKeyPressed
 * sends keys to the move, select and back handlers. Those handlers share menuSelection, where -100
 * means no choice, and slideOffset. startSlide sets slideOffset to the screen width, and the box
 * painters shrink it to 0 before select or back will act.
 */
package unnamed;

public class GameScreen {
   /**
    * Static, so every instance sees one value. Within this class only paintHelp and paintAbout
    * write it, once per paint.
    */
   public static int scrollThumbX = 0;
   public Sprite[] fonts;
   public Sprite[] menuSprites;
   public Sprite[] hudSprites;
   public Sprite[] bannerSprites;
   private Sprite[] scrollLayers;
   public Sprite[] backdropSprites;
   public Sprite[] bubbleSprites;
   public Sprite[] menuFont;
   private Sprite[] titleSprites;
   private Sprite[] sceneSprites;
   private Sprite[] balloonSprites;
   /**
    * Screen-sized image that loadGameAssets creates and fills once with a two-colour gradient.
    * Every drawBackdrop call receives it as its image argument.
    */
   public Image backBuffer;
   private AnimationData titleAnim;
   private AnimationData menuAnim;
   private AnimatedSprite animation;
   private String[] languageNames;
   boolean cheatShowing;
   private String[] languagePrompts;
   public OptionsMenu optionsMenu;
   public BoardView boardView;
   public HighScoreScreen nameEntry;
   /**
    * Current screen number. paint, update, handleSelect, handleBack, moveSelection and the key
    * handlers all switch on it. Values 13, 15 and 17 draw and update nothing.
    */
   public int state;
   /**
    * Per-layer positions for scrollLayers, set to six entries in loadGameAssets. scrollBackground
    * indexes them by layer, so scrollLayers may hold at most six frames.
    */
   public int[] layerX;
   public int[] layerY;
   public int[] balloonX;
   public int[] balloonY;
   public TextPanel textPanel;
   /**
    * -100 means no choice. 9216 to 9220 are the five language rows, 12 to 17 the six main-menu
    * rows, and 42 is set when help is left back into a round menu.
    */
   public int menuSelection;
   private int spare;
   /**
    * Width in pixels of the red fill in the splash bar. init resets it to 10 before each load
    * step, the step then raises it, and after the last step paintSplash grows it by 2 per paint.
    */
   private int loadProgress;
   /**
    * Load step counter. It is 0 before the first splash paint, 1 after it, and advanceLoad raises
    * it by one per call until it reaches 10, which ends the loading.
    */
   private int stage;
   public long lastTime;
   /**
    * Milliseconds to wait in state 3 before the intro starts. menuDelay plays the same role for
    * states 1 and 19.
    */
   public int splashDelay;
   public int menuDelay;
   /**
    * Blink cycle in milliseconds. The prompt stays off for a full period and on for a tenth of it,
    * so 2000 gives 2000 ms off and 200 ms on.
    */
   private int blinkPeriod;
   private boolean blinkOn;
   public int scrollSpeed;
   public boolean resumeFlag;
   public int maxDigits;
   public int midHeight;
   public int lineStep;
   public int pendingScore;
   public int textSize;
   public int fadeSpeed;
   public int shadowOffset;
   /**
    * Up to seven entries typed on state 14. cheatIndex is the next free slot, and lastKeyTime is
    * when the last entry was accepted, with 0 meaning no entry yet.
    */
   short[] cheatInput;
   short cheatIndex;
   public boolean cheatUnlocked;
   /**
    * The two codes differ only in their first entry. A full buffer equal to cheatCodeA sets
    * cheatUnlocked, and one equal to cheatCodeB clears it again.
    */
   short[] cheatCodeA;
   short[] cheatCodeB;
   long lastKeyTime;
   String cheatMessage;
   /**
    * Right edge of the left soft button, left edge of the right one and the button height. They
    * are rewritten each time the bubbles or HUD icons are painted, so they always describe the
    * last drawn buttons.
    */
   public int leftButtonRight;
   public int rightButtonLeft;
   public int buttonHeight;
   public boolean backdropDrawn;
   /**
    * On state 18, false shows the first page of the box. handleSelect sets it on the first select,
    * and handleBack clears it to return to that page.
    */
   boolean confirmMode;
   /**
    * Built once by rebuildBalloonTables and then shared by reference with balloonX and balloonY.
    */
   int[] cachedBalloonX;
   int[] cachedBalloonY;
   public boolean allowBack;
   /**
    * Direction flag and offset for the bobbing prompt text in state 6. updateTransition moves the
    * offset, and paintPressToContinue adds it to the text's y.
    */
   boolean scrollingBack;
   int textOffsetY;
   int scrollPosition;
   public int topMargin;
   public int panelWidth;
   public int panelHeight;
   public int buttonSize;
   public int rowSpacing;
   public boolean autoAdvance;
   /**
    * Horizontal offset of a sliding box. startSlide sets it to the screen width, each box paint
    * takes 20 off it down to 0, and many select and back actions wait until it is 0.
    */
   public int slideOffset;
   public int boxMargin;
   /**
    * HUD frame index last passed to paint by drawIcon, or -100 after an empty icon.
    */
   public int highlightedIndex;
   /**
    * Geometry of the five-row language grid. Row r starts at gridY + (cellHeight + rowGap) * r and
    * is cellHeight tall.
    */
   public int gridWidth;
   public int gridX;
   public int cellHeight;
   public int rowCount;
   public int rowGap;
   public int gridY;
   boolean animating;
   boolean wasTouched;
   boolean touchReset;
   int frameCounter;
   /**
    * Index of the touched main-menu row, or -1 when none. onKeyPressed resets it before each
    * select on the menu.
    */
   public byte selectedMenuItem;
   /**
    * Touched language row, or -1 until the first touch inside a row. lastLanguageRow keeps the
    * same value.
    */
   public byte selectedLanguageRow;
   public byte lastLanguageRow;
   boolean firstRun;
   public boolean exitPending;
   BloonsCanvas canvas;

   /**
    * Sets every default. midHeight, boxMargin, gridX and gridY read the static canvas dimensions,
    * so those dimensions must be set before this constructor runs.
    */
   public GameScreen(BloonsCanvas canvas) {
      this.state = 0;
      this.menuSelection = -100;
      this.spare = -1;
      this.loadProgress = 0;
      this.stage = 0;
      this.lastTime = 0L;
      this.splashDelay = 3500;
      this.menuDelay = 3500;
      this.blinkPeriod = 2000;
      this.blinkOn = false;
      this.scrollSpeed = 30;
      this.resumeFlag = false;
      this.maxDigits = 6;
      // A quarter of the screen height, because halfHeight is shifted right once more.
      this.midHeight = BloonsCanvas.halfHeight >> 1;
      this.lineStep = 15;
      this.pendingScore = 0;
      this.textSize = 0;
      this.fadeSpeed = 3;
      this.shadowOffset = 4;
      this.cheatInput = new short[7];
      this.cheatIndex = 0;
      this.cheatUnlocked = false;
      this.cheatCodeA = new short[]{1, 4, 7, 4, 7, 6, 35};
      this.cheatCodeB = new short[]{3, 4, 7, 4, 7, 6, 35};
      this.lastKeyTime = 0L;
      this.cheatMessage = "";
      this.leftButtonRight = 0;
      this.rightButtonLeft = 0;
      this.buttonHeight = 25;
      this.backdropDrawn = false;
      this.confirmMode = false;
      this.cachedBalloonX = null;
      this.cachedBalloonY = null;
      this.allowBack = false;
      this.scrollingBack = false;
      this.textOffsetY = 0;
      this.scrollPosition = 0;
      this.topMargin = 20;
      this.panelWidth = 140;
      this.panelHeight = 250;
      this.buttonSize = 40;
      this.rowSpacing = 10;
      this.autoAdvance = false;
      this.slideOffset = 0;
      this.boxMargin = BloonsCanvas.landscapeWidth / 4;
      this.highlightedIndex = -100;
      this.gridWidth = 210;
      // Centres the 210-wide grid. For example, a halfWidth of 180 gives gridX = 180 - 105 = 75.
      this.gridX = BloonsCanvas.halfWidth - this.gridWidth / 2;
      this.cellHeight = 40;
      this.rowCount = 5;
      this.rowGap = 10;
      // Centres five rows of 40 plus five gaps of 10, 250 px in all, so a halfHeight of 160 gives
      // gridY = 160 - 125 = 35.
      this.gridY = BloonsCanvas.halfHeight - (this.cellHeight * this.rowCount + this.rowGap * this.rowCount) / 2;
      this.animating = false;
      this.wasTouched = false;
      this.touchReset = false;
      this.frameCounter = 0;
      this.selectedMenuItem = -1;
      this.selectedLanguageRow = -1;
      this.lastLanguageRow = -1;
      this.firstRun = true;
      this.exitPending = false;
      this.loadProgress = 0;
      this.canvas = canvas;
      this.state = 0;
   }

   /**
    * Covers the whole landscape area with one colour. It is used as a black clear by the splash
    * and still-image states.
    */
   private void fillBackground(Graphics g, int color) {
      g.setColor(color);
      g.fillRect(0, 0, BloonsCanvas.landscapeWidth, BloonsCanvas.landscapeHeight);
   }

   /**
    * Icon 0 clears the highlight. Ids 2-4 are mapped to HUD frames by the pressed key, and any other
    * value is used directly as a HUD frame index.
    */
   private void drawIcon(Graphics g, int icon, boolean left) {
      // An empty icon only clears the highlight and paints nothing.
      if (icon == 0) {
         this.highlightedIndex = -100;
      } else {
         switch(icon) {
         case 2:
            if (this.canvas.pressedButton == this.canvas.buttonNext) {
               icon = 15;
            } else {
               icon = 7;
            }

            // rightButtonLeft is set only for icon 2, which overrides the value set just before in
            // drawSoftKeyIcons.
            this.rightButtonLeft = BloonsCanvas.landscapeWidth - RoundMenu.hudSprites[7].getTransformedWidth(0);
            break;
         case 3:
            if (this.canvas.pressedButton == this.canvas.buttonPause) {
               icon = 11;
            } else {
               icon = 3;
            }
            break;
         case 4:
            if (this.canvas.pressedButton == this.canvas.buttonPause) {
               icon = 17;
            } else {
               icon = 16;
            }
         }

         // Records the frame after the key mapping. For example, icon 3 while the pause button is
         // pressed records 11.
         this.highlightedIndex = icon;
         // The left icon sits at the first default button x and 2 px above the bottom, measured
         // with its own height.
         if (left) {
            int x = RoundMenu.defaultButtonX[0];
            int y = BloonsCanvas.landscapeHeight - (RoundMenu.hudSprites[icon].getTransformedHeight(0) + 2);
            RoundMenu.hudSprites[icon].paint(g, x, y, 0);
         } else {
            int x = RoundMenu.defaultButtonX[1];
            // The right icon's position comes from frame 7's width, not the drawn frame's size, so
            // every right-hand icon shares one anchor near the bottom-right corner.
            RoundMenu.hudSprites[icon].paint(g, BloonsCanvas.landscapeWidth - RoundMenu.hudSprites[7].getTransformedWidth(0) - 10, BloonsCanvas.landscapeHeight - RoundMenu.hudSprites[7].getTransformedWidth(0) - 2, 0);
         }

      }
   }

   /**
    * Loads the title frames only when they are absent, so repeated calls cost nothing once they
    * are loaded.
    */
   private void ensureTitleSprites() {
      if (this.titleSprites == null) {
         this.titleSprites = ResourceLoader.loadSprites(7170);
      }

   }

   /**
    * Runs one loading step per call and always moves stage on by one. Steps 1 to 9 mostly raise
    * loadProgress and flush the loader, and step 9 loads the banner, HUD and UI sprites and picks
    * textSize. Any stage above 9 only increments.
    */
   private void advanceLoad() {
      switch(this.stage) {
      case 1:
         break;
      case 2:
         // Game assets load here only when the canvas is in screen state 1. Otherwise update's
         // state 1 loads them later, and their null checks stop a second load.
         if (this.canvas.screenState == 1) {
            this.loadGameAssets();
         }

         this.loadProgress = 30;
         ResourceLoader.flush();
         break;
      case 3:
         this.loadProgress = 40;
         ResourceLoader.flush();
         break;
      case 4:
         // Steps 4 and 5 switch the canvas font to each sprite font in turn. The font is only set
         // here, so both sets must already be loaded by this step.
         this.canvas.setFont(this.menuFont);
         this.loadProgress = 50;
         ResourceLoader.flush();
         break;
      case 5:
         this.canvas.setFont(this.fonts);
         this.loadProgress = 55;
         ResourceLoader.flush();
         break;
      case 6:
         this.pendingScore = 0;
         this.loadProgress = 60;
         ResourceLoader.flush();
         break;
      case 7:
         this.loadProgress = 65;
         ResourceLoader.flush();
         break;
      case 8:
         this.loadProgress = 70;
         ResourceLoader.flush();
         break;
      case 9:
         // Banner and UI sprites are loaded only if absent, while hudSprites is loaded on every
         // pass through this step.
         if (this.bannerSprites == null) {
            this.bannerSprites = ResourceLoader.loadSprites(2054);
         }

         this.hudSprites = ResourceLoader.loadSprites(7171);
         // Does nothing while animation is still null, which holds until update's state 3 creates
         // it.
         this.restartAnimation();
         if (this.textPanel == null) {
            this.textPanel = new TextPanel(this.canvas);
         }

         if (RoundMenu.uiSprites == null) {
            RoundMenu.uiSprites = ResourceLoader.loadSprites(4097);
         }

         ResourceLoader.flush();
         this.loadProgress = 80;
         // Text size follows the screen height: taller than 240 gives 15, shorter than 176 gives
         // 8, and 176 to 240 gives 10.
         if (BloonsCanvas.landscapeHeight > 240) {
            this.textSize = 15;
         } else if (BloonsCanvas.landscapeHeight < 176) {
            this.textSize = 8;
         } else if (BloonsCanvas.landscapeHeight <= 240) {
            this.textSize = 10;
         }
      }

      ++this.stage;
   }

   /**
    * Only the board reacts, by getting key 2. State 8 falls through to the shared break, and every
    * other state ignores the key.
    */
   private void moveLeft() {
      switch(this.state) {
      case 8:
         this.boardView.handleKey(2);
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      default:
         break;
      case 18:
         return;
      }

   }

   /**
    * Mirrors moveLeft, but the board gets key 5.
    */
   private void moveRight() {
      switch(this.state) {
      case 8:
         this.boardView.handleKey(5);
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      default:
         break;
      case 18:
         return;
      }

   }

   /**
    * Handles back for the current state. Most states return to the menu (state 7), restart menu
    * music and preselect a row.
    */
   private void handleBack() {
      switch(this.state) {
      // Back from the first text box skips what select does here. It turns sound off, drops the
      // title and scene resources and goes straight to state 6.
      case 5:
         if (this.slideOffset == 0) {
            this.canvas.soundReady = false;
            this.titleSprites = null;
            this.state = 6;
            this.lastTime = System.currentTimeMillis();
            this.titleAnim = null;
            this.sceneSprites = null;
            ResourceLoader.flush();
            this.restartAnimation();
         }
         break;
      case 6:
      default:
         break;
      case 7:
         // Back on the main menu leaves the game, and only once the canvas is initialized. High
         // scores are saved and sounds stopped before exitGame.
         if (this.canvas.initialized) {
            if (this.exitPending) {
               this.exitPending = !this.exitPending;
            }

            if (this.nameEntry != null) {
               this.nameEntry.saveEntries();
            }

            this.canvas.stopSounds();
            this.startSlide();
            this.canvas.exitGame();
         }
         break;
      case 8:
         this.state = 7;
         this.canvas.startMusic(0);
         this.menuSelection = 12;
         break;
      case 10:
         this.state = 7;
         this.canvas.startMusic(0);
         // resumeFlag chooses the menu row highlighted after leaving the score list: row 12 when
         // it is set, otherwise the scores row 14.
         if (this.resumeFlag) {
            this.menuSelection = 12;
         } else {
            this.menuSelection = 14;
         }

         this.nameEntry.clearSprites();
         this.resumeFlag = false;
         break;
      case 11:
         // When help was opened from a round menu, back returns to canvas screen state 1 with
         // selection 42 and leaves this state unchanged.
         if (RoundMenu.inMenu) {
            this.autoAdvance = false;
            this.canvas.screenState = 1;
            this.menuSelection = 42;
            return;
         }

         this.state = 7;
         this.canvas.startMusic(0);
         this.menuSelection = 15;
         break;
      case 12:
         if (this.slideOffset == 0) {
            this.state = 7;
            this.canvas.startMusic(0);
            this.menuSelection = 17;
         }
         break;
      case 14:
         this.state = 7;
         this.canvas.startMusic(0);
         this.menuSelection = 16;
         break;
      case 16:
         if (this.slideOffset == 0) {
            this.state = 7;
            this.canvas.startMusic(0);
         }
         break;
      case 18:
         // Back from the second confirm page slides the first page, text 59, in again. Back from
         // the first page frees the scene and returns to the menu.
         if (this.confirmMode) {
            if (this.slideOffset == 0) {
               this.confirmMode = false;
               this.state = 18;
               this.startSlide();
               this.textPanel.show(59, (BloonsCanvas.landscapeWidth << 1) / 3, this.fadeSpeed);
            }
         } else if (this.slideOffset == 0) {
            this.resetScene();
            this.canvas.startMusic(0);
            this.state = 7;
            this.menuSelection = 12;
         }
      }

   }

   /**
    * Maps the chosen language row to a locale string. Any selection outside 9216 to 9220 leaves
    * the locale unchanged.
    */
   private void applyLanguage() {
      switch(this.menuSelection) {
      case 9216:
         this.canvas.midlet.locale = "en_US";
         break;
      case 9217:
         this.canvas.midlet.locale = "fr_FR";
         break;
      case 9218:
         this.canvas.midlet.locale = "it_IT";
         break;
      case 9219:
         this.canvas.midlet.locale = "de_DE";
         break;
      case 9220:
         this.canvas.midlet.locale = "es_ES";
      }

   }

   /**
    * Releases everything clearSceneRefs does and also the menu sprites and their animation.
    * paintLanguageMenu reloads those only on its first run.
    */
   private void resetScene() {
      this.clearSceneRefs();
      this.menuSprites = null;
      this.menuAnim = null;
   }

   /**
    * Drops the title frames, the scene sprites, both animation references and the animated sprite.
    * Painters that read these need them rebuilt before they run.
    */
   private void clearSceneRefs() {
      this.titleSprites = null;
      this.titleAnim = null;
      this.sceneSprites = null;
      this.animation = null;
   }

   /**
    * Draws the state-18 box in the bottom part of the screen, sliding in 20 px per paint. Its
    * buttons appear only once the slide is done.
    */
   private void paintConfirm(Graphics g) {
      this.drawBackdrop(g, this.backBuffer);
      this.drawRisingBalloons(g);
      this.slideOffset -= 20;
      if (this.slideOffset < 0) {
         this.slideOffset = 0;
      }

      this.animation.paint(g);
      this.canvas.setFont(this.fonts);
      int fontHeight = this.canvas.getFontHeight();
      // Room for three text lines plus two lines of padding. For a font height of 13 it gives 39 +
      // 30 = 69, which the check below rounds to 70.
      int boxHeight = fontHeight * 3 + (fontHeight + 2 << 1);
      // The height is forced even, so a half-height centre falls on a whole pixel.
      if (boxHeight % 2 != 0) {
         ++boxHeight;
      }

      // Places the box so one text line plus 4 px of space remains below it for the button labels.
      int boxY = BloonsCanvas.landscapeHeight - (fontHeight + 4 + boxHeight);
      g.setColor(0);
      g.fillRoundRect(this.slideOffset + 1, boxY, BloonsCanvas.landscapeWidth - 2, boxHeight, 10, 10);
      g.setColor(16777215);
      // The white box is inset 2 px and shrunk by shadowOffset, which leaves a black border around
      // it.
      g.fillRoundRect(this.slideOffset + 2 + 1, boxY + 2, BloonsCanvas.landscapeWidth - 2 - this.shadowOffset, boxHeight - this.shadowOffset, 5, 5);
      int textX = this.slideOffset + (BloonsCanvas.halfWidth - (this.textPanel.getPanelWidth() >> 1));
      int textY = BloonsCanvas.landscapeHeight - ((boxHeight >> 1) + (fontHeight + 2));
      this.textPanel.draw(g, textX, textY, BloonsCanvas.landscapeWidth, fontHeight * 3, 5, 3);
      // Restores the full-screen clip before the buttons are drawn.
      g.setClip(0, 0, BloonsCanvas.landscapeWidth, BloonsCanvas.landscapeHeight);
      this.canvas.setFont(this.fonts);
      int lineHeight = this.canvas.getFontHeight();
      int bottomY = BloonsCanvas.landscapeHeight - (lineHeight + 4);
      // With sound effects enabled, the first page shows labels 61 and 6 and the second page
      // labels 3 and 4. Otherwise only the right label 6 is drawn.
      if (this.slideOffset == 0) {
         if (this.canvas.midlet.sfxEnabled) {
            if (this.confirmMode) {
               this.drawOptions(g, this.canvas.getStringAt(3), this.canvas.getStringAt(4));
            } else {
               this.drawOptions(g, this.canvas.getStringAt(61), this.canvas.getStringAt(6));
            }
         } else {
            this.drawOptions(g, null, this.canvas.getStringAt(6));
         }
      }

   }

   /**
    * Used for state 2. The animation keeps whatever position update's state 3 gave it.
    */
   private void paintIntro(Graphics g) {
      this.drawBackdrop(g, this.backBuffer);
      this.animation.paint(g);
   }

   private void paintPressToContinue(Graphics g) {
      this.drawBackdrop(g, this.backBuffer);
      this.drawRisingBalloons(g);
      if (this.animation != null) {
         // Centres the animation on menu sprite 4 and lifts it by half the height of sprite 0.
         int x = BloonsCanvas.halfWidth - (this.menuSprites[4].getTransformedWidth(0) >> 1);
         int y = BloonsCanvas.halfHeight - (this.menuSprites[4].getTransformedHeight(0) >> 1) - (this.menuSprites[0].getTransformedHeight(0) >> 1);
         this.animation.setX(x);
         this.animation.setY(y);
         this.animation.paint(g);
      }

      if (this.state == 6) {
         this.canvas.setFont(this.fonts);
         // The prompt sits two text lines above the bottom, shifted by the bobbing offset from
         // updateTransition.
         this.textOffsetY = this.scrollPosition + (BloonsCanvas.landscapeHeight - (this.canvas.getFontHeight() << 1));
         this.canvas.drawText(g, this.canvas.getStringAt(57), BloonsCanvas.halfWidth, this.textOffsetY, this.canvas.textAnchor);
      }

   }

   /**
    * The first paint only clears to black and moves stage from 0 to 1. Each later paint draws the
    * bar and, while stage is 9 or less, runs one loading step.
    */
   private void paintSplash(Graphics g) {
      if (this.stage == 0) {
         this.fillBackground(g, 0);
         ++this.stage;
      } else {
         this.fillBackground(g, 0);
         g.setColor(16777215);
         // The outline starts at x = 130 and is landscapeWidth - 262 wide, while the red fill is
         // loadProgress wide from x = 132.
         g.drawRect(130, BloonsCanvas.halfHeight - 10, BloonsCanvas.landscapeWidth - 262, 8);
         g.setColor(16711680);
         g.fillRect(132, BloonsCanvas.halfHeight - 10 + 2, this.loadProgress, 4);
         // After the last step loadProgress rests at 80 and then grows 2 per paint. update leaves
         // the splash once it passes landscapeWidth - 265.
         if (this.loadProgress >= 80) {
            this.loadProgress += 2;
         }

         if (this.stage <= 9) {
            this.init();
         }
      }

   }

   /**
    * up moves towards earlier rows. In state 4 the language selection moves and wraps, in state 7
    * the direction goes to the options menu, on the board keys 1 and 6 are forwarded, and on the
    * text pages the panel scrolls.
    */
   private void moveSelection(boolean up) {
      if (up) {
         switch(this.state) {
         case 4:
            --this.menuSelection;
            // Wraps the five language ids. For example, up from 9216 gives 9215, which becomes
            // 9220.
            if (this.menuSelection < 9216) {
               this.menuSelection = 9220;
            }
            break;
         case 7:
            this.optionsMenu.setActive(up);
            this.optionsMenu.onShow();
            break;
         case 8:
            this.boardView.handleKey(1);
            break;
         case 9:
         case 10:
         case 12:
         case 13:
         case 15:
         case 17:
         default:
            break;
         case 11:
         case 14:
            this.textPanel.scroll(up);
         }
      } else {
         switch(this.state) {
         case 4:
            ++this.menuSelection;
            if (this.menuSelection > 9220) {
               this.menuSelection = 9216;
            }
            break;
         case 7:
            this.optionsMenu.setActive(up);
            this.optionsMenu.onShow();
            break;
         case 8:
            this.boardView.handleKey(6);
            return;
         case 9:
         case 10:
         case 12:
         case 13:
         case 15:
         case 17:
         default:
            break;
         case 11:
         case 14:
            this.textPanel.scroll(up);
         }
      }

   }

   private void paintLanguageMenu(Graphics g) {
      // The menu sprites and their animation load only on the first call, because firstRun is
      // cleared at once.
      if (this.firstRun) {
         this.firstRun = false;
         this.menuSprites = ResourceLoader.loadSprites(2055);
         this.menuAnim = ResourceLoader.loadAnimation(2048);
         this.animation = null;
         this.menuAnim.setSprites(this.menuSprites);
         this.animation = new AnimatedSprite(this.menuAnim);
      }

      this.drawBackdrop(g, this.backBuffer);
      this.canvas.setFont(this.fonts);
      this.canvas.getFontHeight();
      int row = 0;

      for(int languageId = 9216; languageId < 9221; ++languageId) {
         int rowY = this.gridY + (this.cellHeight + this.rowGap) * row;
         // The pressed tiles 9 to 11 are used only while the row is selected and the canvas has a
         // pending press. Otherwise the plain tiles 6 to 8 are used.
         boolean highlighted = this.menuSelection == languageId && this.canvas.pendingPress;
         if (highlighted) {
            this.bannerSprites[9].paint(g, this.gridX, rowY, 0);
         } else {
            this.bannerSprites[6].paint(g, this.gridX, rowY, 0);
         }

         // Each banner is a left cap, ten middle tiles and a right cap, and x runs along it by
         // each tile's width.
         int x = this.bannerSprites[6].width;

         for(int segment = 0; segment < 10; ++segment) {
            if (highlighted) {
               this.bannerSprites[10].paint(g, this.gridX + x, rowY, 0);
            } else {
               this.bannerSprites[7].paint(g, this.gridX + x, rowY, 0);
            }

            x += this.bannerSprites[7].width;
         }

         if (highlighted) {
            this.bannerSprites[11].paint(g, this.gridX + x, rowY, 0);
         } else {
            this.bannerSprites[8].paint(g, this.gridX + x, rowY, 0);
         }

         x += this.bannerSprites[8].width;
         if (this.menuSelection == languageId) {
            // The x offset halves the character count, not the pixel width. For example, a
            // seven-letter name gives 105 - 3 + gridX before the anchor is applied.
            this.canvas.drawText(g, "" + this.languageNames[row], this.gridWidth / 2 - this.languageNames[row].length() / 2 + this.gridX, rowY + 12, this.canvas.textAnchor);
         } else {
            // Unselected rows set the font again before drawing. The selected row keeps the font
            // set above the loop.
            this.canvas.setFont(this.fonts);
            this.canvas.drawText(g, this.languageNames[row], this.gridWidth / 2 - this.languageNames[row].length() / 2 + this.gridX, rowY + 12, this.canvas.textAnchor);
         }

         ++row;
      }
   }

   /**
    * Draws title 15, a framed text panel, a scroll track and thumb on the frame's right side, and
    * one right button labelled 7.
    */
   private void paintHelp(Graphics g) {
      this.drawBackdrop(g, this.backBuffer);
      this.drawRisingBalloons(g);
      HighScoreScreen.loadSprites();
      // The thumb offset scales scrollY into the track height over the scroll range, lineHeight *
      // (lineCount - visibleLines). A text that fits in the panel has no range, and its thumb
      // stays at the top.
      int thumbOffset = this.textPanel.layout.getLineCount() <= this.textPanel.visibleLines ? 0 : HighScoreScreen.sprites[1].getTransformedHeight(0) * this.textPanel.scrollY / (this.textPanel.lineHeight * (this.textPanel.layout.getLineCount() - this.textPanel.visibleLines));
      int frameY = BloonsCanvas.halfHeight - (HighScoreScreen.sprites[3].getTransformedHeight(0) >> 1);
      // The page title is centred horizontally and drawn 2 px from the top.
      this.drawCenteredText(g, 15, BloonsCanvas.halfWidth, 2);
      HighScoreScreen.sprites[3].paint(g, BloonsCanvas.halfWidth - (HighScoreScreen.sprites[3].getTransformedWidth(0) >> 1), frameY, 0);
      int frameX = BloonsCanvas.halfWidth - (HighScoreScreen.sprites[3].getTransformedWidth(0) >> 1);
      int trackOffset = (HighScoreScreen.sprites[3].getTransformedHeight(0) >> 1) - (HighScoreScreen.sprites[1].getTransformedHeight(0) >> 1);
      int frameTop = BloonsCanvas.halfHeight - (HighScoreScreen.sprites[3].getTransformedHeight(0) >> 1);
      int thumbHalfWidth = HighScoreScreen.sprites[2].getTransformedWidth(2) >> 1;
      HighScoreScreen.sprites[3].getTransformedWidth(0);
      HighScoreScreen.sprites[1].getTransformedWidth(0);
      HighScoreScreen.sprites[1].getOffsetX(1);
      // The track stands inside the frame's right edge, three track widths in, less track sprite
      // 1's x offset.
      int trackX = frameX + HighScoreScreen.sprites[3].getTransformedWidth(0) - HighScoreScreen.sprites[1].getTransformedWidth(0) * 3 - HighScoreScreen.sprites[1].getOffsetX(1);
      int trackY = trackOffset + frameTop;
      // This also stores the thumb x in the static scrollThumbX, so anything that reads
      // scrollThumbX sees the position from the most recent help or about paint.
      int thumbX = scrollThumbX = trackX - thumbHalfWidth;
      HighScoreScreen.sprites[1].paint(g, trackX, trackY, 0);
      // The thumb is drawn higher as scrollY grows. For example, a 100 px track with scrollY 30,
      // lineHeight 10, 20 lines and 8 visible gives 100 * 30 / 120 = 25 px.
      HighScoreScreen.sprites[2].paint(g, thumbX, trackY - thumbOffset - HighScoreScreen.sprites[1].getTransformedWidth(0), 0);
      this.textPanel.drawContent(g);
      g.setClip(0, 0, BloonsCanvas.landscapeWidth, BloonsCanvas.landscapeHeight);
      // Label id 75 means no left label, so only the right button is drawn.
      this.drawButtonPair(g, 75, 7);
      // Set on every help paint. handleBack clears it when help returns to a round menu.
      this.autoAdvance = true;
   }

   /**
    * Uses the same layout as paintHelp with title 16. While a code message is showing, a framed
    * box with the message is drawn over it.
    */
   private void paintAbout(Graphics g) {
      this.drawBackdrop(g, this.backBuffer);
      this.drawRisingBalloons(g);
      HighScoreScreen.loadSprites();
      // The thumb offset follows the same formula as in paintHelp.
      int thumbOffset = this.textPanel.layout.getLineCount() <= this.textPanel.visibleLines ? 0 : HighScoreScreen.sprites[1].getTransformedHeight(0) * this.textPanel.scrollY / (this.textPanel.lineHeight * (this.textPanel.layout.getLineCount() - this.textPanel.visibleLines));
      int frameY = BloonsCanvas.halfHeight - (HighScoreScreen.sprites[3].getTransformedHeight(0) >> 1);
      this.drawCenteredText(g, 16, BloonsCanvas.halfWidth, 2);
      HighScoreScreen.sprites[3].paint(g, BloonsCanvas.halfWidth - (HighScoreScreen.sprites[3].getTransformedWidth(0) >> 1), frameY, 0);
      int frameX = BloonsCanvas.halfWidth - (HighScoreScreen.sprites[3].getTransformedWidth(0) >> 1);
      int trackOffset = (HighScoreScreen.sprites[3].getTransformedHeight(0) >> 1) - (HighScoreScreen.sprites[1].getTransformedHeight(0) >> 1);
      int frameTop = BloonsCanvas.halfHeight - (HighScoreScreen.sprites[3].getTransformedHeight(0) >> 1);
      int thumbHalfWidth = HighScoreScreen.sprites[2].getTransformedWidth(2) >> 1;
      HighScoreScreen.sprites[3].getTransformedWidth(0);
      HighScoreScreen.sprites[1].getTransformedWidth(0);
      HighScoreScreen.sprites[1].getOffsetX(1);
      int trackX = frameX + HighScoreScreen.sprites[3].getTransformedWidth(0) - HighScoreScreen.sprites[1].getTransformedWidth(0) * 3 - HighScoreScreen.sprites[1].getOffsetX(1);
      int trackY = trackOffset + frameTop;
      int thumbX = scrollThumbX = trackX - thumbHalfWidth;
      HighScoreScreen.sprites[1].paint(g, trackX, trackY, 0);
      HighScoreScreen.sprites[2].paint(g, thumbX, trackY - thumbOffset - HighScoreScreen.sprites[1].getTransformedWidth(0), 0);
      this.textPanel.drawContent(g);
      g.setClip(0, 0, BloonsCanvas.landscapeWidth, BloonsCanvas.landscapeHeight);
      this.drawButtonPair(g, 75, 7);
      if (this.cheatShowing) {
         this.canvas.setFont(this.fonts);
         int messageWidth = this.canvas.getTextWidth(this.cheatMessage);
         int boxWidth = messageWidth + 6;
         int boxHeight = this.canvas.getFontHeight() + 6;
         // Centres the box. For example, a 100 px message on a 360-wide screen gives boxWidth 106
         // and boxX = 130 - 3 = 127.
         int boxX = (BloonsCanvas.landscapeWidth - messageWidth) / 2 - 3;
         int boxY = (BloonsCanvas.landscapeHeight - this.canvas.getFontHeight()) / 2 - 3;
         // Three nested boxes are drawn: a grey outer ring 6 px wide, a dark ring 3 px wide and a
         // light inner box that holds the text 3 px in.
         g.setColor(79, 79, 79);
         g.fillRoundRect(boxX - 6, boxY - 6, boxWidth + 12, boxHeight + 12, 0, 0);
         g.setColor(33, 33, 33);
         g.fillRoundRect(boxX - 3, boxY - 3, boxWidth + 6, boxHeight + 6, 0, 0);
         g.setColor(200, 200, 200);
         g.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 0, 0);
         this.canvas.drawText(g, this.cheatMessage, boxX + 3, boxY + 3, this.canvas.regionAnchor);
         this.canvas.drawText(g, this.canvas.getStringAt(57), BloonsCanvas.halfWidth, BloonsCanvas.landscapeHeight - (this.canvas.getFontHeight() << 1), this.canvas.textAnchor);
      }

   }

   public void drawBlinkingPrompt(Graphics g, int x, int y) {
      // Timing runs from lastTime, which update and updateTransition also write. The prompt turns
      // on after blinkPeriod ms off and turns off after a tenth of that.
      if (System.currentTimeMillis() - this.lastTime > this.blinkPeriod && !this.blinkOn) {
         this.lastTime = System.currentTimeMillis();
         this.blinkOn = true;
      } else if (System.currentTimeMillis() - this.lastTime > this.blinkPeriod / 10 && this.blinkOn) {
         this.lastTime = System.currentTimeMillis();
         this.blinkOn = false;
      }

      if (!this.blinkOn) {
         this.bannerSprites[1].paint(g, x, y, 0);
      } else {
         this.bannerSprites[2].paint(g, x, y, 0);
      }

   }

   /**
    * Draws a five-line text box centred on the screen, sliding in from the right. Once the slide
    * ends it adds either two label bubbles or one centred hint.
    */
   public void drawTextBox(Graphics g, int leftTextId, int rightTextId, int hintTextId, int iconIndex, int style) {
      // The backdrop and balloons are drawn only for an icon-less box while Overlay.mode is 0.
      // Otherwise the box is painted over whatever is already on screen.
      if (iconIndex == 0 && Overlay.mode == 0) {
         this.drawBackdrop(g, this.backBuffer);
         this.drawRisingBalloons(g);
      }

      this.slideOffset -= 20;
      if (this.slideOffset < 0) {
         this.slideOffset = 0;
      }

      this.canvas.setFont(this.fonts);
      int fontHeight = this.canvas.getFontHeight();
      // Room for five lines plus two lines of padding. For a font height of 12 it gives 60 + 28 =
      // 88.
      int boxHeight = fontHeight * 5 + (fontHeight + 2 << 1);
      if (boxHeight % 2 != 0) {
         ++boxHeight;
      }

      int boxY = BloonsCanvas.halfHeight - (boxHeight >> 1);
      g.setColor(0);
      int boxX = this.slideOffset + 1;
      g.fillRoundRect(this.boxMargin / 2 + boxX, boxY, BloonsCanvas.landscapeWidth - 2 - this.boxMargin, boxHeight, 1, 1);
      g.setColor(16777215);
      g.fillRoundRect(this.slideOffset + 2 + 1 + this.boxMargin / 2, boxY + 2, BloonsCanvas.landscapeWidth - 2 - this.shadowOffset - this.boxMargin, boxHeight - this.shadowOffset, 0, 0);
      int textX = this.slideOffset + (BloonsCanvas.halfWidth - (this.textPanel.getPanelWidth() >> 1));
      this.textPanel.draw(g, textX + 2, BloonsCanvas.halfHeight, BloonsCanvas.landscapeWidth - this.boxMargin, fontHeight * 5, style, 5);
      g.setClip(0, 0, BloonsCanvas.landscapeWidth, BloonsCanvas.landscapeHeight);
      int promptBoxY = BloonsCanvas.halfHeight - (boxHeight >> 1);
      // The blinking prompt sits near the box's top-right corner, 20 px above it, and moves with
      // the slide.
      this.drawBlinkingPrompt(g, BloonsCanvas.landscapeWidth - this.bannerSprites[1].getTransformedWidth(0) - this.boxMargin / 2 + this.slideOffset, promptBoxY - (this.bannerSprites[1].getTransformedHeight(0) >> 1) - 20);
      if (iconIndex != 0) {
         this.bannerSprites[iconIndex].paint(g, 2, BloonsCanvas.halfHeight - (this.bannerSprites[iconIndex].getTransformedHeight(0) >> 1), 0);
      }

      this.canvas.setFont(this.fonts);
      this.canvas.getFontHeight();
      int bottom = BloonsCanvas.landscapeHeight;
      if (this.slideOffset == 0) {
         // A hint id of 75 means the buttons are drawn instead of a hint, and within the buttons
         // 75 marks a missing label.
         if (hintTextId == 75) {
            String leftText = this.canvas.getStringAt(leftTextId);
            String rightText = this.canvas.getStringAt(rightTextId);
            int widest;
            // When both labels exist, both bubbles are sized from the wider label so they match. A
            // single label sizes its own bubble.
            if (leftTextId != 75 && rightTextId != 75) {
               if (this.canvas.getTextWidth(leftText) > this.canvas.getTextWidth(rightText)) {
                  widest = this.canvas.getTextWidth(leftText);
               } else {
                  widest = this.canvas.getTextWidth(rightText);
               }
            } else {
               widest = 0;
            }

            if (leftTextId != 75) {
               int textWidth = this.canvas.getTextWidth(leftText);
               int lineHeight = this.canvas.getFontHeight();
               int labelY = BloonsCanvas.landscapeHeight - 15 - lineHeight;
               int segments;
               if (widest == 0) {
                  // The middle tile count is the text width over the tile width, plus 6. For
                  // example, 50 px of text with 8 px tiles gives 12 tiles, and with 10 px caps a
                  // 116 px bubble at x = 18 - 33 = -15.
                  segments = textWidth / this.bubbleSprites[1].width + 6;
               } else {
                  segments = widest / this.bubbleSprites[1].width + 6;
               }

               int middleWidth = this.bubbleSprites[1].width * segments;
               int bubbleWidth = this.bubbleSprites[0].width * 2 + middleWidth;
               int bubbleX = 18 - (bubbleWidth - textWidth) / 2;
               int bubbleY = labelY - (this.bubbleSprites[1].height - lineHeight) / 2;
               if (this.canvas.pointerDown) {
                  // The left button uses the pressed tiles (3-5) while buttonPause is pressed and the
                  // right button while buttonNext is. Otherwise the plain tiles 0-2 are used.
                  if (this.canvas.pressedButton == this.canvas.buttonPause) {
                     this.bubbleSprites[3].paint(g, bubbleX, bubbleY, 0);
                  } else {
                     this.bubbleSprites[0].paint(g, bubbleX, bubbleY, 0);
                  }
               } else {
                  this.bubbleSprites[0].paint(g, bubbleX, bubbleY, 0);
               }

               int offset = this.bubbleSprites[0].width;

               for(int segment = 0; segment < segments; ++segment) {
                  if (this.canvas.pointerDown) {
                     if (this.canvas.pressedButton == this.canvas.buttonPause) {
                        this.bubbleSprites[4].paint(g, bubbleX + offset, bubbleY, 0);
                     } else {
                        this.bubbleSprites[1].paint(g, bubbleX + offset, bubbleY, 0);
                     }
                  } else {
                     this.bubbleSprites[1].paint(g, bubbleX + offset, bubbleY, 0);
                  }

                  offset += this.bubbleSprites[1].width;
               }

               if (this.canvas.pointerDown) {
                  if (this.canvas.pressedButton == this.canvas.buttonPause) {
                     this.bubbleSprites[5].paint(g, bubbleX + offset, bubbleY, 0);
                  } else {
                     this.bubbleSprites[2].paint(g, bubbleX + offset, bubbleY, 0);
                  }
               } else {
                  this.bubbleSprites[2].paint(g, bubbleX + offset, bubbleY, 0);
               }

               // The label is drawn 10 px lower than the line used to centre the bubble.
               labelY += 10;
               this.canvas.drawText(g, leftText, 18, labelY, this.canvas.regionAnchor);
               // Publishes the left bubble's right edge, then calls the hook, which is empty in
               // this class.
               this.leftButtonRight = bubbleWidth + bubbleX;
               this.onLeftButtonPainted(g);
            }

            if (rightTextId != 75) {
               int textWidth = this.canvas.getTextWidth(rightText);
               int lineHeight = this.canvas.getFontHeight();
               // The right label ends 18 px from the right edge, and its bubble is centred on it
               // the same way as the left one.
               int labelX = BloonsCanvas.landscapeWidth - 18 - textWidth;
               int labelY = BloonsCanvas.landscapeHeight - 15 - lineHeight;
               int segments;
               if (widest == 0) {
                  segments = textWidth / this.bubbleSprites[1].width + 6;
               } else {
                  segments = widest / this.bubbleSprites[1].width + 6;
               }

               int bubbleX = labelX - (this.bubbleSprites[1].width * segments + this.bubbleSprites[0].width * 2 - textWidth) / 2;
               int bubbleY = labelY - (this.bubbleSprites[1].height - lineHeight) / 2;
               if (this.canvas.pointerDown) {
                  if (this.canvas.pressedButton == this.canvas.buttonNext) {
                     this.bubbleSprites[3].paint(g, bubbleX, bubbleY, 0);
                  } else {
                     this.bubbleSprites[0].paint(g, bubbleX, bubbleY, 0);
                  }
               } else {
                  this.bubbleSprites[0].paint(g, bubbleX, bubbleY, 0);
               }

               int offset = this.bubbleSprites[0].width;

               for(int segment = 0; segment < segments; ++segment) {
                  if (this.canvas.pointerDown) {
                     if (this.canvas.pressedButton == this.canvas.buttonNext) {
                        this.bubbleSprites[4].paint(g, bubbleX + offset, bubbleY, 0);
                     } else {
                        this.bubbleSprites[1].paint(g, bubbleX + offset, bubbleY, 0);
                     }
                  } else {
                     this.bubbleSprites[1].paint(g, bubbleX + offset, bubbleY, 0);
                  }

                  offset += this.bubbleSprites[1].width;
               }

               if (this.canvas.pointerDown) {
                  if (this.canvas.pressedButton == this.canvas.buttonNext) {
                     this.bubbleSprites[5].paint(g, bubbleX + offset, bubbleY, 0);
                  } else {
                     this.bubbleSprites[2].paint(g, bubbleX + offset, bubbleY, 0);
                  }
               } else {
                  this.bubbleSprites[2].paint(g, bubbleX + offset, bubbleY, 0);
               }

               this.canvas.drawText(g, rightText, labelX, labelY + 10, this.canvas.regionAnchor);
               // Publishes the right bubble's left edge for the button geometry fields.
               this.rightButtonLeft = bubbleX;
               this.onRightButtonPainted(g);
            }
         } else {
            // Without buttons, the hint text is centred two text lines above the bottom.
            this.canvas.drawText(g, this.canvas.getStringAt(hintTextId), BloonsCanvas.halfWidth, bottom - (this.canvas.getFontHeight() << 1), this.canvas.textAnchor);
         }
      }

   }

   /**
    * Paints back to front: the full-screen sprite 0, scroll layers from the last down to layer 1,
    * each canvas effect, then corner sprites 1 at the top-left and 2 at the bottom-right. Layer 0
    * is moved by scrollBackground but not painted here.
    */
   public void drawBackdrop(Graphics g, Image image) {
      this.backdropDrawn = true;
      this.backdropSprites[0].paint(g, 0, 0, 0);

      for(byte layer = (byte)(this.scrollLayers.length - 1); layer > 0; --layer) {
         this.scrollLayers[layer].paint(g, this.layerX[layer], this.layerY[layer], 0);
      }

      for(int i = 0; i < this.canvas.effects.length; ++i) {
         this.canvas.effects[i].draw(g);
      }

      // backdropDrawn is set at the top of this method, so the corner sprites are painted on every
      // call.
      if (this.backdropDrawn) {
         this.backdropSprites[1].paint(g, 0, 0, 0);
         this.backdropSprites[2].paint(g, BloonsCanvas.landscapeWidth - this.backdropSprites[2].width, BloonsCanvas.landscapeHeight - this.backdropSprites[2].height, 0);
      }

   }

   /**
    * Draws the left and right label bubbles the same way as drawTextBox, but with 3 extra tiles
    * instead of 6 and a null string meaning no button. It ends by storing the middle tile height
    * as buttonHeight.
    */
   public void drawOptions(Graphics g, String leftText, String rightText) {
      this.canvas.setFont(this.fonts);
      int widest = 0;
      if (leftText != null && rightText != null) {
         widest = this.canvas.getTextWidth(leftText) > this.canvas.getTextWidth(rightText) ? this.canvas.getTextWidth(leftText) : this.canvas.getTextWidth(rightText);
      }

      int extraSegments;
      // The confirm screen widens both bubbles by two more tiles.
      if (this.state == 18) {
         extraSegments = 2;
      } else {
         extraSegments = 0;
      }

      // On name entry, both bubbles are sized from string 8, whatever labels are passed.
      if (this.state == 9) {
         widest = this.canvas.getTextWidth(this.canvas.getStringAt(8));
      }

      if (leftText != null) {
         // The left bubble is skipped inside a round menu and on states 7 and 8, so there only the
         // right one is drawn.
         if (!RoundMenu.inMenu && this.state != 8 && this.state != 7) {
            int textWidth = this.canvas.getTextWidth(leftText);
            int lineHeight = this.canvas.getFontHeight();
            int labelY = BloonsCanvas.landscapeHeight - 15 - lineHeight;
            int segments;
            if (widest == 0) {
               segments = textWidth / this.bubbleSprites[1].width + 3 + extraSegments;
            } else {
               segments = widest / this.bubbleSprites[1].width + 3 + extraSegments;
            }

            int bubbleWidth = this.bubbleSprites[1].width * segments + this.bubbleSprites[0].width * 2;
            int bubbleX = 18 - (bubbleWidth - textWidth) / 2;
            int bubbleY = labelY - (this.bubbleSprites[1].height - lineHeight) / 2;
            if (this.canvas.pointerDown) {
               if (this.canvas.pressedButton == this.canvas.buttonPause) {
                  this.bubbleSprites[3].paint(g, bubbleX, bubbleY, 0);
               } else {
                  this.bubbleSprites[0].paint(g, bubbleX, bubbleY, 0);
               }
            } else {
               this.bubbleSprites[0].paint(g, bubbleX, bubbleY, 0);
            }

            int offset = this.bubbleSprites[0].width;

            for(int segment = 0; segment < segments; ++segment) {
               if (this.canvas.pointerDown) {
                  if (this.canvas.pressedButton == this.canvas.buttonPause) {
                     this.bubbleSprites[4].paint(g, bubbleX + offset, bubbleY, 0);
                  } else {
                     this.bubbleSprites[1].paint(g, bubbleX + offset, bubbleY, 0);
                  }
               } else {
                  this.bubbleSprites[1].paint(g, bubbleX + offset, bubbleY, 0);
               }

               offset += this.bubbleSprites[1].width;
            }

            if (this.canvas.pointerDown) {
               if (this.canvas.pressedButton == this.canvas.buttonPause) {
                  this.bubbleSprites[5].paint(g, bubbleX + offset, bubbleY, 0);
               } else {
                  this.bubbleSprites[2].paint(g, bubbleX + offset, bubbleY, 0);
               }
            } else {
               this.bubbleSprites[2].paint(g, bubbleX + offset, bubbleY, 0);
            }

            this.canvas.drawText(g, leftText, 18, labelY + 10, this.canvas.regionAnchor);
            this.leftButtonRight = bubbleX + bubbleWidth;
            this.onLeftButtonPainted(g);
         }
      }

      if (rightText != null) {
         int textWidth = this.canvas.getTextWidth(rightText);
         int lineHeight = this.canvas.getFontHeight();
         int labelX = BloonsCanvas.landscapeWidth - 18 - textWidth;
         int labelY = BloonsCanvas.landscapeHeight - 15 - lineHeight;
         int segments;
         if (widest == 0) {
            segments = textWidth / this.bubbleSprites[1].width + 3 + extraSegments;
         } else {
            segments = widest / this.bubbleSprites[1].width + 3 + extraSegments;
         }

         // Centres a bubble of segments tiles plus two caps on the right label.
         int bubbleX = labelX - (this.bubbleSprites[1].width * segments + this.bubbleSprites[0].width * 2 - textWidth) / 2;
         int bubbleY = labelY - (this.bubbleSprites[1].height - lineHeight) / 2;
         if (this.canvas.pointerDown) {
            if (this.canvas.pressedButton == this.canvas.buttonNext) {
               this.bubbleSprites[3].paint(g, bubbleX, bubbleY, 0);
            } else {
               this.bubbleSprites[0].paint(g, bubbleX, bubbleY, 0);
            }
         } else {
            this.bubbleSprites[0].paint(g, bubbleX, bubbleY, 0);
         }

         int offset = this.bubbleSprites[0].width;

         for(int segment = 0; segment < segments; ++segment) {
            if (this.canvas.pointerDown) {
               if (this.canvas.pressedButton == this.canvas.buttonNext) {
                  this.bubbleSprites[4].paint(g, bubbleX + offset, bubbleY, 0);
               } else {
                  this.bubbleSprites[1].paint(g, bubbleX + offset, bubbleY, 0);
               }
            } else {
               this.bubbleSprites[1].paint(g, bubbleX + offset, bubbleY, 0);
            }

            offset += this.bubbleSprites[1].width;
         }

         if (this.canvas.pointerDown) {
            if (this.canvas.pressedButton == this.canvas.buttonNext) {
               this.bubbleSprites[5].paint(g, bubbleX + offset, bubbleY, 0);
            } else {
               this.bubbleSprites[2].paint(g, bubbleX + offset, bubbleY, 0);
            }
         } else {
            this.bubbleSprites[2].paint(g, bubbleX + offset, bubbleY, 0);
         }

         this.canvas.drawText(g, rightText, labelX, labelY + 10, this.canvas.regionAnchor);
         this.rightButtonLeft = bubbleX;
         this.onRightButtonPainted(g);
      }

      this.buttonHeight = this.bubbleSprites[1].height;
   }

   /**
    * Creates the board and options menu once each. Later calls keep the existing objects.
    */
   public void ensureSubScreens() {
      if (this.boardView == null) {
         this.boardView = new BoardView(this.canvas);
      }

      if (this.optionsMenu == null) {
         this.optionsMenu = new OptionsMenu(this.canvas);
      }

   }

   /**
    * Loads the backdrop and balloon resources once. The scroll-layer check guards the positions,
    * the gradient image and both balloon tables, and the backdrop and bubble sprites have checks
    * of their own.
    */
   public void loadGameAssets() {
      if (this.scrollLayers == null) {
         this.scrollLayers = ResourceLoader.loadSprites(2052);
         // Six layer start points. Odd layers and layer 4 start at or near mid-screen, so layers
         // are spread out from the first paint.
         this.layerX = new int[]{0, BloonsCanvas.halfWidth, BloonsCanvas.halfWidth >> 1, 0, BloonsCanvas.halfWidth, BloonsCanvas.halfWidth >> 1};
         this.layerY = new int[]{0, 30, 40, 100, 0, 20};
         this.backBuffer = Image.createImage(BloonsCanvas.landscapeWidth, BloonsCanvas.landscapeHeight);
         this.canvas.fillGradient(this.backBuffer.getGraphics(), 0, 0, BloonsCanvas.landscapeWidth, BloonsCanvas.landscapeHeight, 3058687, 13232639);
         this.balloonSprites = ResourceLoader.loadSprites(2050);
         int balloonHeight = this.balloonSprites[0].getTransformedHeight(0);
         int balloonSpan = this.balloonSprites[0].getTransformedWidth(0) << 1;
         // Ten balloon columns, with span being twice a balloon width. For example, width 360 and
         // span 40 give 270, 320, 45, 90, 140, 230, 340, 5, 50 and 140.
         this.balloonX = new int[]{BloonsCanvas.halfWidth + (BloonsCanvas.halfWidth >> 1), BloonsCanvas.landscapeWidth - balloonSpan, BloonsCanvas.halfWidth >> 2, BloonsCanvas.halfWidth - (BloonsCanvas.halfWidth >> 1), BloonsCanvas.halfWidth - balloonSpan, BloonsCanvas.halfWidth + (BloonsCanvas.halfWidth >> 1) - balloonSpan, BloonsCanvas.landscapeWidth - (balloonSpan >> 1), (BloonsCanvas.halfWidth >> 2) - balloonSpan, BloonsCanvas.halfWidth - (BloonsCanvas.halfWidth >> 1) - balloonSpan, BloonsCanvas.halfWidth - balloonSpan};
         // Start depths double from one entry to the next (shifts of 1 up to 8), so balloons enter
         // the screen at widely spread times on the first pass.
         this.balloonY = new int[]{BloonsCanvas.landscapeHeight + (balloonHeight << 1), BloonsCanvas.landscapeHeight + (balloonHeight << 2), BloonsCanvas.landscapeHeight + (balloonHeight << 3), BloonsCanvas.landscapeHeight + (balloonHeight << 4), BloonsCanvas.landscapeHeight + balloonHeight, BloonsCanvas.landscapeHeight + (balloonHeight << 5), BloonsCanvas.landscapeHeight + (balloonHeight >> 1), BloonsCanvas.landscapeHeight + (balloonHeight << 6), BloonsCanvas.landscapeHeight + (balloonHeight << 7), (balloonHeight << 8) + BloonsCanvas.landscapeHeight};
      }

      if (this.backdropSprites == null) {
         this.backdropSprites = ResourceLoader.loadSprites(3073);
      }

      if (this.bubbleSprites == null) {
         this.bubbleSprites = ResourceLoader.loadSprites(7172);
      }

      // Flushes the loader after any loads above. The call is made even when nothing new was
      // loaded.
      ResourceLoader.flush();
   }

   /**
    * Replaces the staggered start table from loadGameAssets with a plain grid: x = balloonSpan * i
    * and y = landscapeHeight + balloonHeight * i. It is built once, and later calls reuse the cached
    * arrays.
    */
   public void rebuildBalloonTables() {
      int balloonHeight = this.balloonSprites[0].getTransformedHeight(0);
      int balloonSpan = this.balloonSprites[0].getTransformedWidth(0) << 1;
      this.balloonX = null;
      this.balloonY = null;
      // The grid is computed on the first call only, so later calls reuse the arrays with whatever
      // positions the balloons have reached.
      if (this.cachedBalloonX == null) {
         this.cachedBalloonX = new int[10];
         this.cachedBalloonY = new int[10];
         this.balloonX = new int[10];
         this.balloonY = new int[10];

         for(int i = 0; i < 10; ++i) {
            this.cachedBalloonX[i] = balloonSpan * i;
            this.cachedBalloonY[i] = BloonsCanvas.landscapeHeight + balloonHeight * i;
         }
      }

      // balloonX and balloonY share the cached arrays, so the motion in drawRisingBalloons also
      // changes the cache.
      this.balloonX = this.cachedBalloonX;
      this.balloonY = this.cachedBalloonY;
   }

   /**
    * Selects track 0 on the animated sprite. It does nothing when no sprite exists yet.
    */
   public void restartAnimation() {
      if (this.animation != null) {
         this.animation.select(0);
      }

   }

   /**
    * Empties the code buffer and its timer. update calls this on state 14 once a second has passed
    * since the last accepted entry.
    */
   protected void resetCheatInput() {
      this.lastKeyTime = 0L;
      this.cheatIndex = 0;

      for(int i = 0; i < this.cheatInput.length; ++i) {
         this.cheatInput[i] = 0;
      }

   }

   /**
    * Rewinds the text panel and places the box one screen width to the right. At 20 px per paint a
    * 360-wide screen takes 18 paints to arrive.
    */
   public void startSlide() {
      this.textPanel.rewind();
      this.slideOffset = BloonsCanvas.landscapeWidth;
      // The round menu's own slide is restarted with it, but only when a round menu exists.
      if (this.canvas.roundMenu != null) {
         this.canvas.roundMenu.scrollX = BloonsCanvas.landscapeWidth;
      }

      if (this.canvas.roundMenu != null) {
         this.canvas.roundMenu.titleScrollStep = 0;
      }

   }

   /**
    * Creates the options menu if needed, goes to state 7 with the first row chosen and frees the
    * scene and menu resources.
    */
   public void openOptionsMenu() {
      if (this.optionsMenu == null) {
         this.optionsMenu = new OptionsMenu(this.canvas);
      }

      this.state = 7;
      this.menuSelection = 12;
      this.resetScene();
   }

   /**
    * Acts on select for the current state. Most branches change state, stop or start sounds and
    * start a slide for the next box.
    */
   public void handleSelect() {
      switch(this.state) {
      case 4:
         // Only a touched language row counts. If no row was touched, select does nothing here,
         // and once one was, menuSelection follows that row.
         this.pickLanguageFromTouch();
         if (this.selectedLanguageRow >= 0) {
            // Strings for the chosen language are loaded before the locale is set, and state 5
            // then shows text 2 at two-thirds of the screen width.
            this.canvas.loadStrings(this.menuSelection);
            this.applyLanguage();
            ResourceLoader.flush();
            this.state = 5;
            this.startSlide();
            this.textPanel.show(2, (BloonsCanvas.landscapeWidth << 1) / 3, this.fadeSpeed);
         }
         break;
      case 5:
         this.animating = true;
         // Select from the first box waits for the slide to finish, then turns sound on, starts
         // music and moves to the bobbing prompt in state 6.
         if (this.slideOffset == 0) {
            this.canvas.soundReady = true;
            this.canvas.startMusic(0);
            this.state = 6;
            this.lastTime = System.currentTimeMillis();
            ResourceLoader.flush();
            this.restartAnimation();
         }
         break;
      case 6:
         this.openOptionsMenu();
         break;
      case 7:
         // onKeyPressed clears selectedMenuItem and menuSelection before calling here, so a row is
         // chosen only by a touch inside the list.
         this.pickMenuFromTouch();
         switch(this.menuSelection) {
         case 12:
            RoundMenu.inMenu = false;
            this.canvas.setFont(this.menuFont);
            // The board is created on first play, and later plays warm the existing one. Either
            // way it starts without unlimited darts or a pending wrap.
            if (this.boardView == null) {
               this.boardView = new BoardView(this.canvas);
            } else {
               this.boardView.warmUp();
            }

            this.state = 8;
            this.canvas.stopSounds();
            this.boardView.unlimitedDarts = false;
            this.boardView.wrapPending = false;
            break;
         case 13:
            this.canvas.soundReady = !this.canvas.soundReady;
            if (this.canvas.soundReady) {
               this.canvas.startMusic(0);
            } else {
               this.canvas.stopSounds();
            }
            break;
         case 14:
            // A waiting score goes to name entry (state 9) with the menu font. Otherwise the score
            // list (state 10) opens.
            if (this.pendingScore != 0) {
               this.canvas.setFont(this.menuFont);
               this.nameEntry.begin(this.pendingScore);
               this.state = 9;
            } else {
               HighScoreScreen.loadSprites();
               this.state = 10;
            }

            this.canvas.stopSounds();
            break;
         case 15: {
            this.state = 11;
            this.canvas.stopSounds();
            this.startSlide();
            String text = this.canvas.getStringAt(0);
            // Both text pages turn on scrolling and left alignment before setting their text at
            // the height-based textSize.
            TextPanel.scrollEnabled = true;
            TextPanel.centered = false;
            this.textPanel.setText(text, this.textSize);
            break;
         }
         case 16: {
            this.state = 14;
            this.canvas.stopSounds();
            this.startSlide();
            // Joins the vendor name, string 36, the version, string 37, the program name and
            // string 38 into one page.
            String text = new StringBuilder(String.valueOf(this.canvas.midlet.vendorName)).append(" ").append(this.canvas.getStringAt(36)).append(this.canvas.midlet.midletVersion).append(this.canvas.getStringAt(37)).append(this.canvas.midlet.midletName).append(this.canvas.getStringAt(38)).toString();
            TextPanel.scrollEnabled = true;
            TextPanel.centered = false;
            this.textPanel.setText(text, this.textSize);
            break;
         }
         case 17:
            this.state = 12;
            this.canvas.stopSounds();
            this.startSlide();
            this.textPanel.show(59, (BloonsCanvas.landscapeWidth << 1) / 3, this.fadeSpeed);
            // In trial mode, choosing this row starts a RedrawTask thread and exits at once.
            if (this.canvas.midlet.trialMode) {
               (new Thread(new RedrawTask(this))).start();
               this.canvas.exitGame();
            }
         }
         break;
      case 8:
         this.canvas.stopSounds();
         // Select on the board goes to the board as key 8.
         this.boardView.handleKey(8);

         // Leaving the board clears any partly entered code together with its message.
         for(int i = 0; i < this.cheatInput.length; ++i) {
            this.cheatInput[i] = 0;
         }

         this.cheatShowing = false;
         break;
      case 9:
      case 10:
      case 11:
      case 13:
      case 14:
      case 15:
      case 17:
      default:
         break;
      case 12:
         // Select on state 12 acts only in trial mode and after the slide, starting a RedrawTask
         // thread and exiting.
         if (this.slideOffset == 0 && this.slideOffset == 0 && this.canvas.midlet.trialMode) {
            (new Thread(new RedrawTask(this))).start();
            this.canvas.exitGame();
         }
         break;
      case 16:
         // Select on state 16 exits once its box has finished sliding in.
         if (this.slideOffset == 0) {
            this.canvas.exitGame();
         }
         break;
      case 18:
         // The first select asks for confirmation, and the second starts the thread that opens
         // the more-games address, and exits.
         if (this.slideOffset == 0 && this.canvas.midlet.sfxEnabled) {
            if (!this.confirmMode) {
               this.confirmMode = true;
               this.state = 18;
               this.canvas.stopSounds();
               this.startSlide();
               this.textPanel.show(20, (BloonsCanvas.landscapeWidth << 1) / 3, this.fadeSpeed);
            } else {
               this.confirmMode = false;
               if (this.canvas.midlet.sfxEnabled) {
                  (new Thread(new RedrawTask(this))).start();
                  this.canvas.exitGame();
               }
            }
         }
      }

   }

   public void pickLanguageFromTouch() {
      // The first loop finds the touched row. A touch in the gap between rows, or outside the
      // grid, leaves selectedLanguageRow at its earlier value.
      if (this.canvas.pressX >= this.gridX && this.canvas.pressX <= this.gridX + this.gridWidth && this.canvas.pressY >= this.gridY && this.canvas.pressY <= this.gridY + this.rowCount * (this.cellHeight + this.rowGap)) {
         for(byte row = 0; row < this.rowCount; ++row) {
            if (this.canvas.pressY >= this.gridY + (this.cellHeight + this.rowGap) * row && this.canvas.pressY <= this.gridY + (this.cellHeight + this.rowGap) * row + this.cellHeight) {
               this.selectedLanguageRow = row;
               this.lastLanguageRow = this.selectedLanguageRow;
               break;
            }
         }
      }

      // Row r maps to language id 9216 + r.
      if (this.selectedLanguageRow >= 0) {
         switch(this.selectedLanguageRow) {
         case 0:
            this.menuSelection = 9216;
            break;
         case 1:
            this.menuSelection = 9217;
            break;
         case 2:
            this.menuSelection = 9218;
            break;
         case 3:
            this.menuSelection = 9219;
            break;
         case 4:
            this.menuSelection = 9220;
         }

      }
   }

   public void pickMenuFromTouch() {
      // Each row is rowHeight tall at a pitch of rowHeight + rowGap, measured down from listTop.
      if (this.canvas.pressX >= this.optionsMenu.listX && this.canvas.pressX <= this.optionsMenu.listX + this.optionsMenu.listWidth && this.canvas.pressY >= this.optionsMenu.listTop && this.canvas.pressY <= this.optionsMenu.listTop + this.optionsMenu.rowCount * (this.optionsMenu.rowHeight + this.optionsMenu.listWidth)) {
         for(byte slot = 0; slot < this.optionsMenu.rowCount; ++slot) {
            if (this.canvas.pressY >= this.optionsMenu.listTop + (this.optionsMenu.rowHeight + this.optionsMenu.rowGap) * slot && this.canvas.pressY <= this.optionsMenu.listTop + (this.optionsMenu.rowHeight + this.optionsMenu.rowGap) * slot + this.optionsMenu.rowHeight) {
               this.selectedMenuItem = slot;
               break;
            }
         }
      }

      // Row slot i maps to menu id 12 + i. With no touched row the selection becomes -100, and
      // handleSelect then runs no menu action.
      if (this.selectedMenuItem < 0) {
         this.menuSelection = -100;
      } else {
         this.touchReset = false;
         switch(this.selectedMenuItem) {
         case 0:
            this.menuSelection = 12;
            break;
         case 1:
            this.menuSelection = 13;
            break;
         case 2:
            this.menuSelection = 14;
            break;
         case 3:
            this.menuSelection = 15;
            break;
         case 4:
            this.menuSelection = 16;
            break;
         case 5:
            this.menuSelection = 17;
         }

      }
   }

   /**
    * Moves layers 0 and 1 by 3 px, layers 2 and 3 by 2 px and layers 4 and 5 by 1 px. A layer past
    * the right edge restarts just off the left, so a 100 px layer at x 361 jumps to -100.
    */
   public void scrollBackground() {
      for(byte layer = 0; layer < this.scrollLayers.length; ++layer) {
         switch(layer) {
         case 0:
         case 1:
            this.layerX[layer] += 3;
            break;
         case 2:
         case 3:
            this.layerX[layer] += 2;
            break;
         case 4:
         case 5:
            ++this.layerX[layer];
         }

         if (this.layerX[layer] > BloonsCanvas.landscapeWidth) {
            this.layerX[layer] = -this.scrollLayers[layer].getTransformedWidth(0);
         }
      }

   }

   /**
    * Advances the animation by 30 until its loops run out. Then the intro (state 2) goes to
    * the language menu with the first language selected, while states 6 and 18 just restart the
    * animation.
    */
   void updateTransition(int currentState) {
      // getLoops returning 0 ends the run. Before that, every call advances the animation 30
      // units.
      if (this.animation.getLoops() == 0) {
         if (currentState != 6 && currentState != 18) {
            this.state = 4;
            this.menuSelection = 9216;
         } else {
            this.restartAnimation();
         }
      } else {
         this.animation.advance(30);
      }

      // Only state 6 bobs the text. It moves 1 px every scrollSpeed << 2 ms, 120 ms by default,
      // between just above 0 and just below -fontHeight / 2.
      if (currentState == 6) {
         if (this.scrollingBack) {
            if (this.scrollPosition < -(this.canvas.getFontHeight() >> 1)) {
               this.scrollingBack = false;
            }

            // The step timer reuses lastTime, the same field the blink prompt and the state delays
            // use.
            if (System.currentTimeMillis() - this.lastTime > this.scrollSpeed << 2) {
               --this.scrollPosition;
               this.lastTime = System.currentTimeMillis();
            }
         } else {
            if (this.scrollPosition > 0) {
               this.scrollingBack = true;
            }

            if (System.currentTimeMillis() - this.lastTime > this.scrollSpeed << 2) {
               ++this.scrollPosition;
               this.lastTime = System.currentTimeMillis();
            }
         }
      }

   }

   /**
    * Sets both button edges and the height from HUD frame 7 first. drawIcon then overrides
    * rightButtonLeft when the right icon is 2.
    */
   public void drawSoftKeyIcons(Graphics g, int leftIcon, int rightIcon) {
      this.leftButtonRight = RoundMenu.hudSprites[7].getTransformedWidth(0);
      this.rightButtonLeft = RoundMenu.hudSprites[7].getTransformedWidth(0);
      this.buttonHeight = RoundMenu.hudSprites[7].getTransformedHeight(0);
      this.drawIcon(g, leftIcon, true);
      this.drawIcon(g, rightIcon, false);
   }

   /**
    * Switches to the options menu font and leaves it set, so any caller drawing text after this
    * must set its own font.
    */
   public void drawCenteredText(Graphics g, int textId, int centerX, int y) {
      String text = this.canvas.getStringAt(textId);
      this.canvas.setFont(OptionsMenu.font);
      this.canvas.drawText(g, text, centerX - (this.canvas.getTextWidth(text) >> 1), y, this.canvas.regionAnchor);
   }

   /**
    * Turns label ids into strings, with 75 meaning no button, and then sets buttonHeight from
    * pressed tile 4 instead of the plain tile that drawOptions used.
    */
   public void drawButtonPair(Graphics g, int leftTextId, int rightTextId) {
      String leftText = null;
      String rightText = null;
      if (leftTextId != 75) {
         leftText = this.canvas.getStringAt(leftTextId);
      }

      if (rightTextId != 75) {
         rightText = this.canvas.getStringAt(rightTextId);
      }

      this.drawOptions(g, leftText, rightText);
      this.buttonHeight = this.bubbleSprites[4].height;
   }

   public void onKeyPressed(byte key) {
      // Code entry works only on state 14. Keys 53 or 8 first hide a showing message.
      if (this.state == 14) {
         if ((key == 53 || key == 8) && this.cheatShowing) {
            this.cheatShowing = false;
         }

         short digit = 100;
         // Keys 48 to 57 are stored as 0 to 9 and key 35 unchanged. Any other key leaves the
         // marker 100 and is not stored.
         if (key >= 48 && key <= 57) {
            digit = (short)(key - 48);
         } else if (key == 35) {
            digit = key;
         }

         // An entry counts only within 1000 ms of the previous one, or as the first one. Once the
         // buffer is full, further keys are ignored until update clears it.
         if (digit != 100 && (System.currentTimeMillis() - this.lastKeyTime <= 1000L || this.lastKeyTime == 0L) && this.cheatIndex < this.cheatInput.length) {
            this.cheatInput[this.cheatIndex] = digit;
            this.lastKeyTime = System.currentTimeMillis();
            ++this.cheatIndex;
            int matched;
            // A full buffer is checked against code A while locked and code B while unlocked. A
            // match shows message 67 or 63 and returns, and a mismatch leaves the buffer full.
            if (this.cheatIndex == this.cheatInput.length) {
               if (!this.cheatUnlocked) {
                  for(matched = 0; matched < this.cheatInput.length && this.cheatInput[matched] == this.cheatCodeA[matched]; ++matched) {
                     ;
                  }

                  if (matched == this.cheatInput.length) {
                     this.cheatUnlocked = true;
                     this.cheatShowing = true;
                     this.cheatMessage = this.canvas.getStringAt(67);
                     return;
                  }
               }

               if (this.cheatUnlocked) {
                  for(matched = 0; matched < this.cheatInput.length && this.cheatInput[matched] == this.cheatCodeB[matched]; ++matched) {
                     ;
                  }

                  if (matched == this.cheatInput.length) {
                     this.cheatUnlocked = false;
                     this.cheatShowing = true;
                     this.cheatMessage = this.canvas.getStringAt(63);
                     return;
                  }
               }
            }
         }
      }

      // While a message is showing, every other key is ignored.
      if (!this.cheatShowing) {
         if (this.state == 9) {
            // Back on name entry, when allowed, drops the waiting score and the round score and
            // returns to the menu.
            if (key == 29 && this.allowBack) {
               this.pendingScore = 0;
               this.canvas.roundMenu.score = 0;
               this.state = 7;
               this.menuSelection = 12;
               this.nameEntry.clearSprites();
               this.canvas.startMusic(0);
               this.resumeFlag = false;
            } else if (this.nameEntry.name != null) {
               if (this.nameEntry.name.length() <= HighScoreScreen.maxNameLength) {
                  this.nameEntry.filterKey(key);
               }

               // The entry is stored and saved only when the pause button area is touched, the
               // name is at full length and the canvas does not allow the press.
               if (this.canvas.isPauseButtonHit(this.canvas.pressX, this.canvas.pressY) && this.nameEntry.name.length() == HighScoreScreen.maxNameLength && !this.canvas.allowPress) {
                  this.state = 10;
                  this.nameEntry.insertEntry(this.nameEntry.name, this.nameEntry.score);
                  this.nameEntry.saveEntries();
               }
            }
         } else {
            // Each direction accepts two key codes. Up and down go to moveSelection, and left and
            // right to the board.
            switch(key) {
            case 1:
            case 50:
               this.moveSelection(true);
               break;
            case 2:
            case 52:
               this.moveLeft();
               break;
            case 5:
            case 54:
               this.moveRight();
               break;
            case 6:
            case 56:
               this.moveSelection(false);
               break;
            case 8:
               // Key 8 is ignored on the box states 5, 12, 16 and 18. Elsewhere it falls through
               // and acts as select.
               if (this.state == 5 || this.state == 16 || this.state == 12 || this.state == 18) {
                  return;
               }
            case 27:
               // On state 6, key 27 does nothing, but key 8 still selects.
               if (this.state != 6 || key != 27) {
                  if (this.state == 7) {
                     this.selectedMenuItem = -1;
                     this.menuSelection = -100;
                  }

                  this.handleSelect();
                  this.canvas.resetBuffers();
                  return;
               }
               break;
            case 29:
               this.menuSelection = -100;
               // Back is ignored for 2000 ms after the round menu's last tick, so it does not act
               // straight after leaving a round.
               if (this.canvas.roundMenu != null && this.canvas.roundMenu.lastTickMillis != 0L && System.currentTimeMillis() - this.canvas.roundMenu.lastTickMillis <= 2000L) {
                  return;
               }

               this.handleBack();
            }
         }
      }

   }

   /**
    * Resets the clip to the full screen, since several painters narrow it, and then draws the
    * current state. Most states finish with the canvas frame overlay.
    */
   public void paint(Graphics g) {
      g.setClip(0, 0, BloonsCanvas.landscapeWidth, BloonsCanvas.landscapeHeight);
      switch(this.state) {
      case 0:
         this.paintSplash(g);
         break;
      case 1:
      case 19:
         this.fillBackground(g, 0);
         // While animating, states 1 and 19 lower the centred sprite by 11 px and add full-screen
         // sprites 2 and 3. Otherwise only the centred sprite is drawn.
         if (this.animating) {
            this.titleSprites[1].paint(g, BloonsCanvas.halfWidth - (this.titleSprites[1].getTransformedWidth(0) >> 1), BloonsCanvas.halfHeight - (this.titleSprites[1].getTransformedHeight(0) >> 1) + 11, 0);
            this.titleSprites[2].paint(g, 0, 0, 0);
            this.titleSprites[3].paint(g, 0, 0, 0);
         } else {
            this.titleSprites[1].paint(g, BloonsCanvas.halfWidth - (this.titleSprites[1].getTransformedWidth(0) >> 1), BloonsCanvas.halfHeight - (this.titleSprites[1].getTransformedHeight(0) >> 1), 0);
         }
         break;
      case 2:
         this.paintIntro(g);
         break;
      case 3:
         this.fillBackground(g, 0);
         this.titleSprites[0].paint(g, BloonsCanvas.halfWidth - (this.titleSprites[0].getTransformedWidth(0) >> 1), BloonsCanvas.halfHeight - (this.titleSprites[0].getTransformedHeight(0) >> 1), 0);
         break;
      case 4:
         this.animating = true;
         this.paintLanguageMenu(g);
         break;
      case 5:
         this.drawTextBox(g, 3, 4, 75, 0, 5);
         // States 5, 12 and 16 share one box with labels 3 and 4. The text shown comes from
         // whatever the panel last received.
         this.canvas.drawFrame(g, BloonsCanvas.halfWidth, BloonsCanvas.landscapeHeight);
         break;
      case 6:
         this.paintPressToContinue(g);
         this.canvas.drawFrame(g, BloonsCanvas.halfWidth, BloonsCanvas.landscapeHeight);
         break;
      case 7:
         this.optionsMenu.draw(g);
         this.canvas.drawFrame(g, BloonsCanvas.halfWidth, BloonsCanvas.landscapeHeight);
         break;
      case 8:
         if (this.state != 9) {
            this.boardView.paint(g);
         }

         this.canvas.drawFrame(g, BloonsCanvas.halfWidth, BloonsCanvas.landscapeHeight);
         break;
      case 9:
         this.drawBackdrop(g, this.backBuffer);
         this.drawRisingBalloons(g);
         this.nameEntry.draw(g);
         this.canvas.drawFrame(g, BloonsCanvas.halfWidth, BloonsCanvas.landscapeHeight);
         break;
      case 10:
         this.drawBackdrop(g, this.backBuffer);
         this.drawRisingBalloons(g);
         this.nameEntry.drawEntries(g);
         this.canvas.drawFrame(g, BloonsCanvas.halfWidth, BloonsCanvas.landscapeHeight);
         break;
      case 11:
         this.paintHelp(g);
         this.canvas.drawFrame(g, BloonsCanvas.halfWidth, BloonsCanvas.landscapeHeight);
         break;
      case 12:
         this.drawTextBox(g, 3, 4, 75, 0, 5);
         this.canvas.drawFrame(g, BloonsCanvas.halfWidth, BloonsCanvas.landscapeHeight);
         break;
      case 14:
         this.paintAbout(g);
         this.canvas.drawFrame(g, BloonsCanvas.halfWidth, BloonsCanvas.landscapeHeight);
         break;
      case 16:
         this.drawTextBox(g, 3, 4, 75, 0, 5);
         this.canvas.drawFrame(g, BloonsCanvas.halfWidth, BloonsCanvas.landscapeHeight);
         break;
      // State 18 ends without a break and falls into the empty cases.
      case 18:
         this.paintConfirm(g);
         this.canvas.drawFrame(g, BloonsCanvas.halfWidth, BloonsCanvas.landscapeHeight);
      case 13:
      case 15:
      case 17:
      }

   }

   /**
    * Each of the ten balloon sprites rises 2 px per paint. Once one is fully above the top edge, it
    * restarts below the screen at a depth of balloonHeight * i.
    */
   public void drawRisingBalloons(Graphics g) {
      // Every paint also moves the balloons, so their speed follows the paint rate, not update.
      for(int i = 0; i < 10; ++i) {
         this.balloonY[i] -= 2;
         // Sprite i % 5 is used, so balloonSprites needs at least five frames.
         this.balloonSprites[i % 5].paint(g, this.balloonX[i], this.balloonY[i], 0);
         if (this.balloonY[i] < -this.balloonSprites[0].getTransformedHeight(0)) {
            this.balloonY[i] = BloonsCanvas.landscapeHeight + this.balloonSprites[0].getTransformedHeight(0) * i;
         }
      }

      // Outside screen state 1, options-menu image 3 is drawn at the top centre, except on the
      // board, score list, text pages and confirm screen.
      if (this.canvas.screenState == 1) {
         if (this.canvas.roundMenu != null && !this.canvas.roundMenu.resultShowing) {
         }
      } else {
         switch(this.state) {
         case 8:
         case 10:
         case 11:
         case 14:
         case 18:
            break;
         default:
            if (this.optionsMenu != null) {
               this.optionsMenu.drawImage(g, 3, BloonsCanvas.halfWidth, 2);
            }
         }
      }

   }

   /**
    * Resets the bar to 10 before each step, so step 1, which sets nothing, shows 10 px.
    */
   public void init() {
      this.loadProgress = 10;
      this.advanceLoad();
   }

   /**
    * Empty hook, called right after the left bubble is painted.
    */
   public void onLeftButtonPainted(Graphics g) {
   }

   /**
    * Empty hook, called right after the right bubble is painted.
    */
   public void onRightButtonPainted(Graphics g) {
   }

   /**
    * Advances the current state once. Timed states compare the clock against lastTime, and most
    * menu states also scroll the backdrop layers.
    */
   public void update(int elapsed) {
      switch(this.state) {
      case 0:
         // Leaves the splash only after advanceLoad has run its last stage (stage > 9) and the bar
         // has grown past landscapeWidth - 265. For example, on a 360-wide screen loadProgress must
         // exceed 95, so the 2-per-frame growth after 80 adds a short pause.
         if (this.loadProgress > BloonsCanvas.landscapeWidth - 265 && this.stage > 9) {
            // Loads the title frames, both fonts and the HUD sprites, each only if absent, before
            // the first still screen.
            this.ensureTitleSprites();
            if (this.menuFont == null) {
               this.menuFont = ResourceLoader.loadSprites(4096);
            }

            if (RoundMenu.hudSprites == null) {
               RoundMenu.hudSprites = ResourceLoader.loadSprites(3072);
            }

            if (this.fonts == null) {
               this.fonts = ResourceLoader.loadSprites(2053);
            }

            ResourceLoader.flush();
            this.state = 1;
            this.lastTime = System.currentTimeMillis();
         }
         break;
      case 1:
         // After menuDelay ms on black, fills the fixed language names and prompts, loads the
         // backdrop assets and moves to state 3.
         if (System.currentTimeMillis() - this.lastTime > this.menuDelay) {
            if (this.languageNames == null) {
               // These names are fixed and not localised. Their order matches the grid rows and
               // the ids 9216 to 9220.
               this.languageNames = new String[]{"ENGLISH", "FRAN\u00c7AIS", "ITALIANO", "DEUTSCH", "ESPA\u00d1OL"};
            }

            if (this.languagePrompts == null) {
               this.languagePrompts = new String[]{"Select", "S\u00e9lectionnez", "Seleziona", "W\u00e4hlen Sie", "Seleccione"};
            }

            if (this.titleSprites == null) {
               this.titleSprites = ResourceLoader.loadSprites(7170);
            }

            this.loadGameAssets();
            this.state = 3;
            this.lastTime = System.currentTimeMillis();
         }
         break;
      case 2:
         this.scrollBackground();
         this.updateTransition(this.state);
         break;
      case 3:
         // After splashDelay ms, creates the score screen with the pending score, starts sounds
         // and builds the intro animation. Its top-left is placed at halfWidth - 141 and
         // halfHeight - 71.
         if (System.currentTimeMillis() - this.lastTime > this.splashDelay) {
            if (this.nameEntry == null) {
               this.nameEntry = new HighScoreScreen(this.canvas, this.pendingScore);
            }

            this.canvas.initSounds();
            if (this.animation == null) {
               this.animation = new AnimatedSprite();
            }

            // The scene sprites and their track are loaded once and attached to the shared
            // animated sprite.
            if (this.sceneSprites == null) {
               this.sceneSprites = ResourceLoader.loadSprites(1025);
               this.titleAnim = ResourceLoader.loadAnimation(1024);
               this.titleAnim.setSprites(this.sceneSprites);
               int x = BloonsCanvas.halfWidth - 141;
               int y = BloonsCanvas.halfHeight - 71;
               this.animation.setX(x);
               this.animation.setY(y);
               this.animation.setTrack(this.titleAnim);
            }

            this.restartAnimation();
            this.state = 2;
            this.lastTime = System.currentTimeMillis();
         }
         break;
      // The board updates and then falls through, so the background also scrolls.
      case 8:
         this.boardView.update();
      case 4:
      case 5:
      case 10:
      case 11:
      case 12:
      case 16:
         this.scrollBackground();
         break;
      case 6:
      // These states also run updateTransition, which restarts the animation when its loops run
      // out and, on state 6, bobs the prompt.
      case 18:
         this.scrollBackground();
         this.updateTransition(this.state);
         break;
      case 7:
         this.scrollBackground();
         this.optionsMenu.update();
         break;
      case 9:
         this.scrollBackground();
         this.nameEntry.update();
         break;
      case 14:
         this.scrollBackground();
         // Clears the code buffer after a second without an accepted entry, so a new code can
         // begin.
         if (System.currentTimeMillis() - this.lastKeyTime > 1000L && this.lastKeyTime != 0L) {
            this.resetCheatInput();
         }
         break;
      case 15:
      case 17:
      default:
         break;
      case 19:
         // State 19 waits menuDelay ms and then exits.
         if (System.currentTimeMillis() - this.lastTime > this.menuDelay) {
            this.canvas.exitGame();
         }
      }

   }
}
