// Stand-in for the vendor's security module, which can't be had here (see README.md).
// It holds no vendor key, so its licence checks always refuse: no installed password is ever
// valid, no Instant-On (trial) period is granted, no password is retrieved or generated. Its
// data jobs are real: it reads product definition (PD) files, in java.util.Properties form, and
// keeps each product's passwords, locale and export file in <install path>/data/.
package com.hp.ov.lic.sm;

import java.io.*;
import java.util.*;

public class SecurityModule {
	// Error numbers
	static final int CANNOT_READ = 1, NOT_DEFINED = 2, REFUSED = 3, NOTHING = 4, CANNOT_WRITE = 5;
	static final String NOT_VALID = "not valid";

	private static SecurityModule sm = null;
	private File dataDir;

	// A failed call: its error number and message.
	private static class Failure extends Exception {
		int num;
		Failure(int num, String msg) { super(msg); this.num = num; }
		int report(String source, Err err) { return err.set(num, source, getMessage()); }
	}

	private SecurityModule(String installPath) { dataDir = new File(installPath, "data"); }

	public static boolean initialize(String installPath, Err err)
	{
		if (installPath == null || !new File(installPath).isDirectory()) {
			err.set(CANNOT_READ, "initialize", "install path not found: " + installPath);
			return false;
		}
		sm = new SecurityModule(installPath);
		return true;
	}

	public static SecurityModule getSM() { return sm; }

	public static int smMinimalAutoInstall(int pdFileId, String passwordFile, String installPath, Err err)
	{
		try {
			File pdFile = new File(installPath + "/demo/demopdf" + pdFileId + ".txt");
			if (!pdFile.isFile())
				throw new Failure(NOT_DEFINED, "no PD file with id " + pdFileId);
			throw refuseRetrieval(readPD(pdFile.getPath()));
		} catch (Failure f) { return f.report("smMinimalAutoInstall", err); }
	}

	public static int smGeneratePasswords(String installPath, Err err)
	{
		return err.set(REFUSED, "smGeneratePasswords", "no vendor key to generate passwords with");
	}

	public int smFullAutoInstall(String pdPath, int option, Err err)
	{
		try {
			throw refuseRetrieval(readPD(pdPath));
		} catch (Failure f) { return f.report("smFullAutoInstall", err); }
	}

	// The version "\0" stands for the PD's own.
	public int smCanRun(String pdPath, String version, Err err)
	{
		try {
			Properties pd = readPD(pdPath);
			if (!version.equals("\0"))
				checkVersion(pd, version);
			throw new Failure(REFUSED, "no valid password for " + product(pd) + ", "
				+ installed(pd).size() + " password(s) installed");
		} catch (Failure f) { return f.report("smCanRun", err); }
	}

	public int smGetInstantOnStatus(String pdPath, IntValue instantOnRunning,
			IntValue daysLeftToExpire, StringBuffer expirationTime, Err err)
	{
		try {
			readPD(pdPath);
			instantOnRunning.setIntValue(0);
			daysLeftToExpire.setIntValue(0);
			return 0;
		} catch (Failure f) { return f.report("smGetInstantOnStatus", err); }
	}

	public int smGetLicenseFeature(String pdPath, String version, int featureId,
			FeatureInfo featInfo, Err err)
	{
		try {
			Properties pd = readPD(pdPath);
			checkVersion(pd, version);
			feature(pd, featureId, featInfo);
			return 0;
		} catch (Failure f) { return f.report("smGetLicenseFeature", err); }
	}

	public int smGetLicenseFeatureSet(String pdPath, int includeExplicit,
			FeatureInfoVector featureSets, IntValue featureCount, Err err)
	{
		try {
			Properties pd = readPD(pdPath);
			Vector ids = new Vector(featureIds(pd, "Feature."));
			if (includeExplicit != 0)
				ids.addAll(featureIds(pd, "ExplicitFeature."));
			for (int i = 0; i < ids.size(); i++)
				featureSets.add(feature(pd, ((Integer)ids.elementAt(i)).intValue(), new FeatureInfo()));
			featureCount.setIntValue(ids.size());
			return 0;
		} catch (Failure f) { return f.report("smGetLicenseFeatureSet", err); }
	}

	public int smGetProductDefaultLocale(String pdPath, StringBuffer lang, StringBuffer country,
			StringBuffer locale, Err err)
	{
		try {
			Properties pd = readPD(pdPath);
			fillLocale(pd.getProperty("Language"), pd.getProperty("Country"), lang, country, locale);
			return 0;
		} catch (Failure f) { return f.report("smGetProductDefaultLocale", err); }
	}

	// The locale set for the product, else its default.
	public int smGetProductLocale(String pdPath, StringBuffer lang, StringBuffer country,
			StringBuffer locale, Err err)
	{
		try {
			Properties pd = readPD(pdPath);
			File file = dataFile(pd, ".locale");
			String[] set = { pd.getProperty("Language"), pd.getProperty("Country") };
			if (file.isFile())
				set = ((String)readLines(file).elementAt(0)).split("_");
			fillLocale(set[0], set[1], lang, country, locale);
			return 0;
		} catch (Failure f) { return f.report("smGetProductLocale", err); }
	}

	public int smSetProductLocale(String pdPath, String lang, String country, Err err)
	{
		try {
			Properties pd = readPD(pdPath);
			if (!Arrays.asList(Locale.getISOLanguages()).contains(lang)
					|| !Arrays.asList(Locale.getISOCountries()).contains(country))
				throw new Failure(NOT_DEFINED, "unknown locale " + lang + "_" + country);
			write(dataFile(pd, ".locale"), Collections.singletonList(lang + "_" + country), false);
			return 0;
		} catch (Failure f) { return f.report("smSetProductLocale", err); }
	}

	public int smGetLicenseFeatureInfo(String pdPath, int featureId, String version,
			int includeExpired, LicenseInfo licenseInfo, Err err)
	{
		try {
			Properties pd = readPD(pdPath);
			checkVersion(pd, version);
			feature(pd, featureId, new FeatureInfo());
			Vector installed = installed(pd);
			for (int i = 0; i < installed.size(); i++) {
				String line = (String)installed.elementAt(i);
				if (!line.startsWith(featureId + " "))
					continue;
				if (includeExpired == 0)
					throw new Failure(REFUSED, "no valid password for feature " + featureId
						+ " of " + product(pd));
				licenseInfo(pd, line, licenseInfo);
				return 0;
			}
			throw new Failure(NOTHING, "no password installed for feature " + featureId
				+ " of " + product(pd));
		} catch (Failure f) { return f.report("smGetLicenseFeatureInfo", err); }
	}

	// Since no password is valid, only includeExpired 1 lists any.
	public int smGetLicenseFeatureInfoSet(String pdPath, int includeExpired,
			LicenseInfoVector licenseInfoSets, IntValue totalFeatureCount, Err err)
	{
		try {
			Properties pd = readPD(pdPath);
			Vector installed = installed(pd);
			for (int i = 0; includeExpired != 0 && i < installed.size(); i++)
				licenseInfoSets.add(licenseInfo(pd, (String)installed.elementAt(i), new LicenseInfo()));
			totalFeatureCount.setIntValue(licenseInfoSets.size());
			return 0;
		} catch (Failure f) { return f.report("smGetLicenseFeatureInfoSet", err); }
	}

	public int smAddPasswordsFromFile(String pdPath, String sourceFile, Err err)
	{
		try {
			addPasswords(readPD(pdPath), new File(sourceFile));
			return 0;
		} catch (Failure f) { return f.report("smAddPasswordsFromFile", err); }
	}

	public int smImportPasswords(String pdPath, Err err)
	{
		try {
			Properties pd = readPD(pdPath);
			addPasswords(pd, dataFile(pd, ".exp"));
			return 0;
		} catch (Failure f) { return f.report("smImportPasswords", err); }
	}

	public int smExportPasswords(String pdPath, Err err)
	{
		try {
			Properties pd = readPD(pdPath);
			Vector installed = installed(pd);
			if (installed.isEmpty())
				throw new Failure(NOTHING, "no password installed for " + product(pd));
			File file = dataFile(pd, ".exp");
			write(file, installed, false);
			System.out.println("\tPasswords exported to " + file);
			return 0;
		} catch (Failure f) { return f.report("smExportPasswords", err); }
	}

	public int smReportPasswords(String pdPath, Err err)
	{
		try {
			Properties pd = readPD(pdPath);
			Vector installed = installed(pd);
			System.out.println("\t" + product(pd));
			if (installed.isEmpty())
				System.out.println("\tNo password installed");
			for (int i = 0; i < installed.size(); i++)
				System.out.println("\t" + licenseInfo(pd, (String)installed.elementAt(i), new LicenseInfo()));
			return 0;
		} catch (Failure f) { return f.report("smReportPasswords", err); }
	}

	private static Properties readPD(String path) throws Failure
	{
		Properties pd = new Properties();
		try {
			FileInputStream in = new FileInputStream(path);
			try { pd.load(in); } finally { in.close(); }
		} catch (IOException e) {
			throw new Failure(CANNOT_READ, "cannot read PD file " + path);
		}
		return pd;
	}

	private static String product(Properties pd)
	{
		return pd.getProperty("ProductName") + " " + pd.getProperty("Version");
	}

	private static Failure refuseRetrieval(Properties pd)
	{
		return new Failure(REFUSED, "password retrieval for " + product(pd)
			+ " refused: no password server");
	}

	private static void checkVersion(Properties pd, String version) throws Failure
	{
		if (!version.equals(pd.getProperty("Version")))
			throw new Failure(NOT_DEFINED, "version " + version + " of "
				+ pd.getProperty("ProductName") + " is not defined");
	}

	// The name the PD gives the feature, or null.
	private static String featureName(Properties pd, String id)
	{
		String name = pd.getProperty("Feature." + id);
		return name != null ? name : pd.getProperty("ExplicitFeature." + id);
	}

	private static FeatureInfo feature(Properties pd, int id, FeatureInfo info) throws Failure
	{
		String name = featureName(pd, "" + id);
		if (name == null)
			throw new Failure(NOT_DEFINED, "feature " + id + " is not defined for " + product(pd));
		info.set(id, name, pd.getProperty("Version"), pd.getProperty("Feature." + id) == null);
		return info;
	}

	// The ids of the PD's keys that start with prefix, in id order.
	private static TreeSet featureIds(Properties pd, String prefix)
	{
		TreeSet ids = new TreeSet();
		for (Enumeration e = pd.propertyNames(); e.hasMoreElements(); ) {
			String key = (String)e.nextElement();
			if (key.startsWith(prefix))
				ids.add(Integer.valueOf(key.substring(prefix.length())));
		}
		return ids;
	}

	private static void fillLocale(String l, String c, StringBuffer lang, StringBuffer country,
			StringBuffer locale)
	{
		lang.append(l);
		country.append(c);
		locale.append(l + "_" + c);
	}

	// Fills info from an installed "<feature id> <password>" line.
	private static LicenseInfo licenseInfo(Properties pd, String line, LicenseInfo info)
	{
		String[] p = line.split(" ", 2);
		info.set(p[0], featureName(pd, p[0]), p[1], NOT_VALID);
		return info;
	}

	private File dataFile(Properties pd, String suffix)
	{
		return new File(dataDir, pd.getProperty("ProductId") + suffix);
	}

	// The installed passwords, one "<feature id> <password>" a line.
	private Vector installed(Properties pd) throws Failure
	{
		File file = dataFile(pd, ".pwd");
		return file.exists() ? readLines(file) : new Vector();
	}

	// Adds the source's passwords for features the PD defines that aren't installed yet.
	private void addPasswords(Properties pd, File source) throws Failure
	{
		Vector installed = installed(pd);
		Vector added = new Vector();
		Vector lines = readLines(source);
		for (int i = 0; i < lines.size(); i++) {
			String[] p = ((String)lines.elementAt(i)).split("\\s+", 2);
			if (p.length < 2)
				continue;
			String line = p[0] + " " + p[1];
			if (featureName(pd, p[0]) != null && !installed.contains(line)) {
				installed.add(line);
				added.add(line);
			}
		}
		if (added.isEmpty())
			throw new Failure(NOTHING, "no new password for " + product(pd) + " in " + source);
		write(dataFile(pd, ".pwd"), added, true);
	}

	// The lines of a file that are neither blank nor comments, trimmed.
	private static Vector readLines(File file) throws Failure
	{
		Vector lines = new Vector();
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			try {
				for (String line; (line = in.readLine()) != null; ) {
					line = line.trim();
					if (line.length() > 0 && !line.startsWith("#"))
						lines.add(line);
				}
			} finally { in.close(); }
		} catch (IOException e) {
			throw new Failure(CANNOT_READ, "cannot read " + file);
		}
		return lines;
	}

	private void write(File file, List lines, boolean append) throws Failure
	{
		try {
			dataDir.mkdirs();
			Writer out = new FileWriter(file, append);
			try {
				for (int i = 0; i < lines.size(); i++)
					out.write(lines.get(i) + "\n");
			} finally { out.close(); }
		} catch (IOException e) {
			throw new Failure(CANNOT_WRITE, "cannot write " + file);
		}
	}
}
