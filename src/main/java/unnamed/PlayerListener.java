/*
 * Routes MediaPlayer completion, error and seek-complete callbacks to the owning VideoPlayer. Each
 * callback is ignored unless it comes from the owner's current mediaPlayer.
 */
package unnamed;

import android.media.MediaPlayer;

class PlayerListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    final VideoPlayer owner;

    PlayerListener(VideoPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer player) {

        if (player == owner.mediaPlayer) {
            owner.changeState(PlayerState.PlaybackCompleted);
            owner.events.sendEvent("endOfMedia", Long.valueOf(-1));
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {

        if (player == owner.mediaPlayer) {
            owner.setState(PlayerState.Error);
            owner.releasePlayer();
            owner.events.sendEvent("error", owner.errorText(what));
            return true;
        }

        // Returning false for any other player leaves the error unhandled, so MediaPlayer then
        // calls onCompletion, which the identity check there also ignores.
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer player) {

        if (player == owner.mediaPlayer) {
            owner.seekMonitor.seekDone();
        }
    }
}
