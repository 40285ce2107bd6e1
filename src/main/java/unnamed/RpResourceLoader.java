package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class RpResourceLoader extends TextBufferCache
{
    private RpChunk[] chunks;
    private ObjectChunk chunkIndex;
    
    private void loadSplitData(final int chunkId) throws IOException {
        final DataInputStream stream = new DataInputStream(new ByteArrayInputStream(this.findRequiredChunk(RpChunk.TYPE_FSLM).toBytes()));
        this.dataLoaded = true;
        this.data = new byte[stream.readInt()];
        final int[] partSizes = new int[stream.readInt()];
        for (int i = 0; i < partSizes.length; ++i) {
            partSizes[i] = stream.readInt();
        }
        int offset = 0;
        for (int j = 0; j < partSizes.length; ++j) {
            final DataInputStream part = this.openResource(this.pathFor(chunkId, j + 1));
            try {
                part.readFully(this.data, offset, partSizes[j]);
            }
            finally {
                part.close();
            }
            offset += partSizes[j];
        }
    }
    
    private boolean hasChunk(final int type) {
        return this.findChunk(type) != null;
    }
    
    private RpChunk findChunk(final int type) {
        RpChunk found = null;
        for (int i = 0; i < this.chunks.length; ++i) {
            final RpChunk candidate = this.chunks[i];
            if (candidate.hasId(type)) {
                found = candidate;
                break;
            }
        }
        return found;
    }
    
    private void useChunkIndex() throws IOException {
        this.dataLoaded = false;
        this.chunkIndex = (ObjectChunk)this.findRequiredChunk(RpChunk.TYPE_VFSO);
    }
    
    private void readHeader(final DataInputStream dataInputStream) throws IOException {
        final int marker = dataInputStream.readInt();
        if (marker != RpChunk.MAGIC) {
            throw new IOException("Invalid chunked RP file marker, expecting '" + idToString(RpChunk.MAGIC) + "' instead of '" + idToString(marker) + "'");
        }
        final char version = dataInputStream.readChar();
        if (version != '\u0004') {
            throw new IOException("Invalid RP version, expecting '4' instead of '" + version + "'");
        }
    }
    
    private void readChunkTable(final DataInputStream dataInputStream) throws IOException {
        final char count = dataInputStream.readChar();
        this.chunks = new RpChunk[count];
        for (int i = 0; i < count; ++i) {
            this.chunks[i] = RpChunk.read(dataInputStream);
        }
    }
    
    private void closeQuietly(final DataInputStream dataInputStream) {
        try {
            dataInputStream.close();
        }
        catch (Exception ex) {}
    }
    
    private static String idToString(final int id) {
        final byte[] array = new byte[4];
        for (int i = 0; i < 4; ++i) {
            array[i] = (byte)(id >> i * 8 & 0xFF);
        }
        return new String(array);
    }
    
    @Override
    public String getFileName(final int id) {
        this.ensureLoaded(id);
        String path;
        if (this.chunkIndex != null) {
            final int part = this.chunkIndex.getPart(id);
            final String extension = this.chunkIndex.getExtension(id);
            path = this.buildPath(currentChunk, part, extension);
        }
        else {
            path = super.getFileName(id);
        }
        return path;
    }
    
    @Override
    public DataInputStream openRaw(final int chunkId) {
        this.chunks = null;
        this.chunkIndex = null;
        DataInputStream stream = null;
        // Chunks 1 to 8 are stored in the chunked RP format
        if (chunkId <= 32 && (1 << chunkId - 1 & 0xFF) != 0) {
            final String path = this.pathFor(chunkId, 0);
            this.readingHeader = true;
            final DataInputStream resource = this.openResource(path);
            this.readingHeader = false;
            try {
                this.readHeader(resource);
                this.readChunkTable(resource);
                this.loadData = false;
                this.readIndex(new DataInputStream(new ByteArrayInputStream(this.findRequiredChunk(RpChunk.TYPE_RPHE).toBytes())));
                if (this.hasChunk(RpChunk.TYPE_VFSO)) {
                    this.useChunkIndex();
                }
                else {
                    this.loadSplitData(chunkId);
                }
                this.closeQuietly(resource);
                this.chunks = null;
            }
            catch (Exception ex) {
                this.closeQuietly(resource);
                ex.printStackTrace();
                throw new RuntimeException("" + ex);
            }
        }
        else {
            stream = super.openRaw(chunkId);
        }
        return stream;
    }
    
    public RpChunk findRequiredChunk(final int type) throws IOException {
        final RpChunk chunk = this.findChunk(type);
        if (chunk == null) {
            throw new IOException("Missing RP chunk '" + RpChunk.idToString(type) + "'");
        }
        return chunk;
    }
    
    @Override
    public Image loadImage(final int id, final byte[] key) {
        this.ensureLoaded(id);
        return super.loadImage(id, key);
    }
    
    @Override
    protected void readInto(final int id, final byte[] array) {
        if (this.chunkIndex != null) {
            final DataInputStream resource = this.openResource(this.getFileName(id));
            try {
                final int offset = this.chunkIndex.getOffset(id);
                if (offset != 0) {
                    resource.skipBytes(offset);
                }
                resource.readFully(array, 0, array.length);
            }
            catch (Exception ex) {
                this.closeQuietly(resource);
                throw new RuntimeException("" + ex);
            }
            this.closeQuietly(resource);
        }
        else {
            super.readInto(id, array);
        }
    }
}
