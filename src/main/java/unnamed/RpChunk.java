/*
 * Reads tagged binary chunks from a DataInputStream. read takes a four-character type code and
 * builds an ObjectChunk for VFSO or a plain RpChunk for RPHE and FSLM; any other type throws an
 * IOException naming the code. Each plain chunk keeps its payload bytes for toBytes and its type
 * for hasId.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RpChunk {
    
    public static final int MAGIC = RpChunk.fourCC ('%', 'R', 'P', '%');
    public static final int TYPE_VFSO = RpChunk.fourCC ('V', 'F', 'S', 'O');
    public static final int TYPE_FSLM = RpChunk.fourCC ('F', 'S', 'L', 'M');
    public static final int TYPE_RPHE = RpChunk.fourCC ('R', 'P', 'H', 'e');

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream (); 
    private final DataOutputStream out = new DataOutputStream(bytes);
    protected int version = 1;
	private final int type;
    
    public RpChunk(int type, DataInputStream in) throws IOException {
    	
    	this.type = type;

    	// After the type comes the payload byte count, then the version, then exactly count bytes.
    	// readFully throws EOFException if the stream ends early, and a negative count makes the
    	// array allocation throw.
    	int count = in.readInt();
        version = in.readInt();
        byte[] data = new byte[count];
        in.readFully(data);
        out.write(data);
    }

    public static String idToString(int id) {

        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; ++i) {
           // Bytes are taken high byte first, as fourCC packs them.
           bytes[i] = (byte) ((id >> (3 - i) * 8) & 0xff);
        }
        return new String(bytes);
    }

    public static int fourCC(char c1, char c2, char c3, char c4) {
    	
        // Packs the four characters big-endian, with the first character in the high byte; for
        // example, fourCC('A','B','C','D') gives 0x41424344.
        return (c1 << 24) | (c2 << 16) | (c3 << 8) | c4;
    }

    public static RpChunk read(DataInputStream in) throws IOException {

    	RpChunk chunk;
    	
    	int type = in.readInt();

        if (TYPE_VFSO == type) {
        	chunk = new ObjectChunk (in);
        } else if (type == TYPE_RPHE) {
        	chunk = new RpChunk (TYPE_RPHE, in);
        } else if (type == TYPE_FSLM) {
        	chunk = new RpChunk (TYPE_FSLM, in);
        } else {
            throw new IOException("Unknown RP chunk id '" + idToString(type) + "'");
        }

        return chunk;
    }

    public byte[] toBytes() {
    	
    	return bytes.toByteArray();
	}
    
    public boolean hasId(int id) {
    	
    	return (type == id);
	}
}
