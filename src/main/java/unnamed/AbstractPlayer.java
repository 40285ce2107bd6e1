/*
 * Base for media players that share listener notification, state naming and the start, stop and
 * close sequences, while subclasses supply the current state through getState and the real work
 * through startPlayback, stopPlayback, deallocate and closeResources. Public start, stop and close
 * check the state code, call the matching hook, then tell listeners with a named event such as
 * started, stopped, error or closed. Failures in start are both reported as an error event and
 * rethrown through throwError, while failures in stop and close are only reported as events. State
 * codes run from 0 for CLOSED up to 400 for STARTED.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPlayer implements MediaSource
{
    protected final String contentType;
    private List extraListeners;
    /**
     * Registered event handlers; sendEvent reads and copies it only while holding its own lock,
     * and casts each entry to EventHandler when an event goes out.
     */
    private final List listeners;
    protected final int uid;
    /**
     * Starts at 1 and is volatile, so a write from one thread is seen by others without locking.
     */
    protected volatile int loopCount;
    
    protected AbstractPlayer(final String contentType, final int uid) {
        this.loopCount = 1;
        this.extraListeners = new ArrayList();
        this.listeners = new ArrayList();
        this.contentType = contentType;
        this.uid = uid;
    }
    
    private void setState(final int state) {
    }
    
    protected abstract void deallocate();
    
    protected abstract void closeResources();
    
    /**
     * Maps the state codes used across this class to names for messages and toString; any other
     * code, such as 250, gives Unknown.
     */
    public static String stateName(final int state) {
        final String s;
        switch (state) {
            case 200: {
                s = "REALIZED";
                break;
            }
            case 100: {
                s = "UNREALIZED";
                break;
            }
            case 300: {
                s = "PREFETCHED";
                break;
            }
            case 400: {
                s = "STARTED";
                break;
            }
            case 0: {
                s = "CLOSED";
                break;
            }
            default: {
                s = "Unknown";
                break;
            }
        }
        return s;
    }
    
    protected void throwError(final Exception ex) {
        this.throwError(ex, null);
    }
    
    /**
     * Builds a PlaybackException whose message is the cause's toString, the optional detail after
     * a space, and this player's toString; the catch hands it to sneakyThrow so it leaves this
     * method without a throws clause, and callers never return normally from here.
     */
    protected void throwError(final Exception ex, final String detail) {
        try {
            throw new PlaybackException(ex.toString() + ((detail != null) ? (" " + detail) : "") + " on " + this);
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    protected abstract void startPlayback();
    
    protected abstract void stopPlayback();
    
    protected void sendEvent(final String eventType, final Object eventData) {
        EventHandler eventHandler = null;
        List<EventHandler> list = null;
        // Only the snapshot is taken under the lock and handlers run after it is released, so a
        // handler that adds or removes listeners cannot block on the lock or disturb the
        // iteration; with one listener it is used directly and no copy is made.
        synchronized (this.listeners) {
            final int size = this.listeners.size();
            if (size == 1) {
                eventHandler = (EventHandler)this.listeners.get(0);
            }
            else if (size > 1) {
                list = new ArrayList<EventHandler>(this.listeners);
            }
        }
        if (eventHandler != null) {
            eventHandler.onEvent(this, eventType, eventData);
        }
        else if (list != null) {
            for (final EventHandler handler : list) {
                handler.onEvent(this, eventType, eventData);
            }
        }
    }
    
    /**
     * Rejects a loop count change while CLOSED (0) or STARTED (400) and rejects a count of 0;
     * negative counts pass, and the count itself is not stored here.
     */
    protected void checkLoopCount(final int count) {
        if (this.getState() == 0) {
            throw new IllegalStateException("CLOSED state does not support setLoopCount");
        }
        if (this.getState() == 400) {
            throw new IllegalStateException("STARTED state does not support setLoopCount");
        }
        if (count == 0) {
            throw new IllegalArgumentException("loop count invalid: " + count);
        }
    }
    
    @Override
    public void prepare() {
    }
    
    @Override
    public void pause() {
    }
    
    @Override
    public void close() {
        // Each teardown step sits in its own try, so a failure is sent as an error event and the
        // remaining steps still run; stop only acts when the state is STARTED.
        if (this.getState() != 0) {
            try {
                this.stop();
            }
            catch (Exception ex) {
                this.sendEvent("error", ex);
            }
            try {
                this.deallocate();
            }
            catch (Exception ex) {
                this.sendEvent("error", ex);
            }
            try {
                this.closeResources();
            }
            catch (Exception ex) {
                this.sendEvent("error", ex);
            }
            this.setState(0);
            this.sendEvent("closed", null);
        }
    }
    
    /**
     * Only checks that the state allows seeking, rejecting UNREALIZED (100) and CLOSED (0); the
     * position is not used here.
     */
    protected void setMediaPosition(final long position) {
        if (this.getState() == 100) {
            throw new IllegalStateException("UNREALIZED state does not support setMediaTime");
        }
        if (this.getState() == 0) {
            throw new IllegalStateException("CLOSED state does not support setMediaTime");
        }
    }
    
    public String getContentType() {
        return this.contentType;
    }
    
    @Override
    public abstract int getState();
    
    @Override
    public void start() {
        // A player already in STARTED is left alone; on failure listeners get the error event
        // first, and then throwError raises a PlaybackException to the caller.
        if (this.getState() != 400) {
            try {
                this.startPlayback();
                this.setState(400);
                this.sendEvent("started", 0);
            }
            catch (Exception ex) {
                this.sendEvent("error", ex);
                this.throwError(ex);
            }
        }
    }
    
    @Override
    public void stop() {
        // Stopping from STARTED moves to PREFETCHED (300) and reports stopped with -1L as data;
        // failures are only sent as error events and not thrown, which lets close continue past
        // them.
        if (this.getState() == 400) {
            try {
                this.stopPlayback();
                this.setState(300);
                this.sendEvent("stopped", -1L);
            }
            catch (Exception ex) {
                this.sendEvent("error", ex);
            }
        }
    }
    
    @Override
    public String toString() {
        return "Player mimeType:" + this.getContentType() + ", state:" + stateName(this.getState()) + ", object@" + System.identityHashCode(this);
    }
    
    // Rethrows any throwable without a throws clause
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
}
