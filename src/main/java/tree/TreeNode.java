/*
 * Holds one item, a parent link and a live child list, plus the expansion and loading flags that
 * TreeAdapter reads. Each node takes the next value of a shared AtomicLong when it is constructed,
 * so creation order is unique even across threads. As a result, compareTo never returns 0 for two
 * distinct nodes.
 */
package tree;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A row of the file tree and its children. Nodes order by creation, so a TreeSet of nodes holds
 * each node once, in the order they were made.
 */
public class TreeNode<T extends ItemType> implements Comparable<TreeNode> {
    private static final AtomicLong counter = new AtomicLong();

    /**
     * For example, the first node made gets 1 and the second gets 2, so comparing the first with
     * the second gives a negative result.
     */
    private final long order = counter.incrementAndGet();
    private final T item;
    private TreeNode parent;
    private final List<TreeNode> children = new ArrayList<>();
    private boolean expanded;
    /**
     * Set while the children are being loaded, so a second tap does not load them again.
     */
    public boolean loading;

    public TreeNode(T item) {
        this.item = item;
    }

    public T getItem() {
        return item;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public TreeNode getParent() {
        return parent;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isEmpty() {
        return children.isEmpty();
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded = true;
    }

    public void collapse() {
        expanded = false;
    }

    /**
     * The child is appended, not moved: it is not removed from a previous parent's list. The
     * method returns this so calls can be chained.
     */
    public TreeNode addChild(TreeNode child) {
        child.parent = this;
        children.add(child);
        return this;
    }

    @Override
    public int compareTo(TreeNode o) {
        return Long.compare(order, o.order);
    }
}
