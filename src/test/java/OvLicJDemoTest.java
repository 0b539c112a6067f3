/*
 * Each test gets a fresh temporary home holding two demo PD files, and every call of run launches
 * OvLicJDemo once with that home passed as the AUTOPASS_HOME system property. run stores the
 * child's combined output and exit code in fields, and assertRun checks that the output contains
 * an expected string. Separate calls in one test share nothing except the files the program writes
 * under home, so later calls see earlier writes such as a set locale or installed passwords. run
 * reads home and pd at call time, so a test that repoints them must do so before its next call.
 */
import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Runs OvLicJDemo as users do, in a child JVM, on a copy of the stand-in's install home.
public class OvLicJDemoTest {
	/**
	 * The rule deletes its folders after each test, so no test sees another's data.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private File home;
	/**
	 * output and exitCode hold only the result of the latest run.
	 */
	private String pd, output;
	private int exitCode;

	@Before
	public void setUp() throws Exception
	{
		home = copyHome();
		pd = home + "/demo/demopdf1.txt";
	}

	private File copyHome() throws IOException
	{
		File copy = tmp.newFolder();
		// Only demo is created, so each home starts without a data folder and with nothing
		// installed.
		Files.createDirectory(copy.toPath().resolve("demo"));
		for (String name : new String[] { "demopdf1.txt", "demopdf2.txt" })
			Files.copy(Paths.get("stubs/home/demo", name), copy.toPath().resolve("demo/" + name));
		return copy;
	}

	private String run(String... args) throws Exception
	{
		// The child uses the test JVM's own java binary and classpath, so it finds the same
		// compiled classes the test does.
		String[] cmd = { System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("java.class.path"), "-DAUTOPASS_HOME=" + home, "OvLicJDemo" };
		String[] all = new String[cmd.length + args.length];
		System.arraycopy(cmd, 0, all, 0, cmd.length);
		System.arraycopy(args, 0, all, cmd.length, args.length);
		// Merging stderr into stdout lets the assertions match messages printed on either stream.
		Process p = new ProcessBuilder(all).redirectErrorStream(true).start();
		// Reading all output before waitFor keeps the child from blocking on a full pipe.
		output = new String(p.getInputStream().readAllBytes());
		exitCode = p.waitFor();
		return output;
	}

	private void assertRun(String expected, String... args) throws Exception
	{
		// The output is the failure message, so a failed assertion shows what the child printed.
		assertTrue(run(args), output.contains(expected));
	}

	@Test
	public void helpAndUnknownApi() throws Exception
	{
		assertRun("Usage:  java OvLicJDemo <API Name> <Parameters>", "-h");
		assertEquals(1, exitCode);
		// With no arguments at all, the usage listing is printed as well.
		assertRun("smAddPasswordsFromFile <PD File> <Source License File>");
		assertRun("Api Not found", "smNoSuchCall", pd);
		assertEquals(1, exitCode);
	}

	@Test
	public void missingAndNonNumericParameters() throws Exception
	{
		assertRun("Usage: java OvLicJDemo smGetLicenseFeature <PD file> <Product Version>", "smGetLicenseFeature", pd, "1.0");
		assertEquals(2, exitCode);
		assertRun("Entered a string instead of Numerical Value", "smGetLicenseFeatureSet", pd, "yes");
	}

	@Test
	public void installPathNotAFolder() throws Exception
	{
		// Only home is repointed at a missing folder; pd still names the real PD copy.
		home = new File(home, "missing");
		assertRun("Failed to init SM", "smCanRun", pd);
		assertTrue(output, output.contains("install path not found"));
		assertTrue(output, output.contains("Exception occured in the Call"));
		assertEquals(1, exitCode);
	}

	@Test
	public void installCallsRefused() throws Exception
	{
		assertRun("password retrieval for Demo Product 1.0 refused", "-gui");
		assertRun("password retrieval for OEM Product 2.5 refused", "-gui", "OEM");
		assertRun("password retrieval for Demo Product 1.0 refused", "ovlic_auto_install", pd);
		// Id 2 selects demo/demopdf2.txt, the OEM 2.5 product; no PD exists for id 7, which gives
		// error 2.
		assertRun("password retrieval for OEM Product 2.5 refused", "smMinimalAutoInstall", "2", "pw.txt");
		assertRun("Error Number:2", "smMinimalAutoInstall", "7", "pw.txt");
	}

	@Test
	public void canRunRefused() throws Exception
	{
		assertRun("Error Message:no valid password for Demo Product 1.0", "smCanRun", pd);
		// 9.9 is not the PD's version (error 2), while 1.0 matches and reaches the refusal (error
		// 3).
		assertRun("Error Number:2", "smCanRun", pd, "9.9");
		assertRun("Error Number:3", "smCanRun", pd, "1.0");
	}

	@Test
	public void instantOnNeverRuns() throws Exception
	{
		assertRun("Running with Instant On Option :NO", "smGetInstantOnStatus", pd);
		assertTrue(output, output.contains("Days left for expiration:0"));
	}

	@Test
	public void features() throws Exception
	{
		assertRun("Feature 201: Demo Cluster, version 1.0, explicit", "smGetLicenseFeature", pd, "1.0", "201");
		assertRun("Error Number:2", "smGetLicenseFeature", pd, "1.0", "301");
		// Passing 0 leaves out explicit features, so 201 must not appear.
		assertRun("Feature 102: Demo Reports", "smGetLicenseFeatureSet", pd, "0");
		assertFalse(output, output.contains("201"));
		assertRun("Feature 201", "smGetLicenseFeatureSet", pd, "1");
	}

	@Test
	public void locales() throws Exception
	{
		assertRun("Current locale: en_US", "smGetProductDefaultLocale", pd);
		assertRun("Current locale: en_US", "smGetProductLocale", pd);
		assertRun("API Call Successfull", "smSetProductLocale", pd, "fr", "FR");
		// The locale set by the previous, separate run persists through the file it left under
		// home, and the default stays unchanged.
		assertRun("Current locale: fr_FR", "smGetProductLocale", pd);
		assertRun("Current locale: en_US", "smGetProductDefaultLocale", pd);
		assertRun("Error Number:2", "smSetProductLocale", pd, "xx", "FR");
	}

	@Test
	public void passwords() throws Exception
	{
		File source = tmp.newFile();
		// The comment line, the blank line and undefined feature 999 are skipped, so only 101 and
		// 102 are added.
		Files.write(source.toPath(), "# demo\n101 AAAA-1111\n\n999 ZZZZ\n102 BBBB-2222\n".getBytes());
		assertRun("Error Number:4", "smExportPasswords", pd);
		assertRun("API Call Successfull", "smAddPasswordsFromFile", pd, source.getPath());
		// Adding the same file a second time finds nothing new, which gives error 4.
		assertRun("Error Number:4", "smAddPasswordsFromFile", pd, source.getPath());
		assertRun("Feature 102: Demo Reports, password BBBB-2222, not valid", "smReportPasswords");
		assertFalse(output, output.contains("ZZZZ"));
		assertRun("2 password(s) installed", "smCanRun", pd);
		// With includeExpired 0 the installed password is refused because none is valid; with 1 it
		// is listed.
		assertRun("Error Number:3", "smGetLicenseFeatureInfo", pd, "101", "1.0", "0");
		assertRun("Feature 101: Demo Base, password AAAA-1111, not valid", "smGetLicenseFeatureInfo", pd, "101", "1.0", "1");
		// Feature 201 is defined but has no password installed, which gives error 4.
		assertRun("Error Number:4", "smGetLicenseFeatureInfo", pd, "201", "1.0", "1");
		assertRun("API Call Successfull", "smGetLicenseFeatureInfoSet", pd);
		// The default includeExpired lists nothing.
		assertFalse(output, output.contains("AAAA"));
		assertRun("password BBBB-2222", "smGetLicenseFeatureInfoSet", pd, "1");
		assertRun("Passwords exported to", "smExportPasswords", pd);

		// The export's path is taken before home is replaced.
		File exported = new File(home, "data/DEMO1.exp");
		home = copyHome();
		pd = home + "/demo/demopdf1.txt";
		// A fresh home has no export to read, which gives error 1.
		assertRun("Error Number:1", "smImportPasswords", pd);
		new File(home, "data").mkdir();
		Files.copy(exported.toPath(), new File(home, "data/DEMO1.exp").toPath());
		assertRun("API Call Successfull", "smImportPasswords", pd);
		assertRun("password AAAA-1111", "smReportPasswords", pd);
	}

	@Test
	public void generateRefusedAndUnreadablePD() throws Exception
	{
		assertRun("no vendor key", "smGeneratePasswords");
		assertRun("Error Number:1", "smGetProductDefaultLocale", home + "/demo/none.txt");
	}
}
