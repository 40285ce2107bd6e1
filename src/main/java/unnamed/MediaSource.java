/*
 * Controls a media player: prepare, start, stop, pause, seek, loop and close.
 */
package unnamed;

public interface MediaSource
{
    void pause();
    
    void prepare();

    void setLoopCount(int count);

    void close();

    long seek(long microseconds);
    
    int getState();
    
    void start();
    
    void stop();
}
