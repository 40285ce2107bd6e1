/*
 * Maps int keys to objects with separate chaining: each bucket holds a linked list of Node, and
 * new entries go to the head. put grows the table to 2n+1 buckets once count reaches three
 * quarters of the length. A bucket is chosen from the key with its sign bit cleared, modulo the
 * length, so negative keys also land in valid buckets.
 */
package unnamed;

public class IntHashTable {
    private int count;
    private Node[] table;
    private int threshold;

    public IntHashTable(int initCapacity){
        initCapacity = Math.max(1, initCapacity);
        table = new Node[initCapacity];
        // With capacity 1 the threshold is 0, so the first put rehashes to 3 buckets with a
        // threshold of 2.
        threshold = initCapacity*3>>2;
    }

    private void rehash() {
        int oldIdx = table.length;
        Node[] oldTab = table;
        int newCap = 2*oldIdx+1;
        Node[] newTab = new Node[newCap];
        
        threshold = newCap*3>>2;
        table = newTab;

        while(oldIdx-- > 0){
            // Existing nodes are relinked into the new buckets rather than copied.
            for (Node e = oldTab[oldIdx], n; e != null; e = n){
                n = e.next;
                int idx = (e.key & 0x7FFFFFFF) % newCap;
                e.next = newTab[idx];
                newTab[idx] = e;        
            } 
        }
    }

    public Object put(int key, Object value){
        Node[] tab = table;

        int idx = (key & 0x7FFFFFFF) % tab.length;
        Node e;
        for (e = tab[idx]; e != null; e = e.next){
            if (e.key == key){
                Object old = e.value;
                e.value = value;
                return old;
            }
        }

        if (count >= threshold){
            rehash();
            // Retried against the larger table, which recomputes the bucket index.
            return put(key, value);
        }

        e = new Node();
        e.key = key;
        e.value = value;
        e.next = tab[idx];
        tab[idx] = e;
        ++count;

        return null;
    }

    /**
     * values must hold at least size() slots; it is filled bucket by bucket, starting from the
     * last bucket.
     */
    public void fillValues(Object[] values){
        int i = 0;
        int hashIdx = table.length;
        for(;hashIdx-->0;){
            Node e = table[hashIdx];
            while (e != null){
                values[i++] = e.value;
                e = e.next;
            }
        }
    }

    public Object get(int key){
        for(Node e = table[(key & 0x7FFFFFFF) % table.length]; e != null; e = e.next){
            if (e.key == key){
                return e.value;
            }
        }

        return null;
    }

    public int size(){
        return count;
    }
}
