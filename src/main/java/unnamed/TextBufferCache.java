/*
 * Records the most recently constructed instance in a static field; onReset drops both buffers.
 */
package unnamed;

public class TextBufferCache extends ResourceArchive
{

    public static TextBufferCache instance;
    private char charBuffer[];
    private byte byteBuffer[];

    public TextBufferCache()
    {
        instance = this;
    }

    @Override
    void onReset()
    {
        charBuffer = null;
        byteBuffer = null;
    }
}
