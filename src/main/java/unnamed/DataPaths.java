package unnamed;

import java.io.File;

// A bean class in charge of managing file system locations for 
// data files.
public final class DataPaths {
	public String csv;
	public String prefix;
	
	/**
	 * The first argument becomes csv, and the second, with spaces removed, becomes prefix.
	 * Example: "My App" gives "MyApp_".
	 */
	public DataPaths(String csv, String title) {
		this.csv = csv;
		this.prefix = title.replace(" ", "") + "_";		
	}
	
	public DataPaths() {
	}
	
	private static void setDataDir(String s) {
		dataDir = s;
	}
	
	private static String getDataDir() {
		return dataDir;
	}
	
	/**
	 * While dataDir is null, File resolves the path against the working directory.
	 */
	public static String getDatabasePath() {
		return new File(dataDir, "db").getAbsolutePath();
	}

	public static String getConfigPath() {
		return new File(dataDir, ".conf").getAbsolutePath();
	}
	
	private static String getCurrentPath() {
		return ".";
	}
	
	public static String dataDir;
	
	static boolean isDataDirWritable() {
		String[] names = {dataDir != null ? dataDir : getCurrentPath(), getDatabasePath(), getConfigPath()};
		// It should be writable if: directory exists (is created) and can be written to
		for (String name : names) {
			File f = new File(name);
			// Every path, including db and .conf, is created as a directory. The result of mkdirs
			// is ignored; only exists and canWrite decide.
			f.mkdirs();
			boolean good = f.exists() && f.canWrite();
			if (!good) {
				return false;
			}
		}
		return true;
	}
}
