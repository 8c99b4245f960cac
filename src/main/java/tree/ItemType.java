/*
 * Implemented by each kind of tree item so that TreeAdapter can choose its row.
 */
package tree;

/**
 * What a file-tree row shows. getItemType() is the row's layout resource, which TreeAdapter uses
 * as the view type and inflates.
 */
public interface ItemType {
    int getItemType();
}
