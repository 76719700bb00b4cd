package jc.java.jre.installation.registrator.util;

import java.io.File;

import javax.swing.JFileChooser;

public class UDialog {

	/**
	 * Ask the user to select a dir.
	 * @param pCurrentDir	the current directory
	 * @param pPrompt	the text that should be shown on the dialog to explain this question.
	 * @return	the file that represents the dir chosen by the user OR null when the user canceled out of this dialog.
	 */
	public static File selectDir(File pCurrentDir, String pPrompt) {
		// Create a JFileChooser
		JFileChooser jfc = new JFileChooser(pCurrentDir);
		// Set the file selection mode to directories only
		jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// Allow single directory selection
		jfc.setMultiSelectionEnabled(false);
		// The prompt is used as the title; a null prompt keeps the default title.
		if (pPrompt != null)
			jfc.setDialogTitle(pPrompt);

		// Show the dialog and check if a directory was selected 
		int ans = jfc.showOpenDialog(null);
		// Cancelling or closing the dialog returns null.
		if (ans != JFileChooser.APPROVE_OPTION)
			return null;

		// Get the selected directory
		return jfc.getSelectedFile();
	}

}// class
