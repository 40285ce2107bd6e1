/*
 * Draws an options list of six framed rows, for string ids 12 to 17, over the game screen's
 * backdrop and rising balloons. The constructor loads a font sprite set, shared through a static
 * field, and an image set, then places the list top eight font heights above the vertical centre.
 * Each row is built from a left cap, columnCount+1 middle pieces and a right cap. These are
 * swapped for alternate images when that row is the game screen's selection and a press is
 * pending. The first row drawn also records listX, rowHeight and listWidth.
 */
package unnamed;

public class OptionsMenu {
   BloonsCanvas game;
   public static Sprite [] font;
   private Sprite [] images;


   boolean active = false;

   private int columnCount = 25;


   public int listTop = 0;
   public int listX = 0;
   public int rowCount = 6;
   public int listWidth = 0;
   public int rowGap = 6;
   public int rowHeight = 0;

   public OptionsMenu(BloonsCanvas game){
      this.game = game;
		font = ResourceLoader.loadSprites(3074);
      this.game.setFont(font);
		images = ResourceLoader.loadSprites(3075);
		// With a font height of 10 this is halfHeight - 80.
		listTop = BloonsCanvas.halfHeight - (game.getFontHeight() << 3);
		ResourceLoader.flush();
   }

	private int rowWidth(){
		return images[0].width + images[2].width + (columnCount + 1) * images[1].width;    
	}
	private void drawRows(Graphics gr, int optionID, int maxID){

      game.setFont(font);
      int row = 0;
      while(optionID <= maxID){
         drawRow(gr, row, optionID);

			int stringX;
			// The row stride times the row index, plus the average of half the row height and the
			// font height. For a row height of 30 and a font height of 10 the inner term is
			// (15+10)>>1=12.
			int stringY = (rowGap + images[0].getTransformedHeight(0)) * row + listTop + ((images[0].getTransformedHeight(0) >> 1) + game.getFontHeight() >> 1);

			stringX = (BloonsCanvas.landscapeWidth - game.getTextWidth(game.getStringAt(optionID)))/2;
			// Option 13 is moved 10 pixels left to make room for the icon after it, image 4 or 5
			// depending on soundReady.
			if (optionID == 13){
				String msg = game.getStringAt(optionID);
				stringX -= 10;
				game.drawText(gr, msg, stringX, stringY, game.regionAnchor);
				if (game.soundReady)
					images[4].paint(gr, game.getTextWidth(msg) + 5 + stringX, stringY - 1, 0);
				else
					images[5].paint(gr, game.getTextWidth(msg) + 5 + stringX, stringY - 1, 0);
			}else{
				game.drawText(gr, game.getStringAt(optionID), stringX, stringY, game.regionAnchor);
			}
         optionID++;
         row ++;
      }


	}

	private void drawRow(Graphics gr, int row, int optionID){
      int yPos = (rowGap + images[0].getTransformedHeight(0)) * row;
	 	int xPos = images[0].getTransformedWidth(0);
		// Rows are centred with rowWidth, which reads width directly, while listWidth below uses
		// transformed widths.
		int startX = (BloonsCanvas.landscapeWidth - rowWidth()) / 2;

		if ((game.gameScreen.menuSelection == optionID) && (game.pendingPress))
			images[8].paint(gr, startX, listTop + yPos, 0);
		else
	 		images[0].paint(gr, startX, listTop + yPos, 0);

      int i = 0;
      // columnCount+1 middle pieces are drawn, since the loop runs for i from 0 to columnCount
      // inclusive. The listWidth computed below counts them the same way.
      while (i <= columnCount){
			xPos = images[0].getTransformedWidth(0) + startX + images[1].getTransformedWidth(0) * i;

			if ((game.gameScreen.menuSelection == optionID) && (game.pendingPress))
				images[7].paint(gr, xPos, listTop + yPos, 0);
			else
      		images[1].paint(gr, xPos, listTop + yPos, 0);
			i++;
      }

		// Only the first row records the list geometry; listTop, the top of the list, is set by
		// the constructor.
		if (row == 0){
			listX = startX;
			rowHeight = images[0].getTransformedHeight(0);
			listWidth = (columnCount + 1) * images[1].getTransformedWidth(0) + images[0].getTransformedWidth(0) * 2;

		}
		if ((game.gameScreen.menuSelection == optionID) && (game.pendingPress))
			images[6].paint(gr, images[1].getTransformedWidth(0) + xPos, yPos + listTop, 0);
		else
			images[2].paint(gr, images[1].getTransformedWidth(0) + xPos, yPos + listTop, 0);
	}



   // selection wraps around within options 12..17
   private void moveSelection(boolean up){
      if (up){
         game.gameScreen.menuSelection --;
         if (game.gameScreen.menuSelection < 12)
            game.gameScreen.menuSelection = 17;

      }else{
         game.gameScreen.menuSelection ++;
         if (game.gameScreen.menuSelection > 17)
            game.gameScreen.menuSelection = 12;
      }
   }

	public void onShow(){
	}

    public void drawImage(Graphics gr, int id, int xPos, int yPos){
       images[id].paint(gr, xPos - (images[id].getTransformedWidth(0)>>1), yPos, 0);
    }


   public void setActive(boolean active){
      this.active = active;
      // Activating moves the selection up one option and deactivating moves it down, each wrapping
      // within 12..17.
      moveSelection(active);
   }

   public void update(){
   }

	public void draw(Graphics gr){
		game.gameScreen.drawBackdrop(gr, game.gameScreen.backBuffer);
		game.gameScreen.drawRisingBalloons(gr);
      drawRows(gr, 12, 17);

      game.gameScreen.drawButtonPair(gr, 5, 75);
	}

}
