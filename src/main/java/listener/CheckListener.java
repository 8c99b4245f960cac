/*
 * The file tree calls this callback with the row's node and its new checked state.
 */
package listener;

import tree.TreeNode;

/**
 * Told when a row of the file tree is checked or unchecked.
 */
public interface CheckListener {
    void onCheckChanged(TreeNode node, boolean isChecked);
}
