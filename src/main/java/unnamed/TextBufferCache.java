package unnamed;

public class TextBufferCache extends ResourceArchive
{

    public static TextBufferCache instance;
    private char chr[];
    private byte bArray[];

    public TextBufferCache()
    {
        instance = this;
    }

    /**
     * Frees both buffers when the archive resets.
     */
    @Override
    void onReset()
    {
        chr = null;
        bArray = null;
    }
}
