package unnamed;

final class RedrawTask implements Runnable
{
  final GameScreen owner;
  
  RedrawTask(final GameScreen gameScreen) {
    this.owner = gameScreen;
  }
  
  @Override
  public void run() {
    // Opens the more_games_url address, which readAppProperties keeps in carrierCode.
    this.owner.canvas.app.platformRequest(this.owner.canvas.midlet.carrierCode);
  }
}
