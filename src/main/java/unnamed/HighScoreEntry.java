/*
 * Holds one high-score row: a player name and its score.
 */
package unnamed;

public class HighScoreEntry
{

	public String playerName;
	public int	  score;

	public HighScoreEntry()
	{
		playerName = "";
		score = 0;
	}

	public void clear()
	{
		playerName = null;
		score = 0;
	}

}
