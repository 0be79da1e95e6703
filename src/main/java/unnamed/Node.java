package unnamed;

/** A node that a NodeEntry wraps. */
public class Node {
}
