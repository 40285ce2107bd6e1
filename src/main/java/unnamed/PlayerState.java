/*
 * Lists the player's states. Each carries the MMAPI state number reported for it and, in
 * allowedPrevious, the states it may be entered from.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * Player states, each with its MMAPI state and the set of states it can be entered from.
 */
public enum PlayerState
{
    /**
     * Several states share one MMAPI value, so that value alone cannot tell Prepared from Paused,
     * for example.
     */
    Idle(200), Initialized(200), Preparing(200), Prepared(300), Started(400), Stopped(300), Paused(300), PlaybackCompleted(300), End(0), Error(200);

    private final int mmapiState;

    /**
     * Each call returns a fresh array, so the lists built from it share no backing array.
     */
    public static PlayerState[] valuesCopy()
    {
        return values().clone();
    }

    PlayerState(int mmapiState)
    {
        this.mmapiState = mmapiState;
    }

    public int getMmapiState()
    {
        return mmapiState;
    }

    List allowedPrevious;

    /**
     * Runs after every constant exists, so the lists may name any of them. Idle, End and Error
     * accept every state as predecessor; Paused and PlaybackCompleted are reached only from
     * Started.
     */
    static
    {
        Idle.allowedPrevious = Arrays.asList(valuesCopy());
        Initialized.allowedPrevious = Arrays.asList(new PlayerState[]{
            Idle
        });
        Preparing.allowedPrevious = Arrays.asList(new PlayerState[] {
            Initialized, Stopped
        });
        Prepared.allowedPrevious = Arrays.asList(new PlayerState[] {
            Initialized, Preparing, Stopped
        });
        Started.allowedPrevious = Arrays.asList(new PlayerState[] {
            Prepared, Paused, PlaybackCompleted
        });
        Stopped.allowedPrevious = Arrays.asList(new PlayerState[] {
            Prepared, Started, Paused, PlaybackCompleted
        });
        Paused.allowedPrevious = Arrays.asList(new PlayerState[] {
            Started
        });
        PlaybackCompleted.allowedPrevious = Arrays.asList(new PlayerState[] {
            Started
        });
        End.allowedPrevious = Arrays.asList(valuesCopy());
        Error.allowedPrevious = Arrays.asList(valuesCopy());
    }
}
