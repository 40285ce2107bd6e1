package unnamed;

final class RedrawTask implements Runnable
{
  final GameScreen owner;
  
  RedrawTask(final GameScreen gameScreen) {
    this.owner = gameScreen;
  }
  
  @Override
  public void run() {
    // Applies the currently stored option setting.
    this.owner.canvas.optionHandler.apply(this.owner.canvas.settings.option);
  }
}
