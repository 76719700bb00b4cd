/*
 * Builds a Windows .reg file for one Java installation chosen by the user. A start directory comes
 * from the first argument or a folder chooser, and it is searched recursively for java.exe and
 * javaw.exe. Each directory keeps one executable, and JavaVersion runs each one to read its
 * version; the user picks one when several report a version. Two yes/no dialogs pick the optional
 * template sections, and the text is printed, saved in the working directory and revealed in
 * Explorer.
 */
package jc.java.jre.installation.registrator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import jc.java.jre.installation.registrator.util.JavaVersion;
import jc.java.jre.installation.registrator.util.UDialog;

public class JcJavaRegistrator {

	/**
	 * matches compares these against lower-cased file names, so entries must stay lower case;
	 * JAVA.EXE then matches too.
	 */
	public static final String ACCEPT_FILENAMES[] = {"java.exe", "javaw.exe"};

	public static void main(String... pArgs) {
		System.out.println("JC Java Registrator v0.0.1 Alpha - 2024-03-24");
		System.out.println();

		// make UI not look so ugly:
		try {
			// On failure the default Swing look and feel is kept and the run goes on.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			// Do nothing
		}

		// choose path:
		File location = selectLocation(pArgs);
		System.out.println("Location is: " + location);
		// Null only when the folder chooser was cancelled.
		if (location == null)
			return;

		// recurse the path and find all matching files:
		ArrayList<File> allFiles = findAllFiles(location);

		// merge down
		allFiles = mergeDownInstallationDirs(allFiles);

		// detect existing versions:
		ArrayList<JavaVersion> versions = detectVersions(allFiles);

		// Null when no executable reported a version or the user pressed Escape; nothing is
		// written then.
		JavaVersion selectedVersion = selectVersion(versions);
		if (selectedVersion == null)
			return;

		// offer the user the choices:
		int registerFileExt = JOptionPane.showConfirmDialog(null, "Include registry for .jar file extension?", "Register .jar files?", JOptionPane.YES_NO_CANCEL_OPTION);
		// Only YES includes a section; NO, CANCEL or closing the dialog just leaves that section
		// out and does not abort.
		int registerJarfileEntry = JOptionPane.showConfirmDialog(null, "Include registry for jarfile definition, linking to the selected Java installation?", "Create jarfile entry?", JOptionPane.YES_NO_CANCEL_OPTION);

		// generate the file content:
		String text = selectedVersion.getFullRegFileContents(registerFileExt == JOptionPane.YES_OPTION, registerJarfileEntry == JOptionPane.YES_OPTION);

		// print the file so the user knows what is happening:
		System.out.println("\n");
		System.out.println("Text of the registry file: -----------------------------------------------------------------------------");
		System.out.println(text);
		System.out.println("--------------------------------------------------------------------------------------------------------");

		// save the file:
		writeFile(text);
	}

	private static File selectLocation(String... pArgs) {
		File here = null;
		if (pArgs != null && pArgs.length >= 1)
			here = new File(pArgs[0]);
		// An argument that does not exist falls back to the chooser; an existing plain file is
		// returned as is and yields no matches, because listFiles returns null for it.
		if (here != null && here.exists())
			return here;
		// The parent of the absolute "." path is the working directory itself.
		File there = new File(".").getAbsoluteFile().getParentFile();
		return UDialog.selectDir(there, "Please choose a folder of the Java installation:");
	}

	private static ArrayList<File> findAllFiles(File pLocation) {
		ArrayList<File> ret = new ArrayList<>();
		findAllFiles_(pLocation, ret);
		return ret;
	}

	private static void findAllFiles_(File pHere, ArrayList<File> pAllFiles) {
		if (pHere == null)
			return;
		File[] files = pHere.listFiles();
		if (files == null)
			return; // not a directory or not readable
		for (File file : files) {
			if (file.isDirectory())
				findAllFiles_(file, pAllFiles);
			else if (file.isFile() && matches(file, ACCEPT_FILENAMES))
				pAllFiles.add(file);
		}// next file
	}

	private static boolean matches(File pFile, String[] pAcceptFilenames) {
		if (pFile == null || pAcceptFilenames == null || pAcceptFilenames.length < 1)
			return false;
		// Lower-casing makes the match case-insensitive.
		String name = pFile.getName().toLowerCase();
		for (String acceptName : pAcceptFilenames) {
			if (name.equals(acceptName))
				return true;
		} // next
		return false;
	}

	private static ArrayList<File> mergeDownInstallationDirs(ArrayList<File> pAllFiles) {
		// Keep only one executable per directory, preferring "java.exe" over "javaw.exe"
		TreeMap<File, File> map = new TreeMap<>();
		for (File file : pAllFiles) {
			File parent = file.getParentFile();
			File prev = map.get(parent);
			if (prev == null) {
				map.put(parent, file);
			} else {
				// Only two names are accepted, so java.exe always wins. If javaw.exe is seen first
				// and java.exe second, the entry is replaced; in the other order it is kept. The
				// TreeMap returns the results sorted by directory.
				if (prev.getName().equalsIgnoreCase("java.exe")) {
					// keep java.exe
				}
				else
					map.put(parent, file);
			}
		}
		// done
		return new ArrayList<>(map.values());
	}

	private static ArrayList<JavaVersion> detectVersions(ArrayList<File> pAllFiles) {
		ArrayList<JavaVersion> versions = new ArrayList<>();
		for (File file : pAllFiles) {
			try {
				JavaVersion jv = new JavaVersion(file);
				System.out.println("	" + jv);
				// Executables whose output holds no quoted version are printed but dropped; a file
				// that fails to launch is skipped silently.
				if (jv.getVersion() != null) {
					versions.add(jv);
				}
			} catch (Exception e) {
				// ignore
			}
		}
		return versions;
	}

	private static JavaVersion selectVersion(ArrayList<JavaVersion> pVersions) {
		if (pVersions == null || pVersions.size() < 1)
			return null;
		if (pVersions.size() == 1)
			return pVersions.get(0);
		// create a list of the options:
		StringBuilder sb = new StringBuilder();
		sb.append("<html>Multiple installations found.\n");
		sb.append("Please enter the index of the installation you want to register:\n");
		sb.append("\n");
		sb.append("<table border='1' >");
		for (int i = 0; i < pVersions.size(); i++) {
			JavaVersion javaVersion = pVersions.get(i);
			// The shown number is the list index that parseInt later maps back.
			sb.append("<tr><td>" + i + "</td><td>" + javaVersion + "</td></tr>\n");
		} // next
		sb.append("</table>\n");
		sb.append("(Press Escape key to abort)\n");
		sb.append("</html>");
		// ask the user:
		while (true) {
			// Swing's HTML rendering ignores newlines, so they become <br>; "0" is the preset
			// answer.
			String ans = JOptionPane.showInputDialog(null, sb.toString().replace("\n", "<br>"), "0");
			System.out.println("ANS: [" + ans + "]");
			if (ans == null)
				return null; // abort
			try {
				int index = Integer.parseInt(ans);
				// An out-of-range answer such as "5" with three entries throws like a non-number
				// does, and the dialog reappears.
				return pVersions.get(index);
			} catch (Exception e) {
				// do nothing, redo the loop!
			}
		}// wend
	}

	private static void writeFile(String pText) {
		// The millisecond timestamp keeps each run from overwriting earlier output.
		File out = new File(new File(".").getAbsoluteFile().getParentFile(), "JcJavaReg-" + System.currentTimeMillis() + ".reg");
		try (FileOutputStream fos = new FileOutputStream(out)) {
			// getBytes uses the platform default charset.
			fos.write(pText.getBytes());
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Error while writing file: " + e, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// try to show the file in explorer: 
		try {
			// "/select," opens the folder with the file highlighted. This runs only after a
			// successful write.
			Runtime.getRuntime().exec(new String[] {"explorer.exe", "/select," + out.getAbsolutePath()});
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "Error while showing file in Explorer: " + e, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

}// class
