package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The round board, round play and the round menu, and the rules they rest on. */
public class RoundTest extends GameTestBase {

	/** The soft keys: bottom left and bottom right. */
	static final int LEFT_X = 20, RIGHT_X = 460, KEY_Y = 310;

	/** The app starts again in the same process: only the saved data sets the open rounds. */
	@Before
	public void nothingOpened() {
		// Statics survive between tests in one process. Reset here, only saved data can raise
		// them.
		BoardView.openedRounds = 1;
		RoundMenu.inMenu = false;
	}

	static RoundMenu round() {
		return canvas().roundMenu;
	}

	static LevelView level() {
		return round().levelView;
	}

	/** Centre of board cell i (0..49), or of the marker cell for 55. */
	static int[] cellAt(int i) {
		BoardView b = screen().boardView;
		// Column i % 10, row i / 10, with each step being a cell plus its spacing. 55 is column 5,
		// row 5.
		return new int[] { b.boardX + (b.cellWidth + b.cellSpacingX) * (i % 10) + b.cellWidth / 2,
				b.boardY + (b.cellHeight + b.cellSpacingY) * (i / 10) + b.cellHeight / 2 };
	}

	static int[] balloonAt(Cell c) {
		return new int[] { c.centerX(), c.centerY() };
	}

	static Cell[] cells() {
		Cell[] cells = new Cell[round().roundInfo.getCells().size()];
		round().roundInfo.getCells().fillValues(cells);
		return cells;
	}

	void openBoard() {
		phone.tap(ROW_X, MENU_ROW_Y[0]);
		waitForState(8);
		phone.run(500);
	}

	void tapCell(int i) {
		int[] p = cellAt(i);
		phone.tap(p[0], p[1]);
	}

	/** From the board: opens round i, pages through the first round's tutorial, waits for play. */
	void playRound(int i) {
		tapCell(i);
		// Cell i opens round 5133 + i.
		waitFor("round " + (i + 1), () -> canvas().screenState == 1 && round() != null && round().roundNumber == 5133 + i
				&& round().initialized, 5000);
		// Pages continue while tutorialPage is not 0. The left soft key turns to the next page or
		// ends the tutorial.
		for (int page = 1; LevelView.tutorialPage != 0; page++) {
			int next = page + 1;
			waitFor("tutorial page " + page, () -> screen().slideOffset == 0, 5000);
			phone.tap(LEFT_X, KEY_Y);
			waitFor("tutorial page " + next, () -> LevelView.tutorialPage == next || LevelView.tutorialPage == 0, 5000);
		}
		waitFor("play", () -> !LevelView.locked && LevelView.dartReady, 10000);
	}

	/** Aims at (x, y) by touch and drag, lets go and waits until the dart and its pops are done. */
	void throwAt(int x, int y) {
		int darts = level().getDartsThrown();
		// The drag starts at y 60 and lets go on the target; letting go is the throw.
		phone.drag(x, 60, x, y, 200);
		// A throw that ends or wins the round may leave the count unchanged, so those end the wait
		// too.
		waitFor("the throw", () -> level().getDartsThrown() > darts || level().isRoundOver() || level().isWon(), 3000);
		waitFor("the dart to land", () -> !level().isMoving() && !level().isAnimating(), 5000);
		phone.run(100);
	}

	void throwAt(Cell c) {
		int[] p = balloonAt(c);
		throwAt(p[0], p[1]);
	}

	/** A throw straight up from the thrower, past every balloon. */
	void miss() {
		throwAt(RoundBuilder.originX + Cell.SIZE / 2, 20);
	}

	int pixel(int[] p) {
		return phone.frame().getPixel(p[0], p[1]);
	}

	/** The first balloon kind is red. */
	static boolean red(int pixel) {
		// ARGB: red above 160 and green below 110.
		return (pixel >> 16 & 255) > 160 && (pixel >> 8 & 255) < 110;
	}

	/** A locked cell does nothing, the free-darts cell toggles, an unlocked cell starts its round. */
	@Test
	public void boardOpensOnlyUnlockedRounds() {
		startToMainMenu(false);
		openBoard();
		// With one round open, cell 1 is locked.
		tapCell(1);
		phone.run(1500);
		assertEquals(0, canvas().screenState);
		assertEquals(8, screen().state);
		int[] marker = cellAt(55);
		// 6 px below the marker cell's centre.
		phone.tap(marker[0], marker[1] + 6);
		waitFor("marker on", () -> screen().boardView.unlimitedDarts, 3000);
		phone.tap(marker[0], marker[1] + 6);
		waitFor("marker off", () -> !screen().boardView.unlimitedDarts, 3000);
		tapCell(0);
		waitFor("round 1", () -> canvas().screenState == 1 && round() != null && round().roundNumber == 5133, 5000);
	}

	/**
	 * Tutorial, throws pop balloons and change the counts, clearing the round shows the banner
	 * and opens the next cell of the board, still open after a restart.
	 */
	@Test
	public void clearingRoundOneOpensRoundTwoForGood() {
		startToMainMenu(false);
		openBoard();
		playRound(0);
		assertTrue("the last tutorial page fits its white box", screen().textPanel.getPanelWidth()
				<= BloonsCanvas.landscapeWidth - 2 - screen().shadowOffset - screen().boxMargin);
		Cell first = cells()[0];
		int[] at = balloonAt(first);
		assertTrue("a balloon is drawn in its cell", red(pixel(at)));
		throwAt(first);
		assertTrue(first.popped);
		assertTrue(level().getPopped() > 0);
		assertEquals(1, level().getDartsThrown());
		assertTrue(round().score > 0);
		assertFalse("a popped balloon is not drawn", red(pixel(at)));
		// One dart can pop several balloons, so cells already popped are skipped. Throwing stops
		// at the win.
		for (Cell c : cells()) {
			if (!c.popped && !level().isWon()) {
				throwAt(c);
			}
		}
		waitFor("the banner", () -> level().isWon() && round().scrollX < BloonsCanvas.halfWidth, 5000);
		assertEquals(2, BoardView.openedRounds);
		phone.close();
		// Reset to 1 before the restart, so the 2 below must come from storage.
		nothingOpened();
		startToMainMenu(false);
		assertEquals("the opened round is read back", 2, BoardView.openedRounds);
		openBoard();
		// Cell 2 looks unlike an opened cell, and the same as cell 3.
		assertNotEquals("cell 2 shows a piece", pixel(cellAt(1)), pixel(cellAt(2)));
		assertEquals(pixel(cellAt(2)), pixel(cellAt(3)));
		playRound(1);
		assertEquals("no tutorial after round 1", 0, LevelView.tutorialPage);
	}

	/** Lost: running out of darts shows the round-over animation and then replays the round. */
	@Test
	public void runningOutOfDartsReplaysTheRound() {
		startToMainMenu(false);
		BoardView.openedRounds = 2;
		openBoard();
		playRound(1);
		int darts = round().roundInfo.getDarts();
		// Every dart misses, so the round is lost.
		for (int i = 0; i < darts; i++) {
			miss();
		}
		assertTrue(level().isRoundOver());
		assertEquals(darts, level().getDartsThrown());
		assertFalse(LevelView.roundWon);
		assertEquals("a lost round opens nothing", 2, BoardView.openedRounds);
		waitFor("the replay", () -> !level().isRoundOver(), 15000);
		assertEquals(5134, round().roundNumber);
		assertEquals(0, level().getDartsThrown());
		assertEquals(0, level().getPopped());
		for (Cell c : cells()) {
			assertFalse(c.popped);
		}
	}

	static int menuRowY(int row) {
		// Row centre: top + row × (height + gap) + half a row. For example, row 2 is menuTop + 2 ×
		// (height + gap) + height / 2.
		return RoundMenu.menuTop + row * (RoundMenu.menuRowHeight + RoundMenu.menuRowGap) + RoundMenu.menuRowHeight / 2;
	}

	/** Back opens the round menu; resume, sound on/off, help, quit with a score to name entry. */
	@Test
	public void roundMenuResumesTogglesHelpsAndQuitsToNameEntry() {
		startToMainMenu(false);
		BoardView.openedRounds = 2;
		openBoard();
		playRound(1);
		throwAt(cells()[0]);
		int score = round().score;
		assertTrue(score > 0);
		phone.back();
		waitFor("the round menu", () -> RoundMenu.inMenu && round().paused, 3000);
		phone.run(600);
		phone.tap(60, menuRowY(1));
		waitFor("sound on", () -> canvas().soundReady, 3000);
		phone.tap(60, menuRowY(0));
		waitFor("resumed", () -> !RoundMenu.inMenu && !round().paused, 3000);
		phone.tap(LEFT_X, KEY_Y);
		waitFor("the round menu by the soft key", () -> RoundMenu.inMenu && round().paused, 3000);
		phone.run(600);
		assertEquals("the first row stays highlighted once the key is let go", 40, screen().menuSelection);
		phone.tap(60, menuRowY(0));
		waitFor("resumed again", () -> !RoundMenu.inMenu && !round().paused, 3000);
		// Leaving the app in a round pauses it; on return the round menu is open.
		phone.leave();
		phone.comeBack();
		waitFor("the round menu after a pause", () -> RoundMenu.inMenu, 5000);
		phone.run(600);
		phone.tap(60, menuRowY(2));
		waitForState(11);
		phone.run(600);
		phone.back();
		waitFor("back in the round menu", () -> canvas().screenState == 1 && RoundMenu.inMenu, 3000);
		phone.tap(60, menuRowY(3));
		waitFor("quit?", () -> round().quitAsked && screen().slideOffset == 0, 3000);
		// The left soft key answers yes to quit, then yes to record the score.
		phone.tap(LEFT_X, KEY_Y);
		waitFor("record?", () -> round().recordAsked && screen().slideOffset == 0, 3000);
		phone.tap(LEFT_X, KEY_Y);
		waitForState(9);
		assertEquals(0, canvas().screenState);
		assertEquals(score, screen().nameEntry.score);
	}

	static Cell cell(int column, int row) {
		// Cells are keyed by (column << 8) + row; for example, cell(11, 0) is 2816.
		return (Cell) round().roundInfo.getCells().get((column << 8) + row);
	}

	/**
	 * Hit and miss, and the win on the last dart: a dart pops every balloon whose centre it passes
	 * within the hit radius and no other; the round is lost only once the last dart has landed
	 * without enough pops; a win records the share popped and opens only the next round.
	 */
	@Test
	public void dartsPopWhatTheyPassAndTheLastDartCanWin() {
		startToMainMenu(false);
		openBoard();
		playRound(0);
		assertEquals(6, round().roundInfo.getDarts());
		assertEquals(3, round().roundInfo.getPopsNeeded());
		int[] upper = balloonAt(cell(10, 1));
		// One cell above the balloon: near, but outside the hit radius.
		throwAt(upper[0], upper[1] - Cell.SIZE);
		assertEquals("passing a balloon by a cell pops nothing", 0, level().getPopped());
		// After three misses, 4 darts are gone with nothing popped, leaving 2 darts for the 3 pops
		// needed.
		for (int i = 0; i < 3; i++) {
			miss();
		}
		assertEquals(4, level().getDartsThrown());
		// The dart passes cell 10,0 on its way to 11,0 and pops both.
		throwAt(cell(11, 0));
		assertTrue(cell(10, 0).popped && cell(11, 0).popped);
		assertFalse(cell(10, 1).popped || cell(11, 1).popped);
		assertFalse(level().isRoundOver() || level().isWon());
		// The sixth and last dart makes the third pop. That is a win, not a lost round.
		throwAt(cell(10, 1));
		assertTrue("the last dart wins", level().isWon());
		assertFalse(level().isRoundOver());
		assertEquals(100, round().roundInfo.getPercentPopped());
		assertEquals(2, BoardView.openedRounds);
		round().lastUnlockMillis = 0;
		round().unlockNextRound(0);
		assertEquals("winning it again opens no further round", 2, BoardView.openedRounds);
	}

	/** The board's cells run ten to a row: the last open cell starts its round, the next does nothing. */
	@Test
	public void boardRowsMapToRounds() {
		// Set before the start. Cells 0..13 are open, so cell 13 is round 14 (5133 + 13 = 5146)
		// and cell 14 is locked.
		BoardView.openedRounds = 14;
		startToMainMenu(false);
		openBoard();
		assertNotEquals("cell 14 shows a piece", pixel(cellAt(13)), pixel(cellAt(14)));
		tapCell(14);
		phone.run(1500);
		assertEquals(0, canvas().screenState);
		tapCell(13);
		waitFor("round 14", () -> canvas().screenState == 1 && round() != null && round().roundNumber == 5146, 5000);
	}
}
