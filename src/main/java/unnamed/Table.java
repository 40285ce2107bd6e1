package unnamed;

/**
 * Cells positioned by anchor, keyed by column and row.
 */
public class Table
{

    int posX;
    public int posY;

    String description;

    String title;

    int anchorX, anchorY;

    IntHashTable cells;

    public Table()
    {
        cells = new IntHashTable(64);
    }

    //get Y coordinate
    public int getPosY()
    {
        return posY;
    }

    //get X coordinate
    public int getPosX()
    {
        return posX;
    }

    public IntHashTable getCells()
    {
        return cells;
    }

    public int getAnchorX()
    {
        return anchorX;
    }

    public int getAnchorY()
    {
        return anchorY;
    }

    public void setPosX(int x1)
    {
        posX = x1;
    }

    public void setPosY(int y1)
    {
        posY = y1;
    }

    public void setAnchorX(int x1)
    {
        anchorX = x1;
    }

    public void setAnchorY(int y1)
    {
        anchorY = y1;
    }

    public void addCell(Cell c)
    {
        // Key is column * 256 + row, so rows of 256 or more collide with the next column.
        cells.put(((c.column << 8) + c.row), c);
    }

    public void setDescription(String s)
    {
        description = s;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String s)
    {
        title = s;
    }
}
