/*
 * Lets a click toggle a file's check box. Only rows whose user object is a CheckBoxNode are
 * editable; the click ends the edit at once, and the tree stores the CheckBoxNode that
 * getCellEditorValue returns as the node's user object.
 */
package com.jalrevex.uninstall;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

public class CheckBoxNodeEditor extends AbstractCellEditor implements TreeCellEditor {

	JTree m_tree;
	CheckBoxNodeRenderer m_renderer = new CheckBoxNodeRenderer();
	CheckBoxNode m_node;

	public CheckBoxNodeEditor(JTree tree) {
		m_tree = tree;
		// Fired by a click, not by the setSelected of getTreeCellEditorComponent.
		m_renderer.m_checkBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopCellEditing();
			}
		});
	}

	public Object getCellEditorValue() {
		return new CheckBoxNode(m_node.getText(), m_node.getValue(),
				m_renderer.m_checkBox.isSelected());
	}

	public boolean isCellEditable(EventObject event) {
		if (!(event instanceof MouseEvent))
			return false;
		MouseEvent me = (MouseEvent) event;
		TreePath path = m_tree.getPathForLocation(me.getX(), me.getY());
		return path != null && ((DefaultMutableTreeNode) path.getLastPathComponent())
				.getUserObject() instanceof CheckBoxNode;
	}

	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row) {
		m_node = (CheckBoxNode) ((DefaultMutableTreeNode) value).getUserObject();
		return m_renderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf,
				row, true);
	}
}
