/*
 * Shows a window listing the files still under a folder as a checkable tree, deletes the ticked
 * files on OK, then removes any folders left empty. main takes the root path and an optional
 * exclusion-list file, then builds the window on the event dispatch thread. The constructor reads
 * the exclusions, exits if the root is missing, and builds the tree with CreateList. OK runs
 * DeleteFiles, then DeleteEmptyFolders, then dispose. errorLog and errorOccured collect problems
 * from both exclusion reading and deletion, and they are shown once after deletion.
 */
package com.jalrevex.uninstall;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;

public class FileDelete extends JFrame {

	/**
	 * When true, createAndShowGUI tries the platform look and feel before building the frame;
	 * nothing shown here sets it.
	 */
	private static boolean useSystemLookAndFeel = false;
	private static final String INSTRUCTION_STRING = "The following files will be left behind after uninstalling this application.  If you wish for any of them to be removed, please select them from the list below and press OK.";
	JMultilineLabel m_instrLabel;
	JButton m_okButton;
	JButton m_selectAllButton;
	JButton m_deselectAllButton;
	JTree m_fileTree;
	JScrollPane m_scrollPanel;

	String m_filePath;
	String m_excludeFile;

	/**
	 * Messages gathered from ReadExcludedFilesList and DeleteFile; DeleteFiles joins them, one per
	 * line, into a single warning dialog.
	 */
	Vector errorLog = new Vector();
	boolean errorOccured = false;
	/**
	 * Lines of the exclusion file, matched against bare file names rather than paths, so an
	 * excluded name is hidden in every subfolder.
	 */
	Vector excludedFiles = new Vector();

	String filePath;

	public String getFilePath() {
		return filePath;
	}

	//Constructor
	public FileDelete(String filePath, String excludedFile) {
		super("Delete Files");

		// Must run before InitControls, because CreateList filters files through excludedFiles.
		if (excludedFile != null)
			ReadExcludedFilesList(excludedFile);

		this.filePath = filePath;

		// A missing root ends the whole JVM with status 0 before any window is built.
		this.VerifyRootPathExists();

		this.InitControls();
	}

	private void VerifyRootPathExists() {
		File f = new File(this.filePath);
		if (!f.exists()) {
			System.exit(0);
		}
	}

	private void InitControls() {
		m_instrLabel = new JMultilineLabel();
		m_instrLabel.setText(INSTRUCTION_STRING);
		m_instrLabel.setMaxWidth(400);

		m_okButton = new JButton("Ok");
		m_okButton.addActionListener(new OkUpdate());

		m_selectAllButton = new JButton("Select All");
		m_selectAllButton.addActionListener(new SelectAllUpdate());

		m_deselectAllButton = new JButton("Deselect All");
		m_deselectAllButton.addActionListener(new DeselectAllUpdate());

		Object[] folderList = CreateList(this.filePath);

		// JTree built from a Vector makes each element a child of an undisplayed root, so the top
		// visible node is the folder named by the full path.
		Vector folderVector = new NamedVector(this.filePath, folderList);
		Object[] finList = { folderVector };
		Vector rootVector = new NamedVector("Root", finList);

		m_fileTree = new JTree(rootVector);
		CheckBoxNodeRenderer renderer = new CheckBoxNodeRenderer();

		m_fileTree.setCellRenderer(renderer);

		// The editor is what lets clicks toggle the check boxes; setEditable(true) is needed for
		// the tree to use it at all.
		m_fileTree.setCellEditor(new CheckBoxNodeEditor(m_fileTree));
		m_fileTree.setEditable(true);

		// getRowCount grows as rows open, so this single pass also reaches nested folders exposed
		// by earlier expansions.
		ExpandTree(m_fileTree);

		m_scrollPanel = new JScrollPane(m_fileTree);
		m_scrollPanel.setBorder(BorderFactory.createTitledBorder("Files"));

		JPanel panel_text = new JPanel(new BorderLayout());
		panel_text.add(new JLabel(" "));
		panel_text.add(m_instrLabel, BorderLayout.CENTER);

		JPanel panel_left = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel panel_right = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel panel_button = new JPanel(new GridLayout(1, 2, 8, 8));

		panel_left.add(m_selectAllButton);
		panel_left.add(m_deselectAllButton);
		panel_right.add(m_okButton);
		panel_button.add(panel_left);
		panel_button.add(panel_right);

		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		contentPane.add(panel_text, BorderLayout.NORTH);
		contentPane.add(m_scrollPanel, BorderLayout.CENTER);
		contentPane.add(panel_button, BorderLayout.SOUTH);
		this.setContentPane(contentPane);

	}

	class OkUpdate implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Files go first so their folders can become empty; the pruning pass depends on that
			// order.
			DeleteFiles();

			DeleteEmptyFolders(getFilePath());

			dispose();
		}
	}

	class SelectAllUpdate implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			SetAllNodeSelection(true);
		}
	}

	class DeselectAllUpdate implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			SetAllNodeSelection(false);
		}
	}

	private void DeleteFiles() {
		// Breadth-first visits every node; only file entries carry a CheckBoxNode user object, so
		// folder nodes are skipped.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) m_fileTree.getModel().getRoot();
		Enumeration enumer = root.breadthFirstEnumeration();
		while (enumer.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumer.nextElement();
			Object obj = node.getUserObject();
			if (obj instanceof CheckBoxNode) {
				CheckBoxNode cbn = (CheckBoxNode) obj;
				if (cbn.isSelected())
					DeleteFile(cbn.getValue());
			}
		}
		setVisible(false);
		// This also reports problems from reading the exclusion file during construction, which
		// are held until now.
		if (errorOccured) {
			String message = "There were error(s) while trying to delete files.\n";
			for (int i = 0; i < errorLog.size(); i++) {
				message += errorLog.get(i) + "\n";
			}
			JOptionPane.showMessageDialog(this, message, "Error in Deleting Files",
					JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Post-order: subfolders are pruned first, then the folder is listed again. For root/a/b with
	 * b empty, b is deleted, then a is deleted, then root is deleted if nothing else remains. A
	 * null listing counts as no children and never triggers a delete.
	 */
	private void DeleteEmptyFolders(String folder) {
		File f = new File(folder);
		File[] folderList = f.listFiles();

		if (folderList == null)
			folderList = new File[0];

		for (int i = 0; i < folderList.length; i++) {
			if (folderList[i].isDirectory())
				DeleteEmptyFolders(folderList[i].getAbsolutePath());
		}

		File[] remaining = f.listFiles();
		if (remaining != null && remaining.length == 0) {
			f.delete(); //delete empty folders
		}
	}

	private void DeleteFile(String path) {
		File f = new File(path);
		try {
			// A false return (missing file, non-empty directory, no permission) and a
			// SecurityException are logged the same way; nothing is thrown to the caller.
			if (!f.delete()) {
				this.errorOccured = true;
				this.errorLog.add("Unable to delete file: " + path);
			}
		} catch (SecurityException e) {
			this.errorOccured = true;
			this.errorLog.add("Unable to delete file: " + path);
		}

	}

	private void SetAllNodeSelection(boolean select) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) m_fileTree.getModel().getRoot();
		Enumeration enumer = root.breadthFirstEnumeration();
		while (enumer.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumer.nextElement();
			Object obj = node.getUserObject();
			if (obj instanceof CheckBoxNode) {
				CheckBoxNode cbn = (CheckBoxNode) obj;
				cbn.setSelected(select);
			}
		}
		// The check state lives in the user objects, which the tree model does not watch, so a
		// repaint is needed to show the change.
		m_fileTree.repaint();
	}

	/*********************/
	/* Main body of code */
	/*********************/
	public static void main(String[] args) {
		// With no arguments the program returns without showing a window.
		if (args.length < 1) {
			return;
		}
		final String filePath = args[0];
		final String excludedFile;
		if (args.length > 1) {
			excludedFile = args[1];
		} else {
			excludedFile = null;
		}

		// Schedule a job for the event dispatch thread:
		// creating and showing this application's GUI.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createAndShowGUI(filePath, excludedFile);
			}
		});
	}

	private static void createAndShowGUI(String filePath, String excludedFile) {
		if (useSystemLookAndFeel) {
			try {
				// The look and feel has to be set before the frame's components are created, or
				// they keep the default one.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (Exception e) {
				System.err.println("Couldn't use system look and feel.");
			}
		}

		//Create and set up the window.
		FileDelete frame = new FileDelete(filePath, excludedFile);
		// Closing the window ends the program without deleting anything.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setResizable(false);

		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);

	}

	// Builds the tree content for a folder: subfolders containing files first, then its files
	private Object[] CreateList(String rootFolder) {
		// Checked only when assertions are enabled; a null would otherwise fail in the File
		// constructor.
		assert (rootFolder != null);
		File f = new File(rootFolder);
		if (!f.exists())
			return new Object[0];
		// listFiles returns null for a non-directory or an I/O error, which is treated as an empty
		// folder.
		File[] folderList = f.listFiles();

		if (folderList == null)
			folderList = new File[0];

		Vector contentVec = new Vector();
		Vector fileVec = new Vector();

		for (int i = 0; i < folderList.length; i++) {
			if (folderList[i].isDirectory()) {
				Object[] ret = this.CreateList(folderList[i].getAbsolutePath());
				// Subfolders whose recursion produced nothing are left out of the tree.
				if (ret.length > 0) {
					Vector folderVec = new NamedVector(folderList[i].getName(), ret);
					contentVec.add(folderVec);
				}
			}
			else if (folderList[i].isFile() && !this.FileExcluded(folderList[i].getName())) {
				// The label is the bare name, while the full path is kept as the value that
				// DeleteFile later receives. Entries start unchecked.
				fileVec.add(new CheckBoxNode(
						folderList[i].getName(),
						folderList[i].getPath(), false));
			}
		}
		// Files are appended after all subfolders, so folders appear first under each node.
		contentVec.addAll(fileVec);
		return contentVec.toArray();
	}

	private boolean FileExcluded(String fileName) {
		for (int i = 0; i < excludedFiles.size(); i++) {
			if (excludedFiles.get(i) instanceof String) {
				// Exact, case-sensitive match against each line, scanned linearly for every file.
				if (fileName.compareTo((String) excludedFiles.get(i)) == 0)
					return true;
			}
		}
		return false;
	}

	private void ExpandTree(JTree tree) {
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}
	}

	private void ReadExcludedFilesList(String excludedFile) {
		File f = new File(excludedFile);
		// A missing file is logged here, and FileReader then throws FileNotFoundException, so the
		// catch below adds a second message.
		if (!f.exists()) {
			this.errorLog.add("Excluded text file does not exist.");
			this.errorOccured = true;
		}
		try {
			BufferedReader in = new BufferedReader(new FileReader(excludedFile));
			String str;
			while ((str = in.readLine()) != null) {
				this.excludedFiles.add(str);
			}
			in.close();
		} catch (IOException e) {
			this.errorLog.add("Error processing excluded file text file.");
			this.errorOccured = true;
		}
	}
}
