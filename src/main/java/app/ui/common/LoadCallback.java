/*
 * Reports the result of loading a tree row's children: the row on success, or the row and the
 * exception on failure.
 */
package app.ui.common;

import tree.TreeNode;

/**
 * Outcome of loading the children of a file-tree row (a folder's files, an archive's entries).
 */
public interface LoadCallback {
    void onError(TreeNode node, Exception e);

    void onLoaded(TreeNode node);
}
