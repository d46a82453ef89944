package zml.lib.learning.decisiontree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of a decision tree; its user object is a DecisionTreeNode or a DecisionTreeLeaf.
 * Adding a node that has a parent takes it away from that parent first.
 */
public class TreeNode extends DefaultMutableTreeNode {

	public TreeNode(Object userObject) {
		super(userObject);
	}

	/**
	 * @return the parent node, or null for the root
	 */
	public TreeNode getParentNode() {
		// The cast throws ClassCastException when the parent is not a TreeNode.
		return (TreeNode) getParent();
	}

	@Override
	public TreeNode getFirstChild() {
		// Same cast; super throws NoSuchElementException when there are no children.
		return (TreeNode) super.getFirstChild();
	}

	@Override
	public TreeNode getLastChild() {
		return (TreeNode) super.getLastChild();
	}
}
