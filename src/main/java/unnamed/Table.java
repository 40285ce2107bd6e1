package unnamed;

/**
 * A round: its cells keyed by column and row, the darts it allows, the pops it needs and its title.
 */
public class Table
{

    int popsNeeded;
    public int darts;

    String description;

    String title;

    int resultPops, percentPopped;

    IntHashTable cells;

    public Table()
    {
        cells = new IntHashTable(64);
    }

    //get the darts allowed
    public int getDarts()
    {
        return darts;
    }

    //get the pops needed to win
    public int getPopsNeeded()
    {
        return popsNeeded;
    }

    public IntHashTable getCells()
    {
        return cells;
    }

    public int getResultPops()
    {
        return resultPops;
    }

    public int getPercentPopped()
    {
        return percentPopped;
    }

    public void setPopsNeeded(int pops)
    {
        popsNeeded = pops;
    }

    public void setDarts(int count)
    {
        darts = count;
    }

    public void setResultPops(int pops)
    {
        resultPops = pops;
    }

    public void setPercentPopped(int percent)
    {
        percentPopped = percent;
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
