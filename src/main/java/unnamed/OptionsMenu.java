package unnamed;

/**
 * Draws the options list, entries 12 to 17, as framed rows built from a left cap, repeated middle
 * pieces and a right cap. Option 13 also shows an on/off icon.
 */
public class OptionsMenu {
   GameCanvas game;
   public static SpriteImage [] tiles;
   private SpriteImage [] images;


   boolean active = false;

   private int columnCount = 25;


   public int boardX = 0;
   public int boardY = 0;
   public int slotCount = 6;
   public int gridWidth = 0;
   public int slotSpacing = 6;
   public int cellHeight = 0;

   public OptionsMenu(GameCanvas game){
      this.game = game;
		tiles = ResourceLoader.loadImages(3074);
      this.game.useTiles(tiles);
		images = ResourceLoader.loadImages(3075);
		game.mapScreen.listTop = GameCanvas.halfHeight - (game.getCanvasHeight() << 3);
		ResourceLoader.finishLoading();
   }

	private int rowWidth(){
		return images[0].width + images[2].width + columnCount * images[1].width;    
	}
	private void drawRows(Graphics gr, int optionID, int maxID){

      game.useTiles(tiles);
      int rowID = 0;
      while(optionID <= maxID){
         drawRow(gr, rowID, optionID);

			int stringX;
			// Text is centred vertically in the row using half the row image height plus the
			// canvas height.
			int stringY = (game.mapScreen.rowGap + images[0].getTransformedHeight(0)) * rowID + game.mapScreen.listTop + ((images[0].getTransformedHeight(0) >> 1) + game.getCanvasHeight() >> 1);

			stringX = (GameCanvas.screenWidth2 - game.getStringLength(game.getStringAt(optionID)))/2;
			// Option 13 shifts left by 10 so the toggle icon fits 5 pixels after the text.
			if (optionID == 13){
				String msg = game.getStringAt(optionID);
				stringX -= 10;
				game.drawText(gr, msg, stringX, stringY, game.textColor);
				if (game.toggleEnabled)
					images[4].paint(gr, game.getStringLength(msg) + 5 + stringX, stringY - 1, 0);
				else
					images[5].paint(gr, game.getStringLength(msg) + 5 + stringX, stringY - 1, 0);
			}else{
				game.drawText(gr, game.getStringAt(optionID), stringX, stringY, game.textColor);
			}
         optionID++;
         rowID ++;
      }


	}

	/**
	 * images[6..8] are the highlighted versions of images[2], [1] and [0]. They are used only when
	 * the row is selected and showSelection is set.
	 */
	private void drawRow(Graphics gr, int rowOffset, int rowID){
      int yPos = (game.mapScreen.rowGap + images[0].getTransformedHeight(0)) * rowOffset;
	 	int xPos = game.mapScreen.listLeft + images[0].getTransformedWidth(0);
		int startX = (GameCanvas.screenWidth2 - rowWidth()) / 2;

		if ((game.mapScreen.selectedIndex == rowID) && (game.showSelection))
			images[8].paint(gr, startX, game.mapScreen.listTop + yPos, 0);
		else
	 		images[0].paint(gr, startX, game.mapScreen.listTop + yPos, 0);

      int i = 0;
      // columnCount+1 middle pieces are drawn, since the loop runs for i from 0 to columnCount
      // inclusive. The gridWidth computed below counts them the same way.
      while (i <= columnCount){
			xPos = images[0].getTransformedWidth(0) + startX + images[1].getTransformedWidth(0) * i;

			if ((game.mapScreen.selectedIndex == rowID) && (game.showSelection))
				images[7].paint(gr, xPos, game.mapScreen.listTop + yPos, 0);
			else
      		images[1].paint(gr, xPos, game.mapScreen.listTop + yPos, 0);
			i++;
      }

		// Only the first row records the board geometry.
		if (rowOffset == 0){
			boardY = startX;
			boardX = game.mapScreen.listTop + yPos;
			cellHeight = images[0].getTransformedHeight(0);
			gridWidth = (columnCount + 1) * images[1].getTransformedWidth(0) + images[0].getTransformedWidth(0) * 2;

		}
		if ((game.mapScreen.selectedIndex == rowID) && (game.showSelection))
			images[6].paint(gr, images[1].getTransformedWidth(0) + xPos, yPos + game.mapScreen.listTop, 0);
		else
			images[2].paint(gr, images[1].getTransformedWidth(0) + xPos, yPos + game.mapScreen.listTop, 0);
	}



   // selection wraps around within options 12..17
   private void moveSelection(boolean up){
      if (up){
         game.mapScreen.selectedIndex --;
         if (game.mapScreen.selectedIndex < 12)
            game.mapScreen.selectedIndex = 17;

      }else{
         game.mapScreen.selectedIndex ++;
         if (game.mapScreen.selectedIndex > 17)
            game.mapScreen.selectedIndex = 12;
      }
   }

	public void onShow(){
	}

    public void drawImage(Graphics gr, int id, int xPos, int yPos){
       images[id].paint(gr, xPos - (images[id].getTransformedWidth(0)>>1), yPos, 0);
    }


   public void setActive(boolean active){
      this.active = active;
      // Activation also moves the selection: up when true, down when false.
      moveSelection(active);
   }

   public void update(){
   }

	public void draw(Graphics gr){
		game.mapScreen.drawBackground(gr, game.mapScreen.background);
		game.mapScreen.drawPanel(gr);
      drawRows(gr, 12, 17);

      game.mapScreen.drawControls(gr, 5, 75);
	}

}
