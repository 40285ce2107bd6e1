/*
 * Runs one round screen of the game. The constructor calls init, which builds the round's tables
 * with RoundBuilder, loads sprites and creates the LevelView, then either starts the title
 * countdown or, on the first round, opens a tutorial message. After that, each frame calls update
 * to advance the game screen and the round, and paint to draw the backdrop, cells, counters,
 * banners, HUD and the in-round menu or question boxes. The key handlers switch between play, the
 * menu and the yes/no questions. Some state is shared through statics on this class, LevelView and
 * BoardView, so more than one instance sees the same menu and counter flags.
 */
package unnamed;

public class RoundMenu {
   /**
    * Frames 0 to 7 are drawn in turn as an icon while the win banner is centered, and frame 8 is
    * the win banner that scrolls in from the right.
    */
   public Sprite[] roundSprites;
   public Sprite[] timerSprites;
   /**
    * The timer track and bar are built from timerSprites in loadSprites, and resetTimer rewinds
    * the bar to track 0.
    */
   private AnimationData timerTrack;
   private AnimatedSprite timerBar;
   /**
    * The static sprite arrays that loadSprites fills are loaded only while they are null, so later
    * instances reuse the first loaded copy.
    */
   public static Sprite[] throwerSprites;
   public static Sprite[] bloonSprites;
   public static Sprite[] projectileSprites;
   public static Sprite[] effectSprites;
   public static Sprite[] uiSprites;
   public static Sprite[] hudSprites;
   public Sprite[] roundOverSprites;
   private AnimationData roundOverTrack;
   private AnimatedSprite roundOverAnim;
   public static Sprite[] menuSprites;
   public Table roundInfo;
   public Table nextRoundInfo;
   public LevelView levelView;
   public LevelView leftCounter;
   public LevelView rightCounter;
   /**
    * Rises by one per paint, from 0 up to 7, while the win banner sits at its centered position.
    * resetTimer and unlockNextRound set it back to 0.
    */
   int bloonIconIndex = 0;
   long lastTapTime = 0L;
   public int roundNumber;
   String currentText;
   public BloonsCanvas game;
   public boolean initialized;
   /**
    * When true, paint draws banner sprite 3 near the top right with a flashing red frame.
    * resetRound and nextRound set it to false.
    */
   public static boolean dualCounters = false;
   /**
    * While true, key presses go to the menu or question handling, paint draws the select menu or
    * the confirm box, and update skips all round logic.
    */
   public static boolean inMenu = false;
   /**
    * Together with flashDelay this sets the red frame's blink cycle. With a delay of 100, the
    * frame is drawn for the first 199 ms, hidden from 200 to 400 ms, and the cycle restarts once
    * more than 400 ms have passed.
    */
   long lastFlashTime = 0L;
   public byte flashDelay = 100;
   /**
    * The x of the win banner or the countdown title. It starts past the right edge and moves left
    * 20 pixels per frame.
    */
   public int scrollX;
   /**
    * Counts the frames the countdown title is held at the center. update stops holding it after
    * 13.
    */
   public int titleScrollStep;
   /**
    * Added to every counter position computed in init and createCounters, moving them 3 pixels
    * left and 7 up.
    */
   private int offsetX;
   private int offsetY;
   public boolean showExtraCounters;
   public static int[] buttonX = new int[]{10, 558, 10, 558, 558, 558};
   public static int[] buttonY = new int[]{144, 144, 311, 311, 100, 200};
   public static int[] altButtonX = new int[]{10, 558, 10, 558, 10, 558};
   public static int[] altButtonY = new int[]{76, 76, 311, 311, 199, 199};
   /**
    * These start out as the same array objects as buttonX and buttonY, not copies, so a write to
    * an element through either name is seen through the other.
    */
   public static int[] defaultButtonX = buttonX;
   public static int[] defaultButtonY = buttonY;
   public static int menuLeftX = 30;
   public boolean pendingStart;
   public static int menuTop = 0;
   public static int menuRows = 4;
   public static int menuRowHeight = 0;
   public static int menuWidth = 0;
   public static int menuRowGap = 3;
   /**
    * The number of middle pieces in each menu row. drawSelectMenu uses it for both the drawn rows
    * and menuWidth.
    */
   public static int menuMiddleCount = 10;
   /**
    * Shown in the HUD. answerYes moves it to the game screen's pendingScore, and every quit path
    * sets it to 0.
    */
   public int score;
   private int pendingMoney;
   /**
    * These two flags record which question the text panel shows. answerYes moves from the quit
    * question to the record question, and closeMenu, resetRound and every quit path clear both.
    */
   public boolean recordAsked;
   public boolean quitAsked;
   /**
    * While true, update skips round logic, key releases are ignored, and the result panel moves
    * left by 20 per draw until slideX is 0.
    */
   public boolean slidingOut;
   /**
    * drawResultPanel runs only while this is true and the round is 5182.
    */
   public boolean resultShowing;
   public int slideX;
   /**
    * The time of the last unlockNextRound action. 0 means it has never run.
    */
   public long lastUnlockMillis;
   public long lastTickMillis;
   /**
    * drawSelectMenu slides the panel from -221 toward 26 in steps of 30. It passes -191, -161 and
    * so on up to 19, and the ninth step sets it to 26 because 49 is not below 26. Menu navigation
    * waits until the panel has arrived.
    */
   boolean panelVisible;
   int panelY;
   int panelStep;
   int panelTargetY;
   /**
    * Set while the select menu is drawn or an item is chosen, and cleared by closeMenu. While
    * true, update stops advancing the level view.
    */
   public boolean paused;

   public RoundMenu(BloonsCanvas game, int round) {
      this.bloonIconIndex = 0;
      this.lastTapTime = 0L;
      this.lastFlashTime = 0L;
      this.flashDelay = 100;
      this.scrollX = BloonsCanvas.landscapeWidth;
      this.titleScrollStep = 0;
      this.offsetX = -3;
      this.offsetY = -7;
      this.showExtraCounters = false;
      this.pendingStart = false;
      this.score = 0;
      this.pendingMoney = 0;
      this.recordAsked = false;
      this.quitAsked = false;
      this.slidingOut = false;
      this.resultShowing = false;
      this.slideX = BloonsCanvas.landscapeWidth;
      this.lastUnlockMillis = 0L;
      this.lastTickMillis = 0L;
      this.panelVisible = false;
      this.panelY = -221;
      this.panelStep = 0;
      this.panelTargetY = 26;
      this.paused = false;
      // game is assigned before init because init calls stopSounds, buildRound and the game screen
      // through it.
      this.game = game;
      this.init(round);
   }

   /**
    * Draws one menu row as a left cap, middleCount middle pieces and a right cap. Title rows use
    * banner sprites 15 to 17. A row uses sprites 9 to 11 when a touch is pending, the menu
    * selection matches the game's selectedIndex and selectedItem equals row. Every other row uses
    * sprites 6 to 8.
    */
   private void drawButtonRow(Graphics g, int x, int y, int middleCount, boolean selected, String text, int textWidth, int textHeight, String align, int itemId, int row, boolean title) {
      if(title) {
         this.game.gameScreen.bannerSprites[15].paint(g, x, y, 0);
      } else if(this.game.touchPending && this.game.gameScreen.menuSelection == this.game.selectedIndex && this.game.selectedItem == row) {
         this.game.gameScreen.bannerSprites[9].paint(g, x, y, 0);
      } else {
         this.game.gameScreen.bannerSprites[6].paint(g, x, y, 0);
      }

      // The middle pieces start after the left cap's width. This uses sprite 6's width whichever
      // look is drawn, and each step adds sprite 7's width.
      int offset = this.game.gameScreen.bannerSprites[6].width;

      for(int i = 0; i < middleCount; ++i) {
         if(title) {
            this.game.gameScreen.bannerSprites[16].paint(g, x + offset, y, 0);
         } else if(this.game.touchPending && this.game.gameScreen.menuSelection == this.game.selectedIndex && this.game.selectedItem == row) {
            this.game.gameScreen.bannerSprites[10].paint(g, x + offset, y, 0);
         } else {
            this.game.gameScreen.bannerSprites[7].paint(g, x + offset, y, 0);
         }

         offset += this.game.gameScreen.bannerSprites[7].width;
      }

      if(title) {
         this.game.gameScreen.bannerSprites[17].paint(g, x + offset, y, 0);
      } else if(this.game.touchPending && this.game.gameScreen.menuSelection == this.game.selectedIndex && this.game.selectedItem == row) {
         this.game.gameScreen.bannerSprites[11].paint(g, x + offset, y, 0);
      } else {
         this.game.gameScreen.bannerSprites[8].paint(g, x + offset, y, 0);
      }

      // The full width is the caps plus the middle pieces. For example, if caps are 20 wide,
      // middles are 28 wide and there are 10 of them, the width is 320, and centered text 100 wide
      // starts 110 pixels in. Left-aligned text starts 30 pixels in. Both are centered vertically
      // on sprite 7's height.
      int totalWidth = offset + this.game.gameScreen.bannerSprites[8].width;
      if(align.equals("center")) {
         this.game.drawText(g, text, x + (totalWidth - textWidth) / 2, y + (this.game.gameScreen.bannerSprites[7].height - textHeight) / 2, this.game.regionAnchor);
      } else {
         this.game.drawText(g, text, x + 30, y + (this.game.gameScreen.bannerSprites[7].height - textHeight) / 2, this.game.regionAnchor);
      }

   }

   /**
    * Passes the three text ids straight to the game screen's text box, with fixed extra arguments
    * 0 and 4.
    */
   private void drawTutorialBox(Graphics g, int leftTextId, int rightTextId, int hintTextId) {
      this.game.gameScreen.drawTextBox(g, leftTextId, rightTextId, hintTextId, 0, 4);
   }

   private void drawResultPanel(Graphics g) {
      // The rising balloons are drawn behind the result only once the spawned total reaches the round table's
      // result pops; otherwise the overlay is cleared.
      if(this.levelView != null && LevelView.spawnedTotal >= this.roundInfo.getResultPops()) {
         this.game.gameScreen.drawRisingBalloons(g);
      } else {
         this.game.gameScreen.rebuildBalloonTables();
      }

      // If slideX starts at a screen width of 640, it takes 32 draws at 20 pixels each to reach 0.
      // It is clamped there so it never goes below 0.
      if(this.slidingOut) {
         this.slideX -= 20;
         if(this.slideX < 0) {
            this.slideX = 0;
         }
      }

      this.game.setFont(OptionsMenu.font);
      int lineHeight = this.game.getFontHeight();
      int iconHeight = this.game.gameScreen.bannerSprites[12].getTransformedHeight(0);
      int panelHeight = (iconHeight << 1) + lineHeight * 2 + (lineHeight + 2 << 1);
      if(panelHeight % 2 != 0) {
         ++panelHeight;
      }

      int panelTop = BloonsCanvas.halfHeight - (panelHeight >> 1);
      if(this.slidingOut) {
         g.setColor(0);
         // Draws a black rounded rectangle with a white one inset 2 pixels inside it, which gives
         // a 2-pixel border. Half of the game screen's boxMargin is trimmed from each side.
         g.fillRoundRect(this.slideX + 1 + this.game.gameScreen.boxMargin / 2, panelTop, BloonsCanvas.landscapeWidth - 2 - this.game.gameScreen.boxMargin, panelHeight, 10, 10);
         g.setColor(16777215);
         g.fillRoundRect(this.slideX + 1 + 2 + this.game.gameScreen.boxMargin / 2, panelTop + 2, BloonsCanvas.landscapeWidth - 2 - 4 - this.game.gameScreen.boxMargin, panelHeight - 4, 5, 5);
      }

      // The icon sits 55 pixels left of the center, one icon height below the panel top, and moves
      // with slideX.
      this.game.gameScreen.bannerSprites[12].paint(g, this.slideX + BloonsCanvas.halfWidth - 55, panelTop + iconHeight, 0);
      // Strings 52 and 53 are drawn on consecutive lines from the vertical center, horizontally
      // centered and moved with slideX.
      this.currentText = this.game.getStringAt(52);
      this.game.getStringWidth(this.currentText);
      int centerY = BloonsCanvas.halfHeight;
      this.game.drawText(g, this.currentText, this.slideX + BloonsCanvas.halfWidth, centerY, 17);
      this.currentText = this.game.getStringAt(53);
      int textX = BloonsCanvas.halfWidth - (this.game.getStringWidth(this.currentText) >> 1);
      this.game.drawText(g, this.currentText, this.slideX + BloonsCanvas.halfWidth, centerY + lineHeight, 17);
      int top = BloonsCanvas.halfHeight - (panelHeight >> 1);
      // The blinking prompt sits at the right edge, inset by sprite 1's width and half the box
      // margin, moved with slideX, and centered vertically on the panel's top edge.
      this.game.gameScreen.drawBlinkingPrompt(g, BloonsCanvas.landscapeWidth - this.game.gameScreen.bannerSprites[1].getTransformedWidth(0) - this.game.gameScreen.boxMargin / 2 + this.slideX, top - (this.game.gameScreen.bannerSprites[1].getTransformedHeight(0) >> 1));
      if(this.slidingOut) {
         this.game.setFont(this.game.gameScreen.fonts);
         this.game.getFontHeight();
         // The hint text, string 57, sits two font lines above the bottom and appears only after
         // the slide has reached 0.
         int hintY = BloonsCanvas.landscapeHeight - (this.game.getFontHeight() << 1);
         if(this.slideX == 0) {
            this.game.drawText(g, this.game.getStringAt(57), BloonsCanvas.halfWidth, hintY, this.game.textAnchor);
         }
      }

   }

   /**
    * Each call moves the panel one step, draws a title row two row heights above menuTop, then
    * draws the rows for items 40 to 43 one row height apart.
    */
   private void drawSelectMenu(Graphics g) {
      this.paused = true;
      this.game.setFont(this.game.gameScreen.fonts);
      if(this.panelY + 30 < this.panelTargetY) {
         this.panelY += 30;
      } else {
         this.panelY = this.panelTargetY;
      }

      String title = this.game.getStringAt(68);
      // The first item row starts one third of the way down the screen.
      menuTop = BloonsCanvas.landscapeHeight / 3;
      menuRowHeight = this.game.gameScreen.bannerSprites[6].height;
      int top = menuTop;
      // Menu width is two caps plus menuMiddleCount middle pieces. The statics written here,
      // including menuTop and menuRowHeight, are recomputed on every draw.
      menuWidth = this.game.gameScreen.bannerSprites[6].width * 2 + this.game.gameScreen.bannerSprites[7].width * menuMiddleCount;
      // Drawn with title set to true, so it uses sprites 15 to 17 and never the pressed look. The
      // text is centered.
      this.drawButtonRow(g, this.panelY, top - this.game.gameScreen.bannerSprites[6].height * 2, menuMiddleCount, false, title, this.game.getStringWidth(title), this.game.getFontHeight(), "center", -1, -10, true);
      int row = 0;

      for(int item = 40; item <= 43; ++item) {
         String label = this.game.getStringAt(item);
         // Item 41 is the sound toggle. Its label gets one of two suffix strings depending on
         // the current state.
         if(item == 41) {
            if(this.game.soundReady) {
               label = label + this.game.getStringAt(62);
            } else {
               label = label + this.game.getStringAt(64);
            }
         }

         // Both branches draw a left-aligned row. The pressed look inside drawButtonRow depends on
         // the touch state, not on this selection check.
         if(this.game.gameScreen.menuSelection == item) {
            this.drawButtonRow(g, this.panelY, top + this.game.gameScreen.bannerSprites[6].height * row, menuMiddleCount, true, label, this.game.getStringWidth(label), this.game.getFontHeight(), "left", item, row, false);
         } else {
            this.drawButtonRow(g, this.panelY, top + this.game.gameScreen.bannerSprites[6].height * row, menuMiddleCount, false, label, this.game.getStringWidth(label), this.game.getFontHeight(), "left", item, row, false);
         }

         ++row;
      }

      // The options are drawn only after the panel reaches its target, so they do not appear while
      // it is still sliding.
      if(this.panelY >= this.panelTargetY) {
         this.game.gameScreen.drawOptions(g, this.game.getStringAt(5), null);
      }

   }

   private void drawConfirmBox(Graphics g) {
      // Shows the question box with fixed text ids 3, 4 and 75.
      this.game.gameScreen.drawTextBox(g, 3, 4, 75, 0, 5);
   }

   public void resetTimer() {
      // timerBar is null until loadSprites has created it, so calls before that only clear the
      // icon index and tap time.
      if(this.timerBar != null) {
         this.timerBar.select(0);
      }

      this.bloonIconIndex = 0;
      this.lastTapTime = 0L;
   }

   public void setRound(int round) {
      // Putting slideX back past the right edge makes the next result panel slide in again from
      // off screen.
      this.slideX = BloonsCanvas.landscapeWidth;
      this.roundNumber = round;
      this.resetRound();
      // Round 5133 is the first round id (the HUD shows roundNumber - 5133 + 1). It opens a
      // message box indexed by tutorialPage and hides the HUD instead of starting the countdown.
      if(this.roundNumber == 5133) {
         this.game.gameScreen.startSlide();
         // The panel shows message 47 plus the current tutorialPage, then the page is incremented,
         // so the next call shows the following message. Its width is the screen width minus the
         // box margin and two shadow offsets.
         this.game.gameScreen.textPanel.show(LevelView.tutorialPage + 47, BloonsCanvas.landscapeWidth - this.game.gameScreen.boxMargin - (this.game.gameScreen.shadowOffset << 1), this.game.gameScreen.fadeSpeed);
         ++LevelView.tutorialPage;
         LevelView.hudHidden = true;
      } else {
         this.levelView.setCountdown(true);
      }

   }

   /**
    * Runs at most once every 5 seconds, and always on the first call while lastUnlockMillis is
    * still 0. The ticks argument is not used.
    */
   public void unlockNextRound(int ticks) {
      if(System.currentTimeMillis() - this.lastUnlockMillis >= 5000L || this.lastUnlockMillis == 0L) {
         this.lastUnlockMillis = System.currentTimeMillis();
         // The unlock happens only when there is no level view or the round has been won.
         if(this.levelView == null || LevelView.roundWon) {
            // openedRounds grows only when it exactly equals the next round's offset from 5133, so
            // it cannot jump past a round.
            if(this.roundNumber + 1 - 5133 == BoardView.openedRounds) {
               // For example, round 5140 with openedRounds at 8 gives 5141 - 5133 = 8, so
               // openedRounds becomes 9.
               ++BoardView.openedRounds;
            }

            // Caps the round at 5182, which is 50 rounds after 5133, and pins openedRounds to 50
            // to match.
            if(this.roundNumber + 1 > 5182) {
               this.roundNumber = 5182;
               BoardView.openedRounds = 50;
            }

            // After the board cursor steps, the win banner scroll and icon sequence are reset so
            // they play again from the start.
            this.game.gameScreen.boardView.stepCursor();
            this.scrollX = BloonsCanvas.landscapeWidth + 100;
            this.bloonIconIndex = 0;
            this.lastTapTime = 0L;
         }
      }

   }

   public void loadSprites() {
      if(this.roundSprites == null) {
         // Each resource set is loaded only while its field is null, so calling this again does no
         // reloading.
         this.roundSprites = ResourceLoader.loadSprites(5125);
      }

      if(this.timerSprites == null) {
         // The track gets its sprites before it is attached to a new AnimatedSprite. resetTimer
         // runs after timerBar exists so that its select(0) reaches the new bar.
         this.timerSprites = ResourceLoader.loadSprites(5124);
         this.timerTrack = ResourceLoader.loadAnimation(5120);
         this.timerTrack.setSprites(this.timerSprites);
         this.timerBar = new AnimatedSprite();
         this.timerBar.setTrack(this.timerTrack);
         this.resetTimer();
      }

      if(this.roundOverSprites == null) {
         this.roundOverSprites = ResourceLoader.loadSprites(7173);
         this.roundOverTrack = ResourceLoader.loadAnimation(7168);
         this.roundOverTrack.setSprites(this.roundOverSprites);
         this.roundOverAnim = new AnimatedSprite();
         // Centers the round-over animation horizontally using the width of its first frame.
         this.roundOverAnim.setX(BloonsCanvas.halfWidth - (this.roundOverSprites[0].getTransformedWidth(0) >> 1));
         this.roundOverAnim.setTrack(this.roundOverTrack);
         this.roundOverAnim.select(0);
         this.resetTimer();
      }

      if(menuSprites == null) {
         menuSprites = ResourceLoader.loadSprites(2051);
      }

      if(projectileSprites == null) {
         projectileSprites = ResourceLoader.loadSprites(5121);
      }

      if(throwerSprites == null) {
         throwerSprites = ResourceLoader.loadSprites(5123);
      }

      if(bloonSprites == null) {
         bloonSprites = ResourceLoader.loadSprites(5126);
      }

      if(effectSprites == null) {
         effectSprites = ResourceLoader.loadSprites(5122);
      }

      if(hudSprites == null) {
         hudSprites = ResourceLoader.loadSprites(3072);
      }

      // Restarting the flash clock here makes the red frame's first blink cycle start from load
      // time.
      this.lastFlashTime = System.currentTimeMillis();
      // flush runs after every set this method needs has been loaded.
      ResourceLoader.flush();
   }

   /**
    * Places levelView and, when dualCounters is set, two new counters all at the same point: the
    * round origin plus 20 and 26, a default cell's offsets, and this class's -3 and -7
    * adjustments. resetRound and nextRound both clear dualCounters before calling this, so from
    * them both counters end up null.
    */
   public void createCounters() {
      new RoundBuilder();
      if(this.levelView != null) {
         this.levelView.init();
         Cell cell = new Cell(0, 0, '0');
         this.levelView.setPosition(RoundBuilder.originX + 20 + cell.offsetX + this.offsetX, RoundBuilder.originY + 26 + cell.offsetY + this.offsetY);
         this.levelView.setVisible(true);
         if(dualCounters) {
            this.leftCounter = new LevelView(this.game, RoundBuilder.originX + 20 + cell.offsetX + this.offsetX, RoundBuilder.originY + 26 + cell.offsetY + this.offsetY);
            this.rightCounter = new LevelView(this.game, RoundBuilder.originX + 20 + cell.offsetX + this.offsetX, RoundBuilder.originY + 26 + cell.offsetY + this.offsetY);
            this.leftCounter.init();
            this.leftCounter.setPosition(RoundBuilder.originX + 20 + cell.offsetX + this.offsetX, RoundBuilder.originY + 26 + cell.offsetY + this.offsetY);
            this.rightCounter.init();
            this.rightCounter.setPosition(RoundBuilder.originX + 20 + cell.offsetX + this.offsetX, RoundBuilder.originY + 26 + cell.offsetY + this.offsetY);
         } else {
            this.leftCounter = null;
            this.rightCounter = null;
         }
      }

   }

   public void resetRound() {
      // initialized is false while the tables and counters are rebuilt and becomes true only at
      // the end.
      this.initialized = false;
      this.resultShowing = false;
      this.game.stopSounds();
      LevelView.roundEnded = false;
      dualCounters = false;
      this.pendingStart = false;
      // buildRound returns the current round's table at index 0 and the next round's at index 1.
      Table[] tables = (new RoundBuilder()).buildRound(this.roundNumber, this.game);
      this.roundInfo = tables[0];
      this.nextRoundInfo = tables[1];
      // The level view goes back to stage 0, with no darts thrown, not won and not spawning. The
      // banner scroll starts 100 pixels past the right edge.
      if(this.levelView != null) {
         LevelView.dartReady = false;
         this.levelView.setStage(0);
         this.levelView.setDartsThrown(0);
         this.levelView.setWon(false);
         this.levelView.setSpawning(false);
         this.scrollX = BloonsCanvas.landscapeWidth + 100;
         this.titleScrollStep = 0;
      }

      this.createCounters();
      inMenu = false;
      this.recordAsked = false;
      this.quitAsked = false;
      this.resetTimer();
      this.game.stopSounds();
      this.initialized = true;
   }

   public void nextRound() {
      // The round number goes up before the clamp. For example, 5182 would become 5183 and is set
      // back to 5182.
      ++this.roundNumber;
      // Uses the same 5182 cap and openedRounds pin as unlockNextRound.
      if(this.roundNumber > 5182) {
         this.roundNumber = 5182;
         BoardView.openedRounds = 50;
      }

      Table[] tables = (new RoundBuilder()).buildRound(this.roundNumber, this.game);
      this.roundInfo = tables[0];
      this.nextRoundInfo = tables[1];
      if(this.levelView != null) {
         this.levelView.setStage(0);
         this.levelView.setDartsThrown(0);
         this.levelView.setWon(false);
         this.levelView.setSpawning(false);
         this.scrollX = BloonsCanvas.landscapeWidth + 100;
         this.titleScrollStep = 0;
      }

      this.game.stopSounds();
      // While the result panel slides out, only the tables and level view are reset. The
      // countdown, timer and counter rebuild are skipped.
      if(!this.slidingOut) {
         LevelView.roundEnded = false;
         dualCounters = false;
         this.pendingStart = false;
         this.resetTimer();
         this.levelView.setCountdown(true);
         this.createCounters();
         if(this.levelView != null) {
            this.levelView.setWon(false);
         }
      }

   }

   public void dismissQuestion() {
      // The questions are dismissed only when no screen transition is running; otherwise the call does
      // nothing.
      if(this.game.gameScreen.slideOffset == 0) {
         this.quitAsked = false;
         this.recordAsked = false;
      }

   }

   /**
    * Returns to the game screen in state 7 with selection 12 and clears the pending score and the
    * score. Like dismissQuestion, it acts only when no transition is running.
    */
   public void quitToMainMenu() {
      if(this.game.gameScreen.slideOffset == 0) {
         this.game.gameScreen.pendingScore = 0;
         this.score = 0;
         this.game.startMusic(0);
         this.game.screenState = 0;
         this.game.gameScreen.state = 7;
         this.game.gameScreen.menuSelection = 12;
         inMenu = false;
         this.quitAsked = false;
         this.recordAsked = false;
      }

   }

   /**
    * This is a two-step confirmation. The first call after the quit question shows message 39 if
    * a score was made, or goes straight back to the game screen. A later call, while the record
    * question shows, hands the score on to name entry.
    */
   public void answerYes() {
      this.lastTickMillis = System.currentTimeMillis();
      if(this.quitAsked) {
         if(this.game.gameScreen.slideOffset == 0) {
            this.quitAsked = false;
            // With no score, it goes back to the game screen with the same steps as
            // quitToMainMenu. slideOffset has already been checked above.
            if(this.score != 0) {
               this.recordAsked = true;
               this.game.gameScreen.startSlide();
               this.game.gameScreen.textPanel.show(39, (BloonsCanvas.landscapeWidth << 1) / 3, this.game.gameScreen.fadeSpeed);
            } else {
               this.game.gameScreen.pendingScore = 0;
               this.score = 0;
               this.game.startMusic(0);
               this.game.screenState = 0;
               this.game.gameScreen.state = 7;
               this.game.gameScreen.menuSelection = 12;
               inMenu = false;
               this.quitAsked = false;
               this.recordAsked = false;
            }
         }
      } else if(this.recordAsked && this.game.gameScreen.slideOffset == 0) {
         // The score moves into the pending score before it is cleared. A non-zero one selects mode
         // 9 and opens the name entry for the amount; zero selects mode 10.
         this.game.gameScreen.pendingScore = this.score;
         this.score = 0;
         this.game.screenState = 0;
         if(this.game.gameScreen.pendingScore != 0) {
            this.game.gameScreen.resumeFlag = true;
            this.game.setFont(this.game.gameScreen.menuFont);
            this.game.gameScreen.nameEntry.begin(this.game.gameScreen.pendingScore);
            this.game.gameScreen.state = 9;
         } else {
            this.game.gameScreen.resumeFlag = true;
            this.game.gameScreen.state = 10;
         }

         inMenu = false;
         this.recordAsked = false;
      }

   }

   /**
    * Acts on the highlighted item: 40 closes the menu, 41 toggles the sound and its music, 42
    * opens screen mode 11 with text 0, and 43 clears the tutorial page and asks to confirm the
    * quit.
    */
   public void handleMenuSelect() {
      this.paused = true;
      switch(this.game.gameScreen.menuSelection) {
      case 40:
         this.closeMenu();
         // skipTouch is set after closing so that the touch which chose this item is not also
         // handled by the round.
         this.game.skipTouch = true;
         break;
      case 41:
         inMenu = true;
         this.game.soundReady = !this.game.soundReady;
         // Turning sound on starts music 9. Turning it off stops all sounds.
         if(this.game.soundReady) {
            this.game.startMusic(9);
         } else {
            this.game.stopSounds();
         }
         break;
      case 42:
         inMenu = true;
         this.game.screenState = 0;
         this.game.gameScreen.state = 11;
         this.game.gameScreen.startSlide();
         this.game.gameScreen.textPanel.setText(this.game.getStringAt(0), this.game.gameScreen.textSize);
         break;
      case 43:
         inMenu = true;
         LevelView.tutorialPage = 0;
         this.quitAsked = true;
         this.game.gameScreen.startSlide();
         this.game.gameScreen.textPanel.show(54, (BloonsCanvas.landscapeWidth << 1) / 3, this.game.gameScreen.fadeSpeed);
         break;
      default:
         break;
      }

   }

   public void closeMenu() {
      inMenu = false;
      // Clearing paused lets update resume advancing the level view on the next frame.
      this.paused = false;
      this.recordAsked = false;
      this.quitAsked = false;
   }

   public Table getRoundInfo() {
      return this.roundInfo;
   }

   void paint(Graphics g) {
      if(this.game.gameScreen != null) {
         // The backdrop is drawn first, so everything below paints over it.
         this.game.gameScreen.drawBackdrop(g, this.game.gameScreen.backBuffer);
      }

      // The result panel is drawn only on round 5182, under the board and HUD.
      if(this.roundNumber == 5182 && this.resultShowing) {
         this.drawResultPanel(g);
      }

      // A percentPopped of 100 suppresses the cell grid and the counters. That same value is shown
      // as a percentage further down.
      if(this.roundInfo != null && this.roundInfo.getPercentPopped() != 100 && !LevelView.hudHidden) {
         // Each paint copies the cells out of the hash table into a new array and paints them in
         // the order fillValues gives.
         IntHashTable cellTable = this.roundInfo.getCells();
         Cell[] cells = new Cell[cellTable.size()];
         cellTable.fillValues(cells);

         for(int i = 0; i < cells.length; ++i) {
            cells[i].paint(g);
         }
      }

      if(this.levelView != null) {
         if(this.roundInfo != null && this.roundInfo.getPercentPopped() != 100) {
            this.levelView.paint(g);
         }

         if(this.showExtraCounters && !LevelView.hideExtra && this.leftCounter != null && this.rightCounter != null && this.roundInfo.getPercentPopped() != 100) {
            this.leftCounter.paint(g);
            this.rightCounter.paint(g);
         }

         // The red frame uses this width. In the dartReady branch it takes sprite 4's width, but
         // its height always comes from sprite 3.
         int iconWidth = this.game.gameScreen.bannerSprites[3].getTransformedWidth(0);
         this.game.gameScreen.bannerSprites[3].getTransformedHeight(0);
         long now = System.currentTimeMillis();
         if(dualCounters) {
            iconWidth = this.game.gameScreen.bannerSprites[3].getTransformedWidth(0);
            this.game.gameScreen.bannerSprites[3].getTransformedHeight(0);
            // The icon sits 1 pixel below the top, its width plus 31 pixels left of the right
            // edge. Sprite 4 is also shifted by its own position offsets.
            this.game.gameScreen.bannerSprites[3].paint(g, BloonsCanvas.landscapeWidth - (iconWidth + 1) - 30, 1, 0);
         } else if(LevelView.dartReady) {
            iconWidth = this.game.gameScreen.bannerSprites[4].getTransformedWidth(0);
            this.game.gameScreen.bannerSprites[4].getTransformedHeight(0);
            this.game.gameScreen.bannerSprites[4].paint(g, BloonsCanvas.landscapeWidth - (iconWidth + 1) - 30 - this.game.gameScreen.bannerSprites[4].positionX, 1 - this.game.gameScreen.bannerSprites[4].positionY, 0);
         }

         if(dualCounters || LevelView.dartReady) {
            if(now - this.lastFlashTime < (this.flashDelay << 1)) {
               // The color value is red in 0xRRGGBB form. The frame is drawn 1 pixel further left
               // than the icon.
               g.setColor(16711680);
               g.drawRect(BloonsCanvas.landscapeWidth - (iconWidth + 2) - 30, 1, iconWidth, this.game.gameScreen.bannerSprites[3].getTransformedHeight(0) - 1);
            } else if(now - this.lastFlashTime > (this.flashDelay << 2)) {
               this.lastFlashTime = System.currentTimeMillis();
            }
         }

         // While the quit or record question shows, only the divider is drawn and the paint returns
         // early, skipping the select menu.
         if(inMenu) {
            if(this.quitAsked || this.recordAsked) {
               this.drawConfirmBox(g);
               return;
            }

            this.drawSelectMenu(g);
         } else {
            this.game.setFont(OptionsMenu.font);
            if(!this.slidingOut) {
               if(this.levelView.isWon()) {
                  // The icon frame is drawn only when the banner was already centered at the start
                  // of this paint, so the sequence begins the frame after the banner lands.
                  if(this.scrollX == BloonsCanvas.halfWidth - (this.roundSprites[8].getTransformedWidth(0) >> 1)) {
                     int iconX = BloonsCanvas.halfWidth + 10 - this.roundSprites[7].getTransformedWidth(0);
                     this.roundSprites[this.bloonIconIndex].paint(g, iconX, 0, 0);
                     if(this.bloonIconIndex < 7) {
                        ++this.bloonIconIndex;
                     }
                  }

                  // The banner moves 20 pixels per paint and is pinned at halfWidth minus half its
                  // width. For example, at half width 320 with a 200-wide banner, it stops at x
                  // 220.
                  this.roundSprites[8].paint(g, this.scrollX, BloonsCanvas.halfHeight - (this.roundSprites[8].getTransformedHeight(0) >> 1), 0);
                  this.scrollX -= 20;
                  if(this.scrollX <= BloonsCanvas.halfWidth - (this.roundSprites[8].getTransformedWidth(0) >> 1)) {
                     this.scrollX = BloonsCanvas.halfWidth - (this.roundSprites[8].getTransformedWidth(0) >> 1);
                     // Once the banner is centered, strings 29 and 30 appear two lines above the
                     // middle. String 31 with the percent popped and a % sign appears two lines
                     // lower.
                     int textY = BloonsCanvas.halfHeight - (this.game.getFontHeight() << 1);
                     this.currentText = this.game.getStringAt(29);
                     this.game.drawText(g, this.currentText, BloonsCanvas.halfWidth - (this.game.getStringWidth(this.currentText) >> 1), textY, this.game.regionAnchor);
                     this.currentText = this.game.getStringAt(30);
                     int nextY = textY + this.game.getFontHeight();
                     this.game.drawText(g, this.currentText, BloonsCanvas.halfWidth - (this.game.getStringWidth(this.currentText) >> 1), nextY, this.game.regionAnchor);
                     this.game.setFont(this.game.gameScreen.fonts);
                     int percent = this.roundInfo.getPercentPopped();
                     if(this.roundInfo != null) {
                        this.currentText = new StringBuilder(String.valueOf(this.game.getStringAt(31))).append(this.roundInfo.getPercentPopped()).append("%").toString();
                     } else {
                        this.currentText = new StringBuilder(String.valueOf(this.game.getStringAt(31))).append(percent).append("%").toString();
                     }

                     this.game.drawText(g, this.currentText, BloonsCanvas.halfWidth - (this.game.getStringWidth(this.currentText) >> 1), nextY + (this.game.getFontHeight() << 1), this.game.regionAnchor);
                  }

                  // The soft-key icons appear only while the banner is centered, which matches
                  // when select keys can move to the next round.
                  if(this.scrollX == BloonsCanvas.halfWidth - (this.roundSprites[8].getTransformedWidth(0) >> 1)) {
                     this.game.gameScreen.drawSoftKeyIcons(g, 3, 2);
                  }
               } else if(this.levelView.isRoundOver()) {
                  // The round-over text is string 32, a space, then string 33, drawn over the
                  // current round-over frame.
                  this.currentText = new StringBuilder(String.valueOf(this.game.getStringAt(32))).append(" ").append(this.game.getStringAt(33)).toString();
                  this.roundOverAnim.paint(g);
                  int[] frame = new int[4];
                  // The round-over frame's rectangle (x, y, w, h) places the text 30 pixels above
                  // the frame's bottom edge.
                  this.roundOverTrack.fillFrame(this.roundOverAnim.getFrameId(), 0, frame);
                  int frameY = frame[1];
                  int frameHeight = frame[3];
                  this.game.drawText(g, this.currentText, BloonsCanvas.halfWidth - (this.game.getStringWidth(this.currentText) >> 1), frameY + frameHeight - 30, this.game.regionAnchor);
               } else if(this.levelView.isCountdown()) {
                  // The title is centered vertically and drawn at scrollX, which update moves.
                  int titleY = BloonsCanvas.halfHeight - (this.game.getFontHeight() >> 1);
                  this.currentText = this.roundInfo.getTitle();
                  if(this.titleScrollStep != 0 && this.titleScrollStep < 10) {
                     this.game.drawText(g, this.currentText, this.scrollX, titleY, this.game.regionAnchor);
                  } else {
                     this.game.drawText(g, this.currentText, this.scrollX, titleY, this.game.regionAnchor);
                  }
               } else if(LevelView.tutorialPage != 0) {
                  // Tutorial pages take priority over the soft-key icons, which are drawn only
                  // when neither the tutorial nor hudHidden applies.
                  this.drawTutorialBox(g, 75, 75, 46);
               } else if(!LevelView.hudHidden) {
                  this.game.gameScreen.drawSoftKeyIcons(g, 4, 2);
               }

               this.game.setFont(this.game.gameScreen.fonts);
               if(!LevelView.hudHidden) {
                  this.currentText = this.game.getStringAt(26);
                  if(this.roundInfo != null && this.levelView != null && this.game != null) {
                     // Popped count over pops needed, two font lines plus 4 pixels above the
                     // bottom.
                     this.game.drawText(g, new StringBuilder(String.valueOf(this.currentText)).append(this.levelView.getPopped()).append("/").append(this.roundInfo.getPopsNeeded()).toString(), BloonsCanvas.halfWidth, BloonsCanvas.landscapeHeight - (this.game.getFontHeight() << 1) - 4, this.game.regionAnchor);
                  }

                  this.currentText = this.game.getStringAt(25);
                  this.game.drawText(g, new StringBuilder(String.valueOf(this.currentText)).append(this.score).toString(), BloonsCanvas.halfWidth, BloonsCanvas.landscapeHeight - this.game.getFontHeight(), this.game.regionAnchor);
                  this.currentText = this.game.getStringAt(29);
                  int indicatorX = this.game.gameScreen.boardView.drawIndicator(g, this.game.getStringWidth(this.currentText));
                  // The round label shows roundNumber - 5133 + 1, so round 5133 shows 1 and 5182
                  // shows 50. It is placed 10 pixels right of where drawIndicator ends.
                  this.game.drawText(g, new StringBuilder(String.valueOf(this.currentText)).append(this.roundNumber - 5133 + 1).toString(), indicatorX + 10, BloonsCanvas.landscapeHeight - (this.game.getFontHeight() << 1) - 4, this.game.regionAnchor);
                  if(!this.game.gameScreen.boardView.unlimitedDarts && this.game.gameScreen.boardView != null) {
                     // The remaining darts text is drawn on the bottom line at the x that
                     // drawIndicator returns. For example, 10 darts with 3 thrown gives " = 7".
                     int remainingX = this.game.gameScreen.boardView.drawIndicator(g, this.game.getStringWidth(this.currentText));
                     if(!this.game.gameScreen.boardView.unlimitedDarts) {
                        if(this.roundInfo != null && this.levelView != null) {
                           // Remaining count is the table's darts minus the darts thrown.
                           this.currentText = " = " + (this.roundInfo.getDarts() - this.levelView.getDartsThrown());
                        } else {
                           this.currentText = " = ";
                        }

                        this.game.drawText(g, this.currentText, remainingX, BloonsCanvas.landscapeHeight - this.game.getFontHeight(), this.game.regionAnchor);
                     }
                  }
               }

               // Called last, so whatever animate draws appears over the banners and HUD.
               this.game.animate(g);
            }
         }
      }
   }

   /**
    * In the menu, the up keys (1, 18) and down keys (6, 24) wrap the selection within 40 to 43.
    * They work only when neither question shows and the panel has fully arrived.
    */
   public void onKeyPressed(byte key) {
      if(inMenu) {
         switch(key) {
         case 1:
         case 18:
            if(!this.quitAsked && !this.recordAsked && this.panelY >= this.panelTargetY) {
               --this.game.gameScreen.menuSelection;
               if(this.game.gameScreen.menuSelection < 40) {
                  this.game.gameScreen.menuSelection = 43;
                  return;
               }
            }
            return;
         case 6:
         case 24:
            if(!this.quitAsked && !this.recordAsked && this.panelY >= this.panelTargetY) {
               ++this.game.gameScreen.menuSelection;
               if(this.game.gameScreen.menuSelection > 43) {
                  this.game.gameScreen.menuSelection = 40;
                  return;
               }
            }
            return;
         case 8:
         case 21:
            break;
         // Key 27 confirms the question that is showing.
         case 27:
            this.answerYes();
            break;
         case 29:
            // Key 29 declines. It dismisses the quit question, or from the record question goes
            // straight to the main menu without name entry.
            if(this.quitAsked) {
               this.dismissQuestion();
               return;
            }

            if(this.recordAsked) {
               this.quitToMainMenu();
            }
            return;
         default:
            return;
         }

         if(!this.quitAsked && !this.recordAsked && this.panelY < this.panelTargetY) {
         }
      } else if(this.levelView != null) {
         // The level view receives every key first, and the handling below runs after it.
         this.levelView.keyPressed(key);
         // While the result panel slides out, a select key (8 or 21) ends the round and opens
         // confirmation message 39 with the record question asked.
         if(this.slidingOut) {
            if(key == 8 || key == 21) {
               this.game.gameScreen.nameEntry.saveEntries();
               this.levelView.setWon(false);
               this.resultShowing = false;
               this.slidingOut = false;
               LevelView.tutorialPage = 0;
               this.recordAsked = true;
               inMenu = true;
               this.game.gameScreen.startSlide();
               this.game.gameScreen.textPanel.show(39, (BloonsCanvas.landscapeWidth << 1) / 3, this.game.gameScreen.fadeSpeed);
            }
         } else {
            switch(key) {
            case 8:
            case 21:
            case 27:
               // While the round is won, select keys act only after the banner has reached its
               // center. They then move to the next round, restart the countdown, send the title
               // back off screen right and save entries.
               if(this.levelView.isWon()) {
                  if(this.scrollX <= BloonsCanvas.halfWidth - (this.roundSprites[8].getTransformedWidth(0) >> 1)) {
                     this.game.stopSounds();
                     this.nextRound();
                     this.levelView.setCountdown(true);
                     this.levelView.update();
                     this.scrollX = BloonsCanvas.landscapeWidth + 100;
                     this.titleScrollStep = 0;
                     this.game.gameScreen.nameEntry.saveEntries();
                  }
                  break;
               }

               // Key 27 opens the menu only during normal play with no tutorial page or hidden
               // HUD. The panel is reset to -221 so it slides in again, with item 40 selected.
               if(key == 27 && LevelView.tutorialPage == 0 && !this.levelView.isRoundOver() && !this.levelView.isCountdown() && key != 8 && key != 8 && !LevelView.hudHidden) {
                  inMenu = true;
                  this.game.stopSounds();
                  this.panelY = -221;
                  this.game.gameScreen.menuSelection = 40;
               }
               break;
            case 29:
               // After the countdown ends, scrollX is far left of center, so during play key 29
               // restarts the round. While the win banner is still moving in, it does nothing.
               if(!this.levelView.isCountdown() && this.scrollX <= BloonsCanvas.halfWidth - (this.roundSprites[8].getTransformedWidth(0) >> 1)) {
                  this.resetRound();
                  this.game.gameScreen.nameEntry.saveEntries();
               }
               break;
            default:
               break;
            }
         }
      }
   }

   public void onKeyReleased(byte key) {
      if(!inMenu && !this.slidingOut) {
         switch(key) {
         case 3:
            // Keys 3 and 10 change roundInfo.darts. It is kept at 1 or above when decreasing but
            // has no upper limit.
            if(this.roundInfo.darts > 1 && !LevelView.hudHidden && this.game.gameScreen.cheatUnlocked) {
               --this.roundInfo.darts;
            }
            break;
         case 10:
            if(!LevelView.hudHidden && this.game.gameScreen.cheatUnlocked) {
               ++this.roundInfo.darts;
            }
            break;
         default:
            break;
         }

         // During a win, key 29 reaches the level view only while the banner is exactly centered.
         // Other keys always reach it.
         if(this.levelView != null) {
            if(key == 29) {
               if(this.levelView.isWon()) {
                  if(this.scrollX == BloonsCanvas.halfWidth - (this.roundSprites[8].getTransformedWidth(0) >> 1)) {
                     this.levelView.keyReleased(key);
                  }
               } else {
                  this.levelView.keyReleased(key);
               }
            } else {
               this.levelView.keyReleased(key);
            }
         }

      }
   }

   public void init(int round) {
      this.initialized = true;
      // The tables are built before loadSprites and before the level view is created.
      this.roundNumber = round;
      this.game.stopSounds();
      Table[] tables = (new RoundBuilder()).buildRound(this.roundNumber, this.game);
      this.roundInfo = tables[0];
      this.nextRoundInfo = tables[1];
      this.loadSprites();
      // The level view is created only once and is kept across later init calls. Its position uses
      // the same formula as createCounters.
      if(this.levelView == null) {
         Cell cell = new Cell(0, 0, '0');
         int x = RoundBuilder.originX + 20 + new Cell(0, 0, '0').offsetX + this.offsetX;
         int top = RoundBuilder.originY + 26;
         int y = cell.offsetY + top + this.offsetY;
         this.levelView = new LevelView(this.game, x, y);
         this.levelView.setVisible(true);
      }

      // Uses the same tutorial-or-countdown branch as setRound, so the first round opens message
      // 47 plus the current page and hides the HUD.
      if(this.roundNumber == 5133) {
         this.game.gameScreen.startSlide();
         this.game.gameScreen.textPanel.show(LevelView.tutorialPage + 47, BloonsCanvas.landscapeWidth - this.game.gameScreen.boxMargin - (this.game.gameScreen.shadowOffset << 1), this.game.gameScreen.fadeSpeed);
         ++LevelView.tutorialPage;
         LevelView.hudHidden = true;
      } else {
         this.levelView.setCountdown(true);
      }

   }

   /**
    * The game screen ticks every frame. Round logic runs only outside the menu, with a level view present
    * and no slide-out in progress.
    */
   public void update() {
      this.game.gameScreen.update(0);
      if(!inMenu && this.levelView != null && !this.slidingOut) {
         if(!this.levelView.isWon()) {
            if(this.levelView.isRoundOver()) {
               // When the round-over animation finishes a loop, track 0 switches to track 1; when
               // track 1 finishes, the round restarts and the animation returns to track 0.
               if(this.roundOverAnim.getLoops() == 0) {
                  if(this.roundOverAnim.getIndex() == 0) {
                     this.roundOverAnim.select(1);
                  } else if(this.roundOverAnim.getIndex() == 1) {
                     this.resetRound();
                     this.levelView.update();
                     this.roundOverAnim.select(0);
                  }
               }

               // The round-over animation advances by 40 every frame while the round is over.
               this.roundOverAnim.advance(40);
            } else if(this.levelView.isCountdown()) {
               this.levelView.update();
               this.game.setFont(OptionsMenu.font);
               // The title logic waits until a paint has set currentText.
               if(this.currentText != null) {
                  this.currentText = this.roundInfo.getTitle();
                  // The title moves left 20 per frame until it reaches center, then is held there
                  // while titleScrollStep counts to 13. After that it moves left again. For
                  // example, at half width 320 with a 100-wide title, the center is 270, and the
                  // countdown ends once scrollX is at or below -200.
                  if(this.scrollX <= BloonsCanvas.halfWidth - (this.game.getStringWidth(this.currentText) >> 1) && this.titleScrollStep < 13) {
                     ++this.titleScrollStep;
                     this.scrollX = BloonsCanvas.halfWidth - (this.game.getStringWidth(this.currentText) >> 1);
                  } else {
                     this.scrollX -= 20;
                  }

                  if(this.scrollX <= -(this.game.getStringWidth(this.currentText) << 1)) {
                     this.levelView.setCountdown(false);
                  }
               }
            } else if(!this.paused) {
               this.levelView.update();
               if(this.showExtraCounters && !LevelView.hideExtra && this.leftCounter != null && this.rightCounter != null) {
                  if(this.leftCounter != null) {
                     this.leftCounter.update();
                  }

                  if(this.rightCounter != null) {
                     this.rightCounter.update();
                  }
               }
            }
         }

      }
   }
}
