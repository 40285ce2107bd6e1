package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A 'VFSO' chunk: where each entry of a chunked archive lies when the entries are kept in files
 * of their own. Payload: u16 count, then per entry u16 part, u32 offset in that part's file and
 * a UTF file extension, empty for the default "rp".
 */
public class ObjectChunk extends RpChunk {

    private final int[] parts;
    private final int[] offsets;
    private final String[] extensions;

    public ObjectChunk(DataInputStream in) throws IOException {
        super(TYPE_VFSO, in);
        // The entries are parsed from the chunk's own payload bytes, apart from the stream passed
        // to the constructor.
        DataInputStream payload = new DataInputStream(new ByteArrayInputStream(toBytes()));
        int count = payload.readUnsignedShort();
        parts = new int[count];
        offsets = new int[count];
        extensions = new String[count];
        for (int i = 0; i < count; i++) {
            parts[i] = payload.readUnsignedShort();
            offsets[i] = payload.readInt();
            String extension = payload.readUTF();
            // An empty extension is stored as null, which getExtension returns for the default
            // "rp".
            extensions[i] = extension.length() > 0 ? extension : null;
        }
    }

    /**
     * The index is the entry, in the low 10 bits of an id.
     */
    public int getPart(int index) {
        // Only the low 10 bits pick the entry, so the chunk part of an id is ignored; an entry at
        // or past count throws.
        return parts[index & 0x3FF];
    }

    /**
     * Null stands for the default extension.
     */
    public String getExtension(int index) {
        return extensions[index & 0x3FF];
    }

    public int getOffset(int index) {
        return offsets[index & 0x3FF];
    }
}
