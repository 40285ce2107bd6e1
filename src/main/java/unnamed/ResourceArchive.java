/*
 * Reads numbered resource packs from /res/raw, where an id packs a chunk number above bit 10 and
 * an entry index in the low 10 bits, so id 2053 is entry 5 of chunk 2. ensureLoaded switches the
 * current chunk number, which is shared by all instances, and reads that chunk's index of sizes
 * and flags and, when the whole chunk is opened, its data blob. Entry reads then either copy from
 * the blob at the sum of earlier sizes or read a separate part file per entry. Subclasses can
 * change how a chunk is opened and read through openRaw, readInto and onReset.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public class ResourceArchive
{
    protected byte[] data;
    protected int[] sizes;
    protected byte[] flags;
    /**
     * True once the whole chunk's data is held in data; entries are then sliced from it instead of
     * read from part files.
     */
    protected boolean dataLoaded;
    /**
     * Tells readIndex whether to read the data blob that follows the flags.
     */
    protected boolean loadData;
    protected boolean readingHeader;
    protected static int currentChunk;
    private static StringBuffer pathBuffer;
    
    /**
     * Builds /res/raw/rp, the chunk number, then part and the part number when part is not -1,
     * then a dot and the extension or rp; the shared buffer is reused on every call, so only the
     * returned string keeps the result.
     */
    protected String buildPath(final int chunkId, final int part, final String extension) {
        ResourceArchive.pathBuffer.setLength(0);
        ResourceArchive.pathBuffer.append("/res/raw");
        ResourceArchive.pathBuffer.append('/');
        ResourceArchive.pathBuffer.append("rp");
        GameCanvas.appendInt(ResourceArchive.pathBuffer, chunkId);
        if (part != -1) {
            ResourceArchive.pathBuffer.append("part");
            GameCanvas.appendInt(ResourceArchive.pathBuffer, part);
        }
        ResourceArchive.pathBuffer.append('.');
        ResourceArchive.pathBuffer.append((extension == null) ? "rp" : extension);
        return ResourceArchive.pathBuffer.toString();
    }
    
    public byte getFlag(final int id) {
        this.ensureLoaded(id);
        return this.flags[id & 0x3FF];
    }
    
    public String getFileName(final int id) {
        String path;
        if (!this.dataLoaded) {
            path = this.pathFor(id >> 10, id & 0x3FF);
        }
        else {
            path = null;
        }
        return path;
    }
    
    public DataInputStream openRaw(final int chunkId) {
        this.dataLoaded = true;
        this.loadData = true;
        return this.openResource(this.pathFor(chunkId, -1));
    }
    
    /**
     * The offset of an entry inside the blob is the sum of all earlier sizes, so sizes 10, 20 and
     * 30 give entry 2 an offset of 30; without a loaded blob it is 0, matching the separate byte
     * array that getChunkBytes returns.
     */
    public int getOffset(int index) {
        int offset = 0;
        if (this.dataLoaded) {
            while (--index >= 0) {
                offset += this.sizes[index];
            }
        }
        return offset;
    }
    
    public byte[] getChunkBytes(final int id) {
        this.ensureLoaded(id);
        return this.dataLoaded ? this.data : this.getBytes(id);
    }
    
    public void ensureLoaded(final int id) {
        final int chunkId = id >> 10;
        // Chunk 0 never triggers a load, which lets callers pass a bare index and stay on the
        // current chunk; switching chunks drops the previous one first.
        if (chunkId != 0 && chunkId != ResourceArchive.currentChunk) {
            this.reset();
            if (chunkId > 0) {
                try {
                    ResourceLoader.freeMemory();
                    final DataInputStream raw = this.openRaw(chunkId);
                    if (raw != null) {
                        this.readIndex(raw);
                        raw.close();
                    }
                    ResourceLoader.freeMemory();
                    ResourceLoader.freeMemory();
                }
                catch (Exception ex) {}
                // Set after readIndex, which itself leaves currentChunk at 0, and set even when
                // loading failed, so the same chunk is not retried on the next call.
                ResourceArchive.currentChunk = chunkId;
            }
        }
    }
    
    void onReset() {
    }
    
    public DataInputStream openStream(final int id) {
        this.ensureLoaded(id);
        final int index = id & 0x3FF;
        // getChunkBytes gets the bare index, whose chunk part is 0, so it keeps the chunk loaded
        // above.
        return ResourceLoader.openStream(this.getChunkBytes(index), this.getOffset(index), this.sizes[index]);
    }
    
    public Image loadImage(final int id, final byte[] key) {
        this.ensureLoaded(id);
        final int index = id & 0x3FF;
        final byte[] chunkBytes = this.getChunkBytes(index);
        final int offset = this.getOffset(index);
        // The same key is applied before decoding and again after, so with XOR the shared blob is
        // left as it was for later reads.
        ResourceLoader.xorBlock(chunkBytes, offset, key);
        final Image image = ResourceLoader.createImage(chunkBytes, offset, this.sizes[index]);
        ResourceLoader.xorBlock(chunkBytes, offset, key);
        return image;
    }
    
    public void reset() {
        this.sizes = null;
        this.flags = null;
        this.data = null;
        // -1 matches no chunk, so the next ensureLoaded for any positive chunk reads it again.
        ResourceArchive.currentChunk = -1;
        this.onReset();
        ResourceLoader.freeMemory();
        System.gc();
        System.runFinalization();
    }
    
    protected void readInto(final int index, final byte[] array) {
        final DataInputStream resource = this.openResource(this.pathFor(ResourceArchive.currentChunk, index));
        try {
            resource.readFully(array, 0, array.length);
        }
        catch (Exception ex) {
            throw new RuntimeException("" + ex);
        }
        finally {
            try {
                resource.close();
            }
            catch (Exception ex) {}
        }
    }
    
    public boolean readIndex(final DataInputStream dataInputStream) {
        this.reset();
        boolean loaded = false;
        ResourceArchive.currentChunk = 0;
        try {
            // Size entries are 2 or 4 bytes wide, chosen by the low bit of the first byte
            final int entryWidth = 1 + (dataInputStream.read() & 0x1) << 1;
            // A 16-bit unsigned count of entries follows; with a first byte of 1 and a count of 3,
            // 12 size bytes come next.
            final char count = dataInputStream.readChar();
            final byte[] sizeBytes = new byte[entryWidth * count];
            dataInputStream.readFully(sizeBytes);
            this.sizes = new int[count];
            int pos = 0;
            for (int total = 0, i = 0; i < count; ++i) {
                for (int j = entryWidth - 1; j >= 0; --j, ++pos) {
                    // Sizes are big-endian: with 2-byte entries the bytes 0x01 and 0x2C give 256 +
                    // 44 = 300.
                    this.sizes[i] |= (sizeBytes[pos] & 0xFF) << (j << 3);
                }
                total += this.sizes[i];
            }
            this.flags = new byte[count];
            dataInputStream.readFully(this.flags);
            if (this.loadData) {
                this.data = new byte[dataInputStream.readInt()];
                dataInputStream.readFully(this.data);
            }
            loaded = true;
        }
        catch (Exception ex) {
            // A read failure clears everything and returns false, leaving currentChunk at -1.
            this.reset();
        }
        return loaded;
    }
    
    public byte[] getBytes(final int id) {
        this.ensureLoaded(id);
        final int index = id & 0x3FF;
        ResourceLoader.freeMemory();
        // Returns a fresh array of exactly the entry's size, copied from the blob when it is
        // loaded and otherwise read from the entry's part file.
        final byte[] array = new byte[this.sizes[index]];
        if (this.dataLoaded) {
            System.arraycopy(this.data, this.getOffset(index), array, 0, array.length);
        }
        else {
            this.readInto(index, array);
        }
        return array;
    }
    
    public int getSize(final int id) {
        this.ensureLoaded(id);
        return this.sizes[id & 0x3FF];
    }
    
    public DataInputStream openResource(final String name) {
        // Names are lowercased and given the /res/raw prefix when it is missing, with a slash
        // added between them if needed; a missing resource yields null rather than an exception.
        String path = name.toLowerCase();
        if (!path.startsWith("/res/raw")) {
            final StringBuffer pathBuffer = ResourceArchive.pathBuffer;
            pathBuffer.setLength(0);
            pathBuffer.append("/res/raw");
            if (!path.startsWith("/")) {
                pathBuffer.append('/');
            }
            pathBuffer.append(path);
            path = pathBuffer.toString();
        }
        final InputStream resourceAsStream = this.getClass().getResourceAsStream(path);
        return (resourceAsStream != null) ? new DataInputStream(resourceAsStream) : null;
    }
    
    protected String pathFor(final int chunkId, final int part) {
        return this.buildPath(chunkId, part, null);
    }
    
    static {
        ResourceArchive.currentChunk = -1;
        ResourceArchive.pathBuffer = new StringBuffer(8);
    }
}
