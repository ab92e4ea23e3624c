/*
 * Draws a file node (user object CheckBoxNode) as a check box with its text and state; folder
 * nodes are drawn by the default tree renderer.
 */
package com.jalrevex.uninstall;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class CheckBoxNodeRenderer implements TreeCellRenderer {

	JCheckBox m_checkBox = new JCheckBox();
	DefaultTreeCellRenderer m_defaultRenderer = new DefaultTreeCellRenderer();

	public CheckBoxNodeRenderer() {
		m_checkBox.setOpaque(false);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		Object obj = ((DefaultMutableTreeNode) value).getUserObject();
		if (obj instanceof CheckBoxNode) {
			CheckBoxNode cbn = (CheckBoxNode) obj;
			m_checkBox.setText(cbn.getText());
			m_checkBox.setSelected(cbn.isSelected());
			return m_checkBox;
		}
		return m_defaultRenderer.getTreeCellRendererComponent(tree, value, selected, expanded,
				leaf, row, hasFocus);
	}
}
