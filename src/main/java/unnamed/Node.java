package unnamed;

/**
  * Singly linked key/value node.
  */
class Node {
    
    /**
     * Integer key used for lookup.
     */
    int key;
    
    Object value;
    
    /**
      * Next pointer.
      */
    Node next;
}
