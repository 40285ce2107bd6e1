/*
 * Draws and drives a round-selection board: a 5 by 10 grid of cells centred on screen, where
 * opened cells show pieces and a tap on an opened cell opens that round in a RoundMenu after a
 * short highlight. A separate keyboard cursor (row, column) moves over a 7 by 8 layout through
 * handleKey and stepCursor, with wrapPending marking the jump between its last column and the
 * bottom row. paint recomputes cell size and board origin each frame, and the tap tests in
 * handleKey read those values, so paint must have run for taps to land where the cells are drawn.
 * A tap on the cell at row 5, column 5 toggles unlimitedDarts instead of opening a round.
 */
package unnamed;

public class BoardView
{
    /**
     * Count of opened rounds, shared by every board; it sets the cursor start in warmUp, which
     * cells get pieces, and which tapped cells may open a round.
     */
    public static int openedRounds = 1;
    /**
     * Time of the last blink toggle in milliseconds; update flips blinkOn once more than
     * blinkInterval ms have passed since it.
     */
    private long lastBlinkTime;
    private int blinkInterval;
    private Sprite[] frameTiles;
    private Sprite[] pieceTiles;
    private Sprite cellTile;
    private int originX;
    private int originY;
    private int row;
    private int column;
    public int boardX;
    public int boardY;
    private int columnCount;
    private int rowCount;
    public int cellWidth;
    public int cellHeight;
    private byte cellGap;
    private boolean blinkOn;
    /**
     * Grid cell chosen by the last tap, or -1 when there is none; paint highlights it and counts
     * frames in selectFrames before acting on it.
     */
    private int selectedRow;
    private int selectedCol;
    /**
     * Set when the cursor reaches a corner step that wraps; the next move key consumes it and
     * places the cursor at a fixed position instead of moving normally.
     */
    public boolean wrapPending;
    private BloonsCanvas screen;
    /**
     * Frames the current selection has been highlighted; when it reaches 10 the selection is acted
     * on and the count is reset to 0.
     */
    byte selectFrames;
    public boolean unlimitedDarts;
    public int gameWidth;
    public int gameHeight;
    public int cellSpacingX;
    public int cellSpacingY;
    
    /**
     * Layout values are set first because initialize uses rowCount, columnCount and cellGap to
     * centre the origin, and warmUp then places the cursor from openedRounds.
     */
    public BoardView(final BloonsCanvas screen) {
        this.cellGap = 2;
        this.columnCount = 8;
        this.rowCount = 7;
        this.blinkOn = false;
        this.blinkInterval = 200;
        this.row = 0;
        this.column = 0;
        this.wrapPending = false;
        this.unlimitedDarts = false;
        this.gameWidth = 585;
        this.gameHeight = 345;
        this.cellSpacingX = 12;
        this.cellSpacingY = 12;
        this.selectFrames = 0;
        this.selectedRow = -1;
        this.selectedCol = -1;
        this.screen = screen;
        this.initialize();
        this.warmUp();
    }
    
    private void initialize() {
        this.frameTiles = ResourceLoader.loadSprites(4098);
        this.pieceTiles = ResourceLoader.loadSprites(1026);
        this.cellTile = this.frameTiles[4].copyWithFrame(160);
        // Centres the frame tiles: the subtraction binds before the shift, so the leftover space
        // is halved; for example a 40-pixel tile, 7 tiles and 2-pixel gaps take 292 pixels, and on
        // a 480-pixel width the origin is (480 - 292) >> 1 = 94.
        this.originX = BloonsCanvas.landscapeWidth - (this.frameTiles[0].getTransformedWidth(0) * this.rowCount + this.cellGap * (this.rowCount - 1)) >> 1;
        this.originY = BloonsCanvas.landscapeHeight - (this.frameTiles[0].getTransformedHeight(0) * this.columnCount + this.cellGap * (this.columnCount - 1)) >> 1;
        ResourceLoader.flush();
        this.lastBlinkTime = System.currentTimeMillis();
        this.blinkOn = true;
    }
    
    public void handleKey(final int key) {
        switch (key) {
            case 1:
            case 18: {
                // Keys 1 and 18 move the column back: a pending wrap lands on the bottom row of
                // the second-last column, column 0 on the bottom row arms the wrap, column 0 on a
                // middle row jumps to the second-last column, and otherwise the column drops by
                // one, wrapping from 0 to the last column.
                if (this.wrapPending) {
                    this.column = this.columnCount - 2;
                    this.row = this.rowCount - 1;
                    this.wrapPending = false;
                    break;
                }
                if (this.column == 0 && this.row == this.rowCount - 1) {
                    this.wrapPending = true;
                    break;
                }
                if (this.column == 0 && this.row > 0 && this.row < this.rowCount - 1) {
                    this.column = this.columnCount - 2;
                    break;
                }
                if (--this.column < 0) {
                    this.column = this.columnCount - 1;
                    break;
                }
                break;
            }
            case 6:
            case 24: {
                // Keys 6 and 24 move the column forward: a pending wrap lands on column 0 of the
                // bottom row, the bottom row of the second-last column arms the wrap, and
                // otherwise the column rises by one, wrapping past the last back to 0; entering
                // the last column below row 0 snaps the row to 0.
                if (this.wrapPending) {
                    this.column = 0;
                    this.row = this.rowCount - 1;
                    this.wrapPending = false;
                    break;
                }
                if (this.column == this.columnCount - 2 && this.row == this.rowCount - 1) {
                    this.wrapPending = true;
                    break;
                }
                if (++this.column > this.columnCount - 1) {
                    this.column = 0;
                }
                if (this.column == this.columnCount - 1 && this.row > 0) {
                    this.row = 0;
                    break;
                }
                break;
            }
            case 2:
            case 20: {
                // Keys 2 and 20 move the row back: leaving row 0 goes to the bottom row of the
                // previous column, or stays at row 0 in column 0, and a pending wrap lands on row
                // 0 of the last column.
                if (this.wrapPending) {
                    this.row = 0;
                    this.column = this.columnCount - 1;
                    this.wrapPending = false;
                    break;
                }
                if (--this.row < 0) {
                    if (this.column > 0) {
                        this.row = this.rowCount - 1;
                        --this.column;
                    }
                    else {
                        this.row = 0;
                    }
                    break;
                }
                break;
            }
            case 5:
            case 22: {
                this.stepCursor();
                break;
            }
            case 8: {
                // A tap first clears the selection; the marker cell is tested with a margin of 10
                // pixels sideways and 5 vertically, shifted down 6 pixels, and because its row 5
                // lies outside the 5-row grid that paint highlights, selecting it opens no round.
                this.selectedCol = -1;
                this.selectedRow = -1;
                boolean hit = false;
                // Tap on the marker cell toggles it
                if (this.screen.pressX >= this.boardX + (this.cellWidth + this.cellSpacingX) * 5 - 10 && this.screen.pressX <= this.boardX + (this.cellWidth + this.cellSpacingY) * 5 + this.cellWidth + 10 && this.screen.pressY >= this.boardY + 6 + (this.cellHeight + this.cellSpacingX) * 5 - 5 && this.screen.pressY <= this.boardY + 6 + (this.cellHeight + this.cellSpacingY) * 5 + this.cellHeight + 5) {
                    this.selectedRow = 5;
                    this.selectedCol = 5;
                    this.unlimitedDarts = !this.unlimitedDarts;
                    hit = true;
                }
                if (!hit) {
                    // Scans every row and column of the 5 by 10 grid against the tap; the inner
                    // while runs once per row, and continue rowLoop moves on to the next row
                    // whether or not a hit broke out of the columns. A hit selects the cell, hides
                    // any round result showing and clears pointerDown.
                    int gridRow = 0;
                rowLoop:
                    while (gridRow < 5) {
                        while (true) {
                            for (byte gridCol = 0; gridCol < 10; ++gridCol) {
                                if (this.screen.pressX >= this.boardX + (this.cellWidth + this.cellSpacingX) * gridCol && this.screen.pressX <= this.boardX + (this.cellWidth + this.cellSpacingX) * gridCol + this.cellWidth && this.screen.pressY >= this.boardY + (this.cellHeight + this.cellSpacingY) * gridRow && this.screen.pressY <= this.boardY + (this.cellHeight + this.cellSpacingY) * gridRow + this.cellHeight) {
                                    this.selectedRow = gridRow;
                                    this.selectedCol = gridCol;
                                    if (this.screen.roundMenu != null) {
                                        this.screen.roundMenu.resultShowing = false;
                                    }
                                    this.screen.pointerDown = false;
                                    break;
                                }
                            }
                            gridRow++;
                            continue rowLoop;
                        }
                    }
                    break;
                }
                break;
            }
        }
    }
    
    public int drawIndicator(final Graphics g, final int x) {
        // Places the indicator 16 tile widths right of x and draws it along the bottom edge only
        // while the game screen's board has unlimited darts off; the returned right edge lets a
        // caller place the next item after it either way.
        final int indicatorX = x + (this.frameTiles[5].getTransformedWidth(0) << 4);
        if (!this.screen.gameScreen.boardView.unlimitedDarts) {
            this.frameTiles[5].paint(g, indicatorX, BloonsCanvas.landscapeHeight - this.frameTiles[5].getTransformedHeight(0), 0);
        }
        return indicatorX + this.frameTiles[5].getTransformedWidth(0);
    }
    
    void warmUp() {
        this.row = 0;
        this.column = 0;
        // Replays openedRounds - 1 forward steps from the origin so the cursor starts where the
        // progress count puts it; with openedRounds of 1 it stays at 0,0.
        for (int i = 0; i < BoardView.openedRounds - 1; ++i) {
            this.stepCursor();
        }
    }
    
    public void stepCursor() {
        // Walks the cursor down a column and on to the top of the next; past the bottom of the
        // last column it stays on the bottom row. In the last column only row 0 is kept, so
        // landing lower there returns to row 0 and arms wrapPending; for example from row 6 of
        // column 0 the next step is row 0 of column 1.
        this.row++;
        if (this.row > this.rowCount - 1) {
            if (this.column < this.columnCount - 1) {
                this.row = 0;
                this.column++;
            }
            else {
                this.row = this.rowCount - 1;
            }
        }
        if (this.column == this.columnCount - 1 && this.row > 0) {
            this.row = 0;
            this.wrapPending = true;
        }
    }
    
    public void paint(final Graphics g) {
        // Both cell dimensions come from the width of one piece tile, so cells are square; these
        // values and boardX, boardY are recomputed every frame and also used by the tap tests in
        // handleKey.
        this.cellWidth = this.pieceTiles[1].getTransformedWidth(0);
        this.cellHeight = this.pieceTiles[1].getTransformedWidth(0);
        // Centres the board image, pieceTiles[50], on the screen centre.
        this.boardX = BloonsCanvas.halfWidth - (this.pieceTiles[50].getTransformedWidth(0) >> 1);
        this.boardY = BloonsCanvas.halfHeight - (this.pieceTiles[50].getTransformedHeight(0) >> 1);
        // Nothing is drawn while RoundMenu.inMenu is set.
        if (!RoundMenu.inMenu) {
            this.screen.gameScreen.drawBackdrop(g, this.screen.gameScreen.backBuffer);
            this.screen.gameScreen.drawRisingBalloons(g);
            this.screen.gameScreen.drawCenteredText(g, 35, BloonsCanvas.halfWidth, 2);
            this.frameTiles[0].getTransformedWidth(0);
            this.screen.setFont(this.screen.gameScreen.menuFont);
            this.pieceTiles[50].paint(g, this.boardX, this.boardY, 0);
            int drawn = 0;
            for (int gridRow = 0; gridRow < 5; ++gridRow) {
                for (int gridCol = 0; gridCol < 10; ++gridCol) {
                    // Only the first openedRounds - 1 cells get a piece
                    if (drawn <= BoardView.openedRounds - 1 && ++drawn > 1) {
                        // Tracing with openedRounds 3: cell 0 only raises drawn to 1, cell 1 draws
                        // pieceTiles[0], cell 2 draws pieceTiles[1], and from cell 3 the first
                        // test fails so drawn stops growing.
                        this.pieceTiles[drawn - 2].paint(g, this.boardX + (this.cellWidth + this.cellSpacingX) * gridCol, this.boardY + (this.cellHeight + this.cellSpacingY) * gridRow, 0);
                    }
                }
            }
            if (this.unlimitedDarts) {
                // The marker cell, one row below the 5-row grid at column 5, shows pieceTiles[49]
                // while unlimited darts are on; two rectangles one pixel apart give it a 2-pixel
                // green border.
                this.pieceTiles[49].paint(g, this.boardX + (this.cellWidth + this.cellSpacingX) * 5, this.boardY + (this.cellHeight + this.cellSpacingY) * 5, 0);
                g.setColor(0, 255, 0);
                g.drawRect(this.boardX + (this.cellWidth + this.cellSpacingX) * 5, this.boardY + (this.cellHeight + this.cellSpacingY) * 5 - 1, this.cellWidth, this.cellHeight);
                g.drawRect(this.boardX + (this.cellWidth + this.cellSpacingX) * 5 + 1, this.boardY + (this.cellHeight + this.cellSpacingY) * 5, this.cellWidth - 2, this.cellHeight - 2);
            }
            this.screen.setFont(this.screen.gameScreen.fonts);
            if (this.screen.midlet.locale.equals("de_DE")) {
                final String label = String.valueOf(this.screen.getStringAt(50)) + " " + this.screen.getStringAt(51);
                // Starts the label w50 + w51 + w51/2 pixels left of column 5, where w50 and w51
                // are the widths of strings 50 and 51, on the marker cell's row, so the text sits
                // to the left of that cell.
                final int textX = this.boardX + (this.cellWidth + this.cellSpacingX) * 5 - this.screen.getTextWidth(this.screen.getStringAt(50)) - this.screen.getTextWidth(this.screen.getStringAt(51)) - (this.screen.getTextWidth(this.screen.getStringAt(51)) >> 1);
                this.screen.drawText(g, label, textX, (this.cellHeight + this.cellSpacingY) * 5 + this.boardY, this.screen.regionAnchor);
            }
            else {
                final String label = String.valueOf(this.screen.getStringAt(50)) + " " + this.screen.getStringAt(51);
                final int textX = this.boardX + (this.cellWidth + this.cellSpacingX) * 5 - this.screen.getTextWidth(this.screen.getStringAt(50)) - this.screen.getTextWidth(this.screen.getStringAt(51)) - (this.screen.getTextWidth(this.screen.getStringAt(51)) >> 1);
                this.screen.drawText(g, label, textX, (this.cellHeight + this.cellSpacingY) * 5 + this.boardY, this.screen.regionAnchor);
            }
            this.screen.setFont(this.screen.gameScreen.menuFont);
            this.screen.gameScreen.drawButtonPair(g, 5, 7);
            // Only a selection inside the 5 by 10 grid is highlighted and counted; the marker
            // cell's row 5 and the cleared value -1 return here.
            if (this.selectedCol < 0 || this.selectedCol >= 10 || this.selectedRow < 0 || this.selectedRow >= 5) {
                return;
            }
            ++this.selectFrames;
            g.setColor(255, 0, 0);
            for (int i = 0; i < 5; ++i) {
                for (int j = 0; j < 10; ++j) {
                    if (this.selectedCol == j && this.selectedRow == i) {
                        g.drawRect(this.boardX + (this.cellWidth + this.cellSpacingX) * j, this.boardY + (this.cellHeight + this.cellSpacingY) * i - 1, this.cellWidth, this.cellHeight);
                        g.drawRect(this.boardX + (this.cellWidth + this.cellSpacingX) * j + 1, this.boardY + (this.cellHeight + this.cellSpacingY) * i, this.cellWidth - 2, this.cellHeight - 2);
                    }
                }
            }
            // Maps the cell to a round id with 10 per row: row 1, column 2 gives 2 + 5133 + 10 =
            // 5145, which opens only when openedRounds is above 12.
            int roundId = this.selectedCol + 5133 + this.selectedRow * 10;
            // After the highlight has shown for 10 frames the selected round opens
            if (this.selectFrames == 10) {
                // Only rounds below openedRounds + 5133 open; a tap on a later cell just clears
                // the selection after 10 frames.
                if (this.selectedCol >= 0 && this.selectedCol < 10 && this.selectedRow >= 0 && this.selectedRow < 5 && roundId < BoardView.openedRounds + 5133) {
                    // Switches the canvas to screen state 1 and opens the round in a RoundMenu,
                    // creating one on first use and reusing it after that.
                    this.screen.screenState = 1;
                    if (this.screen.roundMenu == null) {
                        this.screen.roundMenu = new RoundMenu(this.screen, roundId);
                    }
                    else {
                        this.screen.roundMenu.setRound(roundId);
                    }
                }
                // Whether or not the round opened, the selection and frame count are cleared so
                // the highlight disappears.
                this.selectFrames = 0;
                this.selectedCol = -1;
                this.selectedRow = -1;
            }
        }
    }
    
    public void update() {
        final long currentTimeMillis = System.currentTimeMillis();
        // Flips blinkOn once more than blinkInterval (200 ms) has passed since the last flip, then
        // restarts the interval from now.
        if (currentTimeMillis - this.lastBlinkTime > this.blinkInterval) {
            if (this.blinkOn) {
                this.blinkOn = false;
            }
            else {
                this.blinkOn = true;
            }
            this.lastBlinkTime = currentTimeMillis;
        }
    }
}
