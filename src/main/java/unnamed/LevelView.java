package unnamed;

/**
 * The round in play. The thrower stands at the grid's corner; the player aims by touching and
 * dragging and throws on release; the dart flies in a straight line until it leaves the screen and
 * pops every balloon it touches. Touch arrives on the UI thread and is only recorded here; update()
 * runs on the game thread and launches the recorded throw.
 */
public class LevelView {
   /**
    * Page counter of the first round's tutorial: text tutorialPage + 47 is showing, 0 once it is done.
    */
   public static int tutorialPage = 0;
   public static boolean shaking = false;
   public static int shakeStep = 0;
   public static int shakeRange = 0;
   public static int animFrame = 0;
   /**
    * The round is not in play (tutorial, countdown, won or lost): the round menu does not open.
    */
   public static boolean locked = false;
   public static boolean hudHidden = false;
   /**
    * A dart is ready to be thrown.
    */
   public static boolean dartReady = false;
   /**
    * Pop effects spawned in this round.
    */
   public static int spawnedTotal = 0;
   /**
    * Play has stopped at the end of the round; resetRound and nextRound clear it.
    */
   public static boolean roundEnded = false;
   /**
    * The round is won.
    */
   public static boolean roundWon = false;
   /**
    * The round is decided, so the side counters are not drawn.
    */
   public static boolean hideExtra = false;
   static final int POP_FRAMES = 6;
   static final int HIT_RADIUS = Cell.SIZE / 2 - 2;
   public boolean needsRefresh;
   public boolean prevMoving;
   /**
    * A dart is in flight.
    */
   public boolean moving;
   private BloonsCanvas game;
   private int x;
   private int y;
   private boolean visible;
   private boolean countdown;
   /**
    * 0 while playing, anything else once the round is lost.
    */
   private int stage;
   /**
    * Darts thrown in this round.
    */
   private int dartsThrown;
   private int popped;
   private boolean aiming;
   /**
    * A throw recorded by releaseAt and not yet launched.
    */
   private boolean spawning;
   private int aimX;
   private int aimY;
   private Mover dart;
   private int throwPose;
   private int[] popX = new int[16];
   private int[] popY = new int[16];
   private int[] popAge = new int[16];

   /**
    * Must not use game.roundMenu: it is still null while the round menu is being built.
    */
   public LevelView(BloonsCanvas game, int x, int y) {
      this.game = game;
      // The statics outlive the app when it is started again in the same process.
      tutorialPage = 0;
      hudHidden = false;
      roundEnded = false;
      roundWon = false;
      this.setPosition(x, y);
      this.init();
   }

   /**
    * Clears the darts, pops and counts of the round; leaves the countdown as it is.
    */
   public void init() {
      // aiming and spawning are shared with the UI thread, so they change only under this lock.
      // The other fields belong to the game thread.
      synchronized(this) {
         this.aiming = false;
         this.spawning = false;
      }

      this.dart = null;
      this.moving = false;
      this.dartsThrown = 0;
      this.popped = 0;
      this.throwPose = 0;
      spawnedTotal = 0;
      shaking = false;
      for(int i = 0; i < this.popAge.length; ++i) {
         this.popAge[i] = 0;
      }

   }

   public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   /**
    * true starts the countdown; the round menu ends it with false once the title has passed.
    */
   public void setCountdown(boolean countdown) {
      this.countdown = countdown;
      // locked and hideExtra are worked out again after every field they depend on changes.
      this.lock();
   }

   /**
    * 0 starts the round afresh (playing, no countdown); anything else marks it lost.
    */
   public void setStage(int stage) {
      this.stage = stage;
      if(stage == 0) {
         // A fresh round must not stay in countdown.
         this.countdown = false;
      }

      this.lock();
   }

   public void setDartsThrown(int darts) {
      this.dartsThrown = darts;
   }

   public void setWon(boolean won) {
      roundWon = won;
      this.lock();
   }

   public synchronized void setSpawning(boolean pending) {
      this.spawning = pending;
   }

   public void finishTutorial() {
      tutorialPage = 0;
      hudHidden = false;
      this.setCountdown(true);
   }

   public boolean isWon() {
      return roundWon;
   }

   public boolean isRoundOver() {
      return this.stage != 0;
   }

   public boolean isCountdown() {
      return this.countdown;
   }

   public boolean isAnimating() {
      for(int i = 0; i < this.popAge.length; ++i) {
         if(this.popAge[i] > 0) {
            return true;
         }
      }

      return false;
   }

   public synchronized boolean isAiming() {
      return this.aiming;
   }

   public boolean isMoving() {
      return this.moving;
   }

   public int getPopped() {
      return this.popped;
   }

   public int getDartsThrown() {
      return this.dartsThrown;
   }

   /**
    * Press and drag: the aim runs from the thrower to the touch.
    */
   public synchronized void touchAt(int px, int py) {
      // While the round is locked or ended, a touch starts no aim.
      if(!locked && !roundEnded) {
         this.aimX = px;
         this.aimY = py;
         this.aiming = true;
      }

   }

   /**
    * Release: the throw is recorded here and launched by the next update().
    */
   public synchronized void releaseAt(int px, int py) {
      // A release without a press before it is ignored.
      if(this.aiming) {
         this.aimX = px;
         this.aimY = py;
         this.aiming = false;
         this.spawning = true;
      }

   }

   /**
    * The soft keys (27, 29) take the touch, so an aim in progress is dropped.
    */
   public synchronized void keyPressed(byte key) {
      if(key == 27 || key == 29) {
         this.aiming = false;
      }

   }

   public synchronized void keyReleased(byte key) {
      if(key == 27 || key == 29) {
         this.aiming = false;
      }

   }

   /**
    * Holds the throwing pose for a few frames after each throw.
    */
   public void tickAnim() {
      if(this.throwPose > 0) {
         --this.throwPose;
      }

   }

   public void update() {
      // A shake lasts shakeRange frames: 4 after a pop and 8 on a loss.
      if(shaking && ++shakeStep >= shakeRange) {
         shaking = false;
      }

      // Pop ages count down one per update, and a slot is free again at 0.
      for(int i = 0; i < this.popAge.length; ++i) {
         if(this.popAge[i] > 0) {
            --this.popAge[i];
         }
      }

      Table round = this.game.roundMenu.getRoundInfo();
      // With the board's marker cell on, darts are not counted.
      boolean unlimited = this.game.gameScreen.boardView.unlimitedDarts;
      if(!roundEnded && !this.countdown && tutorialPage == 0 && this.stage == 0 && !roundWon) {
         boolean pending;
         // The flag is read and cleared under one lock, so a release that arrives meanwhile is
         // neither lost nor launched twice.
         synchronized(this) {
            pending = this.spawning;
            this.spawning = false;
         }

         // A release during a flight or with no darts left is dropped, not queued.
         if(pending && !this.moving && (unlimited || this.dartsThrown < round.getDarts())) {
            this.launch();
         }

         if(this.moving) {
            this.fly(round);
         }

         // The win is checked first and waits for the pop effects to end, so a last dart that
         // clears the round wins rather than loses.
         if(this.popped >= round.getPopsNeeded()) {
            if(!this.isAnimating()) {
               this.win(round);
            }
         } else if(!this.moving && !this.isAnimating() && !unlimited && this.dartsThrown >= round.getDarts()) {
            this.lose();
         }
      }

      // Set whenever a flight starts or stops; it is never cleared here.
      if(this.moving != this.prevMoving) {
         this.needsRefresh = true;
      }

      this.prevMoving = this.moving;
      // tutorialPage is public and static, so locked is worked out again every frame.
      this.lock();
      dartReady = !locked && !roundEnded && !this.moving && (unlimited || this.dartsThrown < round.getDarts());
   }

   private void lock() {
      locked = this.countdown || tutorialPage != 0 || roundWon || this.stage != 0;
      hideExtra = roundWon || this.stage != 0;
   }

   private void launch() {
      int dx = this.aimX - this.x;
      // dy is flipped so that up is positive for heading().
      int dy = this.y - this.aimY;
      int distance = IntSqrt.sqrt(dx * dx + dy * dy);
      // A touch on the thrower gives no direction.
      if(distance >= 4) {
         this.dart = new Mover(FixedMath.fromInt(this.x), FixedMath.fromInt(this.y));
         // Mover headings are degrees measured down the screen.
         this.dart.heading = FixedMath.div(FixedMath.mul(-heading(dx, dy), Mover.halfTurn), FixedMath.pi);
         // A longer drag throws faster: 8 to 16 pixels per frame.
         this.dart.speed = FixedMath.fromInt(Math.min(16, 8 + distance / 40));
         ++this.dartsThrown;
         this.moving = true;
         // tickAnim counts this down, one per frame.
         this.throwPose = 4;
      }

   }

   /**
    * Angle of (dx, dy), y pointing up, in 16:16 radians. FixedMath.atan is
    * only given ratios up to 1.
    */
   static int heading(int dx, int dy) {
      // Both arguments must not be zero together; launch rules that out with its distance check.
      int ax = Math.abs(dx);
      int ay = Math.abs(dy);
      int angle;
      if(ay <= ax) {
         angle = FixedMath.atan(FixedMath.div(ay, ax));
      } else {
         // Steep angles use pi/2 minus the angle from the x axis, which keeps the ratio at or
         // below 1.
         angle = (FixedMath.pi >> 1) - FixedMath.atan(FixedMath.div(ax, ay));
      }

      // Mirroring into the other quadrants gives a result from -pi to pi.
      if(dx < 0) {
         angle = FixedMath.pi - angle;
      }

      if(dy < 0) {
         angle = -angle;
      }

      return angle;
   }

   /**
    * Moves the dart in steps of at most 8 pixels, popping each balloon whose centre is within
    * HIT_RADIUS of the dart, and ends the flight once the dart has left the screen.
    */
   private void fly(Table round) {
      Cell[] cells = new Cell[round.getCells().size()];
      round.getCells().fillValues(cells);
      // speed >> 19 is whole pixels over 8, so 16 pixels per frame takes 3 steps of about 5.3.
      // Steps of at most 8 cannot pass over a 14-pixel hit radius.
      int steps = 1 + (this.dart.speed >> 19);
      int step = this.dart.speed / steps;
      int px = this.dart.x >> 16;
      int py = this.dart.y >> 16;

      for(int s = 0; s < steps; ++s) {
         this.dart.advance(step);
         px = this.dart.x >> 16;
         py = this.dart.y >> 16;

         for(int i = 0; i < cells.length; ++i) {
            Cell cell = cells[i];
            // A popped balloon is skipped, so it counts only once.
            if(!cell.popped) {
               int dx = px - cell.centerX();
               int dy = py - cell.centerY();
               if(IntSqrt.sqrt(dx * dx + dy * dy) <= HIT_RADIUS) {
                  this.pop(cell);
               }
            }
         }
      }

      // The flight ends only a cell's width past the screen edge, so one dart can pop many
      // balloons.
      if(px < -Cell.SIZE || px > BloonsCanvas.landscapeWidth + Cell.SIZE || py < -Cell.SIZE || py > BloonsCanvas.landscapeHeight + Cell.SIZE) {
         this.moving = false;
         this.dart = null;
      }

   }

   /**
    * Each pop earns 10 for balloon kind 'a', 20 for 'b', and so on.
    */
   private void pop(Cell cell) {
      cell.popped = true;
      ++this.popped;
      ++spawnedTotal;
      // Kind 'c' earns 30. Kinds below 'a' earn 10.
      this.game.roundMenu.score += 10 * (1 + Math.max(0, cell.kind - 'a'));
      // With all 16 slots busy, slot stays 0 and that effect starts over.
      int slot = 0;
      for(int i = 0; i < this.popAge.length; ++i) {
         if(this.popAge[i] == 0) {
            slot = i;
            break;
         }
      }

      this.popX[slot] = cell.centerX();
      this.popY[slot] = cell.centerY();
      this.popAge[slot] = POP_FRAMES;
      shaking = true;
      shakeStep = 0;
      shakeRange = 4;
   }

   /**
    * Records the share popped (shown in the banner), unlocks the next round through
    * unlockNextRound, saves it and, on the last round, brings up the result panel.
    */
   private void win(Table round) {
      roundWon = true;
      roundEnded = true;
      this.moving = false;
      this.dart = null;
      // 7 of 10 gives 70. The max keeps an empty round from dividing by zero.
      round.setPercentPopped(this.popped * 100 / Math.max(1, round.getCells().size()));
      RoundMenu menu = this.game.roundMenu;
      menu.lastUnlockMillis = 0L;
      menu.unlockNextRound(0);
      // The opened round is kept at once, so it stays open after a restart.
      this.game.gameScreen.nameEntry.saveEntries();
      if(menu.roundNumber == 5182) {
         menu.resultShowing = true;
         menu.slidingOut = true;
      }

   }

   private void lose() {
      // Any stage but 0 marks the round lost for isRoundOver.
      this.stage = 1;
      roundEnded = true;
      shaking = true;
      shakeStep = 0;
      shakeRange = 8;
   }

   public void paint(Graphics g) {
      if(!this.visible) {
         return;
      }

      for(int i = 0; i < this.popAge.length; ++i) {
         if(this.popAge[i] > 0) {
            // Age 6 shows effect frame 0 and age 1 shows frame 5, clamped to the last sprite.
            Sprite effect = RoundMenu.effectSprites[Math.min(POP_FRAMES - this.popAge[i], RoundMenu.effectSprites.length - 1)];
            effect.paint(g, this.popX[i] - (effect.width >> 1), this.popY[i] - (effect.height >> 1), 0);
         }
      }

      if(this.moving) {
         Sprite dartSprite = RoundMenu.projectileSprites[animFrame % RoundMenu.projectileSprites.length];
         dartSprite.paint(g, (this.dart.x >> 16) - (dartSprite.width >> 1), (this.dart.y >> 16) - (dartSprite.height >> 1), 0);
      }

      // touchAt writes the aim on the UI thread, so the flag and the coordinates are read under
      // the same lock.
      synchronized(this) {
         if(this.aiming) {
            // 16777215 is 0xFFFFFF, white.
            g.setColor(16777215);
            g.drawLine(this.x, this.y, this.aimX, this.aimY);
         }
      }

      // The throwing pose is drawn only while throwPose runs and a second sprite exists.
      int pose = this.throwPose > 0 && RoundMenu.throwerSprites.length > 1 ? 1 : 0;
      Sprite thrower = RoundMenu.throwerSprites[pose];
      thrower.paint(g, this.x - (thrower.width >> 1), this.y - (thrower.height >> 1), 0);
   }
}
