package jc.java.jre.installation.registrator.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Executable found on disk, plus the version parsed from its "-version" output.
 */
public class JavaVersion {

	public static boolean DEBUG = false;

	private final File mFile;
	private String mVersion;

	/**
	 * Throws if the executable cannot be started. mVersion stays null when no output line holds a
	 * quoted version.
	 */
	public JavaVersion(File pFile) throws InterruptedException, IOException {
		mFile = pFile;
		String fullName = mFile.getAbsolutePath() + " -version";
		if (DEBUG)
			System.out.println();
		if (DEBUG)
			System.out.println("Running " + fullName);
		String cmds[] = {mFile.getAbsolutePath(), "-version"};
		Process app = Runtime.getRuntime().exec(cmds);
		// Waits for the process to exit before either stream is read.
		int code = app.waitFor();
		if (DEBUG)
			System.out.println("Code: " + code);
		// Fetch the output:
		ArrayList<String> output = readStream(app.getInputStream());
		if (DEBUG)
			printList(output, "Output: ");
		// Interpret the output:
		mVersion = scanForVersion(output);
		// Standard output is checked first. The error stream is read only when it gave no version.
		if (mVersion != null)
			return; // found out version from the output!
		// Now try the error stream:
		ArrayList<String> error = readStream(app.getErrorStream());
		if (DEBUG)
			printList(error, "Error: ");
		// Interpret the output:
		if (mVersion == null)
			mVersion = scanForVersion(error);
		// done.
	}

	private static ArrayList<String> readStream(InputStream pInputStream) throws IOException {
		try (InputStream is = pInputStream; InputStreamReader isr = new InputStreamReader(is); BufferedReader br = new BufferedReader(isr)) {
			ArrayList<String> lines = new ArrayList<>();
			while (true) {
				String line = br.readLine();
				if (line == null)
					return lines;
				lines.add(line.trim());
			} // next line
		}// end try	
	}

	private static void printList(ArrayList<String> pLines, String pText) {
		if (DEBUG)
			System.out.println(pText + pLines.size());
		for (int i = 0; i < pLines.size(); i++) {
			String l = pLines.get(i);
			if (DEBUG)
				System.out.println("	" + i + "	" + l);
		}// next
	}

	/**
	 * Returns the text between the first `version "` and the next quote, e.g. `java version
	 * "1.8.0_401"` gives "1.8.0_401". Lines lacking either part are skipped.
	 */
	private static String scanForVersion(ArrayList<String> pLines) {
		if (pLines == null || pLines.size() < 1)
			return null; // nothing
		final String VER = "version \"";
		final String END = "\"";
		for (String line : pLines) {
			int pos1 = line.indexOf(VER);
			if (DEBUG)
				System.out.println("pos1 " + pos1);
			if (pos1 < 0)
				continue;
			int pos2 = line.indexOf(END, pos1 + VER.length());
			if (DEBUG)
				System.out.println("pos2 " + pos2);
			if (pos2 < 0)
				continue;
			String ss = line.substring(pos1 + VER.length(), pos2);
			if (DEBUG)
				System.out.println("=> " + ss);
			return ss;
		}// next line
		return null;
	}

	public boolean hasVersion() {
		if (mVersion != null)
			return true;
		return false;
	}

	public String getVersion() {
		return mVersion;
	}

	/**
	 * Keeps the first two dot-separated parts: "1.8.0_401" gives "1.8", "17.0.2" gives "17.0",
	 * "21" stays "21". Requires a non-null version.
	 */
	public String getShortVersion() {
		String[] p = mVersion.split("\\.");
		return p[0] + (p.length < 2 ? "" : "." + p[1]);
	}

	/**
	 * If a JDK, then "javac.exe" exists.
	 */
	public boolean isJDK() {
		File javac = new File(mFile.getParentFile(), "javac.exe");
		return javac.exists();
	}

	/**
	 * Returns a File of the "jvm.dll" in the "server" directory, or null if it doesn't exist.
	 */
	public File getRuntimeLibIfExists() {
		File serverDir = new File(mFile.getParentFile(), "server");
		File runtimeLib = new File(serverDir, "jvm.dll");
		if (!runtimeLib.exists())
			return null;
		return runtimeLib;
	}

	public File getLocation() {
		// Two levels up from the executable, e.g. C:\jdk\bin\java.exe gives C:\jdk.
		return mFile.getParentFile().getParentFile();
	}

	@Override
	public String toString() {
		return mFile.getAbsolutePath() + " (v=" + getVersion() + ", sv=" + getShortVersion() + ", " + (isJDK() ? "JDK" : "JRE") + ", RTLib=" + getRuntimeLibIfExists() + ")";
	}

	/**
	 * Returns the text of a registry file including the fields that the user wants to add included/excluded.
	 * 
	 * (When not included then eg. the .jar file extension isn't registered)
	 * 
	 * @param pJarFileExt     include registry entry for .jar file extension.
	 * @param pJarFileEntry   include registry entry for jarfile definition.
	 * 
	 * @return the text of the registry file
	 */
	public String getFullRegFileContents(boolean pJarFileExt, boolean pJarFileEntry) {
		StringBuilder sb = new StringBuilder();
		// The header must come first. The JRE block is always appended, and the JDK block only
		// when javac.exe sits beside the executable.
		sb.append(UTemplateFiles.WINREG);
		if (pJarFileExt)
			sb.append(parse(UTemplateFiles.JAR_EXT));
		if (pJarFileEntry)
			sb.append(parse(UTemplateFiles.JARFILE_ENTRY));
		if (isJDK())
			sb.append(parse(UTemplateFiles.JDK));
		sb.append(parse(UTemplateFiles.JRE));
		return sb.toString();
	}

	/**
	 * Replaces variables inside the input text for this runtime, 
	 * so that a new .reg file may be constructed.
	 * @param pText	the template text
	 * @return	the text with the variables replaced
	 */
	private String parse(String pText) {
		// JDK and JRE placeholders receive the same location and full version.
		String loc = file2regString(getLocation());
		String s = pText;
		s = s.replace("%%jre_location%%", loc);
		s = s.replace("%%jre_short_version%%", getShortVersion());
		s = s.replace("%%jre_long_version%%", getVersion());
		s = s.replace("%%jdk_version%%", getVersion());
		s = s.replace("%%jdk_location%%", loc);
		return s;
	}

	/**
	 * Backslashes are doubled for .reg string values: C:\jdk becomes C:\\jdk.
	 */
	private static String file2regString(File pFile) {
		return pFile.getAbsolutePath().replace("\\", "\\\\");
	}

}// class
