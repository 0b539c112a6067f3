/*
 * Command-line driver that maps its first argument to one security-module licensing call, checks
 * and parses the remaining arguments for that call, invokes it, and prints either its outputs or
 * the error details. Loading the class runs init first. init fills the name-to-id and
 * name-to-usage tables, resolves the install path and obtains the shared SecurityModule, and main
 * relies on all of these statics. In main, args[0] picks an id, a switch case reads args[1..] into
 * shared locals and strPDFPath, and the single result code decides between the success line and
 * the Err report. A missing argument is signalled by throwing an Exception whose message is the
 * INSUFFICIENT_ARGUMENTS literal; the outer catch turns it into the per-API usage line and exit
 * code 2.
 */
import com.hp.ov.lic.sm.Err;
import com.hp.ov.lic.sm.FeatureInfo;
import com.hp.ov.lic.sm.FeatureInfoVector;
import com.hp.ov.lic.sm.IntValue;
import com.hp.ov.lic.sm.LicenseInfo;
import com.hp.ov.lic.sm.LicenseInfoVector;
import com.hp.ov.lic.sm.SecurityModule;

import java.util.Hashtable;

// Demo showing Java implementation of Autopass SDK interface
// SM - Security Module

public class OvLicJDemo {
	// Return values for the application
	static int SUCCESS = 0;
        /**
         * Exit codes: FAILURE (1) is used for help output, an unknown API name and unexpected
         * exceptions, and FAILURE_INSUFFICIENT_ARGS (2) when a chosen API lacks required
         * arguments.
         */
        static int FAILURE = 1;
        static int FAILURE_INSUFFICIENT_ARGS = 2;

	// ApiId tags
	final static int SM_FULL_INSTALL   	 	= 1;
	/**
	 * Like SM_FULL_INSTALL above, each id appears both as a value in apiNames and as a case label
	 * in main's switch, so ids must stay distinct; a duplicate would be rejected as a duplicate
	 * case label.
	 */
	final static int SM_CAN_RUN	   	 	= 2;
	final static int SM_MINIMAL_INSTALL    	 	= 3;
	final static int SM_INSTANT_STATUS	 	= 4;
	final static int SM_LICENSE_FEATURE    	 	= 5;
	final static int SM_LICENSE_FEATURE_SET        	= 6;
	final static int SM_GET_PRODUCT_LOCALE		= 7;
	final static int SM_SET_PRODUCT_LOCALE		= 8;
	final static int SM_GET_DEFAULT_LOCALE		= 9;
	final static int SM_LICENSE_F_INFO		= 10;
	final static int SM_LICENSE_F_INFO_SET		= 11;
	final static int SM_IMPORT_PASSWRDS		= 12;
	final static int SM_EXPORT_PASSWRDS		= 13;
	final static int SM_REPORT_PASSWRDS		= 14;
	final static int SM_ADD_PASSWRDS		= 15;
	final static int SM_GENERATE_PASSWRDS		= 16;

	/**
	 * Keys are the exact, case-sensitive names accepted as args[0]; the table is a raw Hashtable,
	 * so main must cast each value back to Integer.
	 */
	private static Hashtable apiNames = null;
	/**
	 * Keyed by the same names as apiNames; the value is appended to "Usage: java OvLicJDemo
	 * <name>" when a case reports missing arguments.
	 */
	private static Hashtable apiUsageMessages = null;
	/**
	 * Stays null if SecurityModule.initialize fails, so every case that calls an instance method
	 * then throws NullPointerException, which main reports through its generic catch; the
	 * minimal-install and generate cases call static methods and do not touch it.
	 */
	private static SecurityModule sm = null;
	/**
	 * osname and strInstallPath are set once during class initialization and later read by main;
	 * strPDFPath is filled by main from the arguments or from a demo default.
	 */
	private static String strInstallPath, strPDFPath, osname;

	// Used just for initialization of the statics
	static { init(); }

	/**
	 * Each step runs only while its target is still null, so a repeated call leaves the tables and
	 * an initialized module untouched; err receives initialize's failure details, which are
	 * printed through toString.
	 */
	static void init()
	{
		Err err = new Err();
		// Initialize the list of API names vs Id tags
		if (apiNames == null) {
			apiNames = new Hashtable();
			apiNames.put("ovlic_auto_install", new Integer(SM_FULL_INSTALL));
			apiNames.put("smCanRun", new Integer(SM_CAN_RUN));
			apiNames.put("smMinimalAutoInstall", new Integer(SM_MINIMAL_INSTALL));
			apiNames.put("smGetInstantOnStatus", new Integer(SM_INSTANT_STATUS));
			apiNames.put("smGetLicenseFeature", new Integer(SM_LICENSE_FEATURE));
			apiNames.put("smGetLicenseFeatureSet", new Integer(SM_LICENSE_FEATURE_SET));
			apiNames.put("smGetProductLocale",new Integer(SM_GET_PRODUCT_LOCALE));
			apiNames.put("smSetProductLocale",new Integer(SM_SET_PRODUCT_LOCALE));
			apiNames.put("smGetProductDefaultLocale",new Integer(SM_GET_DEFAULT_LOCALE));
			apiNames.put("smGetLicenseFeatureInfo",new Integer(SM_LICENSE_F_INFO));
			apiNames.put("smGetLicenseFeatureInfoSet",new Integer(SM_LICENSE_F_INFO_SET));
			apiNames.put("smImportPasswords",new Integer(SM_IMPORT_PASSWRDS));
			apiNames.put("smExportPasswords",new Integer(SM_EXPORT_PASSWRDS));
			apiNames.put("smReportPasswords",new Integer(SM_REPORT_PASSWRDS));
			apiNames.put("smAddPasswordsFromFile",new Integer(SM_ADD_PASSWRDS));
			apiNames.put("smGeneratePasswords",new Integer(SM_GENERATE_PASSWRDS));
		}
		// Initialize the list of API usage messages
		if (apiUsageMessages == null) {
			apiUsageMessages = new Hashtable();
			apiUsageMessages.put("ovlic_auto_install", "Contact Autopass support Team for more details");
			apiUsageMessages.put("smCanRun", "<PD File> [Version]");
			apiUsageMessages.put("smMinimalAutoInstall", "<PD File Id> <File-for-storing-passwords>");
			apiUsageMessages.put("smGetInstantOnStatus", "<PD File>");
			apiUsageMessages.put("smGetLicenseFeature", "<PD file> <Product Version>  <Feature ID> ");
			apiUsageMessages.put("smGetLicenseFeatureSet", "<PD File> <Include Explicit Feature> ");
			apiUsageMessages.put("smGetProductLocale", "<PD File>");
			apiUsageMessages.put("smSetProductLocale", "<PD File> <Language Code> <Country Code>  ");
			apiUsageMessages.put("smGetProductDefaultLocale", "<PD File>");
			apiUsageMessages.put("smGetLicenseFeatureInfo", "<PD File>  <Feature ID>  <Feature Version>  "
						+"[Include Expired Passwords] ");
			apiUsageMessages.put("smGetLicenseFeatureInfoSet", "<PD File> [Include Expired Passwords] ");
			apiUsageMessages.put("smImportPasswords", "<PD File>");
			apiUsageMessages.put("smExportPasswords", "<PD File>");
			apiUsageMessages.put("smReportPasswords", "[PD File]");
			apiUsageMessages.put("smAddPasswordsFromFile", "<PD File> <Source License File>");
			apiUsageMessages.put("smGeneratePasswords", "");
		}
		// Initialize the security module
		if (sm == null) {

			osname = System.getProperty("os.name");
			// AUTOPASS_HOME is read as a Java system property (for example -DAUTOPASS_HOME=...),
			// through System.getProperty rather than System.getenv.
			strInstallPath = System.getProperty("AUTOPASS_HOME");
			if(strInstallPath == null) {
				// Without the property, Windows exits at once with code 1, while HP-UX, SunOS and
				// Linux fall back to /opt/OV/HPOvLIC; on any other OS the path stays null and is
				// passed to initialize as it is.
				if(osname.startsWith("Windows", 0)) {
					System.out.println("Error Message: Set the AUTOPASS_HOME Environment variable");
					System.exit(FAILURE);
				}
				/*For Unix/Linux Platform*/
				if(osname.startsWith("HP-UX", 0)) {
					strInstallPath = "/opt/OV/HPOvLIC";
				}
				if(osname.startsWith("SunOS", 0)) {
					strInstallPath = "/opt/OV/HPOvLIC";
				}
				if(osname.startsWith("Linux", 0)) {
					strInstallPath = "/opt/OV/HPOvLIC";
				}
			}
			if (!SecurityModule.initialize(strInstallPath, err)) {
				System.err.println("Failed to init SM");
				System.err.println(err.toString());
			}
			else
				sm = SecurityModule.getSM();
		}
	}

	/**
	 * Runs exactly one API per invocation and ends every path with System.exit.
	 */
	public static void main(String args[])
        {
		int result = 0;
		String apiName = null;
		int numArg = 0;
		int apiId = -1;
		String strArg = new String();
		Err err = new Err();
		// The help text does not list ovlic_auto_install, smMinimalAutoInstall or
		// smGeneratePasswords, but all three are still accepted because dispatch goes through
		// apiNames.
		if ( (args.length < 1) || (args[0].equals("-h")) || (args[0].equals("-?")) ) {
			System.out.println("Usage:  java OvLicJDemo <API Name> <Parameters>\n");
			System.out.println("\t-h \tDisplays Usage for Demo application.");
			System.out.println("\t-? \tDisplays Usage for Demo application.");
			System.out.println("\t-gui\t[OEM]\tShow Password Retrieval for Demo Application.");
			System.out.println("\tsmGetInstantOnStatus <PD File>");
			System.out.println("\tsmCanRun <PD File> [Version]");
			System.out.println("\tsmGetLicenseFeature <PD File> <Product Version>  <Feature ID> ");
			System.out.println("\tsmGetLicenseFeatureSet <PD File> <Include Explicit Feature> ");
			System.out.println("\tsmGetProductLocale <PD File>");
			System.out.println("\tsmSetProductLocale <PD File> <Language Code> <Country Code>  ");
			System.out.println("\tsmGetProductDefaultLocale <PD File>");
			System.out.println("\tsmGetLicenseFeatureInfo <PD File> <Feature ID>  <Feature Version>  "
						+"[Include Expired Passwords] ");
			System.out.println("\tsmGetLicenseFeatureInfoSet <PD File> [Include Expired Passwords] ");
			System.out.println("\tsmImportPasswords <PD File>");
			System.out.println("\tsmExportPasswords <PD File>");
			System.out.println("\tsmReportPasswords [PD File]");
			System.out.println("\tsmAddPasswordsFromFile <PD File> <Source License File>");
			System.exit(FAILURE);
		}

		apiName = args[0];
		// A name missing from the table leaves apiId at -1, which reaches the default case.
		if (apiNames.get(apiName) != null) {
			apiId = ((Integer)apiNames.get(apiName)).intValue();
		}

		// -gui is not in apiNames, so it is mapped to full install here with the demo file under
		// the install path, e.g. /opt/OV/HPOvLIC/demo/demopdf1.txt on Linux; smReportPasswords
		// gets the same default, which its case overwrites when args[1] is present.
		if(args[0].equals("-gui") || args[0].equals("smReportPasswords" ))
		{
			if (args[0].equals("-gui")) {
				apiId =  SM_FULL_INSTALL;
			}
			if(osname.startsWith("Windows",0)) {
				strPDFPath =strInstallPath+"\\demo\\demopdf1.txt";
			}
			else {
				strPDFPath =strInstallPath+"/demo/demopdf1.txt";
			}
		}

		try {
			switch (apiId) {
				case SM_FULL_INSTALL:
					int option = 0;
					if (!args[0].equals("-gui")) {
						if ( args.length >= 2) {
							strPDFPath = args[1].trim();
							try {
								// With "ovlic_auto_install pd.txt" there is no args[2], so the
								// index exception is caught and option stays 0; a non-numeric
								// args[2] instead raises NumberFormatException, which is handled
								// by the outer catch.
								option = Integer.parseInt(args[2]);
							} catch ( ArrayIndexOutOfBoundsException aioobe ){
								// Hope that the user is NOT intending any options....
								option = 0;
							}
						}
						else if (args.length < 2) {
							throw new Exception("INSUFFICIENT_ARGUMENTS");
						}
					}
					// Exactly two arguments with "OEM" second switch to demopdf2. This covers
					// "-gui OEM" and also "ovlic_auto_install OEM", where the path "OEM" set just
					// above is replaced.
					if(args.length==2 && args[1].equals("OEM" ))
					{
						if(osname.startsWith("Windows",0)) {
							strPDFPath = strInstallPath + "\\demo\\demopdf2.txt";
						}
						else {
							strPDFPath = strInstallPath + "/demo/demopdf2.txt";
						}
					}
					result = sm.smFullAutoInstall(strPDFPath,option, err);
					break;
				case SM_CAN_RUN:
					if (args.length >= 3) {
						strPDFPath = args[1].trim();
						strArg = args[2].trim();
					}
					else if (args.length == 2) {
						strPDFPath = args[1].trim();
						// Without a version, a one-character string holding the NUL character is
						// passed as the version argument.
						strArg = "\0";
					}
					else if ( args.length < 2) {
						throw new Exception("INSUFFICIENT_ARGUMENTS");
					}
					result = sm.smCanRun(strPDFPath, strArg, err);
					break;
				case SM_MINIMAL_INSTALL:
					if (args.length >= 3) {
					    // args[1] must be a numeric PD file id, not a path; the static call
					    // receives the install path instead of using sm.
					    numArg = Integer.parseInt(args[1]);
					    strArg = args[2].trim();
				    }
				    else if ( args.length < 3) {
					    throw new Exception("INSUFFICIENT_ARGUMENTS");
				    }
				    result = SecurityModule.smMinimalAutoInstall(numArg, strArg, strInstallPath, err);
				    break;
				case SM_INSTANT_STATUS:
					IntValue instantOnRunning = new IntValue();
					IntValue daysLeftToExpire = new IntValue();
					StringBuffer expirationTime = new StringBuffer();
					if (args.length >= 2) {
						strPDFPath = args[1].trim();
					}
					else if (args.length < 2) {
						throw new Exception("INSUFFICIENT_ARGUMENTS");
					}				
					// The three holders are output parameters filled by the call. They are printed
					// only when result is 0, and the expiration date only when instantOnRunning
					// equals 1.
					result = sm.smGetInstantOnStatus(strPDFPath, instantOnRunning,
												daysLeftToExpire, expirationTime, err);
					if ( result == 0 ) {
						if ( instantOnRunning.getIntValue() == 1 )
						{
							System.out.println("\tRunning with Instant On Option :YES");
							System.out.println("\tIO Expiration date: " + expirationTime.toString());
						}
						else
						{
							System.out.println("\tRunning with Instant On Option :NO");
						}
						System.out.println("\tDays left for expiration:" + daysLeftToExpire.getIntValue());
					}
					break;
				case SM_LICENSE_FEATURE:
					strArg = new String();
					FeatureInfo featInfo = new FeatureInfo();
					// Argument order here is product version string in args[2], then numeric
					// feature id in args[3], e.g. "smGetLicenseFeature pd.txt 1.0 100".
					if (args.length >= 4) {
						strPDFPath = args[1].trim();
						strArg = args[2].trim();
						numArg = Integer.parseInt(args[3]);
					}
					else if ( args.length < 4) {
						throw new Exception("INSUFFICIENT_ARGUMENTS");
					}					
					result = sm.smGetLicenseFeature(strPDFPath, strArg, numArg, featInfo, err);
					if (result == 0) {
						System.out.println("\t" + featInfo.toString() );
					}
					break;
				case SM_LICENSE_FEATURE_SET:
					option = 0;
					IntValue featureCount = new IntValue();
					FeatureInfoVector featureSets = new FeatureInfoVector();
					if (args.length >= 3) {
						strPDFPath = args[1].trim();
						// The explicit-feature flag must be an integer; a word such as "true"
						// raises NumberFormatException.
						option = Integer.parseInt(args[2]);
					}
					else if ( args.length < 3) {
						throw new Exception("INSUFFICIENT_ARGUMENTS");
					}									
					result = sm.smGetLicenseFeatureSet(strPDFPath, option,
												featureSets, featureCount, err);
					if ( result == 0 ) {
						// The loop bound is the count reported by the call, not a size read from
						// the vector.
						for(int i = 0; i < featureCount.getIntValue(); i++ ) {
							System.out.println("\t" +
								featureSets.getElementAt(i).toString() );
						}
					}
					break;
				case SM_GET_PRODUCT_LOCALE:
					StringBuffer locale = new StringBuffer();
					StringBuffer lang = new StringBuffer();
					StringBuffer country = new StringBuffer();
					if (args.length >= 2) {
						strPDFPath = args[1].trim();
					}
					else if ( args.length < 2) {
						throw new Exception("INSUFFICIENT_ARGUMENTS");
					}
					result = sm.smGetProductLocale(strPDFPath, lang, country, locale, err);
					if ( result == 0 )
					{
						System.out.println("\tCurrent locale: " + locale.toString());
						System.out.println("\tCurrent language code: " + lang.toString());
						System.out.println("\tCurrent country code: " + country.toString());
					}
					break;
				case SM_SET_PRODUCT_LOCALE:
					strArg = new String();
					String countryStr = new String();
					if (args.length >= 4) {
						strPDFPath = args[1].trim();
						strArg = args[2].trim();
						countryStr = args[3].trim();
					}
					else if ( args.length < 4) {
						throw new Exception("INSUFFICIENT_ARGUMENTS");
					}					
					result = sm.smSetProductLocale(strPDFPath, strArg, countryStr, err);
					break;
				case SM_GET_DEFAULT_LOCALE:
					locale = new StringBuffer();
					lang = new StringBuffer();
					country = new StringBuffer();
					if (args.length >= 2) {
						strPDFPath = args[1].trim();
					}
					else if ( args.length < 2) {
						throw new Exception("INSUFFICIENT_ARGUMENTS");
					}
					result = sm.smGetProductDefaultLocale(strPDFPath, lang, country,
											locale, err);
					if ( result == 0 )
					{
						System.out.println("\tCurrent locale: " + locale.toString());
						System.out.println("\tCurrent language code: " + lang.toString());
						System.out.println("\tCurrent country code: " + country.toString());
					}
					break;
				case SM_LICENSE_F_INFO:
					LicenseInfo licenseInfo = new LicenseInfo();
					option = 0;
					strArg = new String();
					// Five or more arguments also supply option. With exactly five, the "== 4"
					// test fails and the "< 4" test fails too, so the values read here stand; with
					// four, option keeps 0. Here args[2] is the numeric feature id and args[3] the
					// version string, the reverse of smGetLicenseFeature.
					if ( args.length >= 5  ) {
						strPDFPath = args[1].trim();
						numArg = Integer.parseInt(args[2]);
						strArg = args[3].trim();
						option  = Integer.parseInt(args[4]);
					}
					if ( args.length == 4  )
					{
						strPDFPath = args[1].trim();
						numArg = Integer.parseInt(args[2]);
						strArg = args[3].trim();
					}
					else if ( args.length < 4) {
						throw new Exception("INSUFFICIENT_ARGUMENTS");
					}	
					result = sm.smGetLicenseFeatureInfo(strPDFPath, numArg, 
											strArg, option, licenseInfo, err);
					if ( result == 0 ) {
						System.out.println("\t" + licenseInfo.toString());
					}
					break;
				case SM_LICENSE_F_INFO_SET:
					option = 0;
					LicenseInfoVector licenseInfoSets = new LicenseInfoVector();
					IntValue totalFeatureCount = new IntValue();
					// The expired-passwords flag is optional: two arguments leave option at 0.
					if ( args.length >= 3  ) {
						strPDFPath = args[1].trim();
						option  = Integer.parseInt(args[2]);								
					}
					if ( args.length == 2  ) {
						strPDFPath = args[1].trim();
						option = 0;
					}
					else if ( args.length < 2) {
						throw new Exception("INSUFFICIENT_ARGUMENTS");
					}	
					result = sm.smGetLicenseFeatureInfoSet(strPDFPath, option,
										licenseInfoSets, totalFeatureCount, err);
					if ( result == 0 )
					{
						for (int i = 0; i < totalFeatureCount.getIntValue(); i ++) {
							System.out.println("\t" + 
								licenseInfoSets.elementAt(i).toString());
						}
					}
					break;
				case SM_IMPORT_PASSWRDS:
					if (args.length >= 2) {
						strPDFPath = args[1].trim();
					}
					else if ( args.length < 2) {
						throw new Exception("INSUFFICIENT_ARGUMENTS");
					}	
					result = sm.smImportPasswords(strPDFPath, err);
					break;
				case SM_EXPORT_PASSWRDS:
					if (args.length >= 2) {
						strPDFPath = args[1].trim();
					}
					else if ( args.length < 2) {
						throw new Exception("INSUFFICIENT_ARGUMENTS");
					}	
					result = sm.smExportPasswords(strPDFPath, err);
					break;
				case SM_REPORT_PASSWRDS:
					// No minimum argument count applies here; without args[1] the demo PD file
					// chosen before the switch is reported.
					if (args.length >= 2) {
						strPDFPath = args[1].trim();
					}
					result = sm.smReportPasswords(strPDFPath, err);
					break;
				case SM_ADD_PASSWRDS:
					strArg = new String();
					if (args.length >= 3) {
						strPDFPath = args[1].trim();
						strArg = args[2].trim();
					}
					else if ( args.length < 3) {
						throw new Exception("INSUFFICIENT_ARGUMENTS");
					}
					result = sm.smAddPasswordsFromFile(strPDFPath, strArg, err);
					break;
				case SM_GENERATE_PASSWRDS:
					// Takes no arguments beyond the API name and runs as a static call on the
					// install path.
					result = SecurityModule.smGeneratePasswords(strInstallPath, err);
					break;
				default:
					// Reached for unknown names, including the apiId of -1 left by a failed
					// lookup.
					System.out.println("\tApi Not found. Refer the Usage");
					System.exit(FAILURE);
			}
			// result is the single code returned by whichever case ran; on a nonzero value the Err
			// passed to that call holds the number, source and message.
			if (result == 0 ) {
				System.out.println("\n\tAPI Call Successfull  ");
			}
			else {
				System.err.println("\n\tError Number:" + err.getErrorNum());
	       		System.err.println("\tError Source:" + err.getErrorSource());
			       	System.err.println("\tError Message:" + err.getErrorMsg());
				System.err.println("\n\tAPI Call Failed");
			}
		} catch ( NumberFormatException nfe ) {
			System.out.println("Invalid Argument: Entered a string instead of Numerical Value");
			System.out.println("Refer the Usage");
		} catch( Exception e ) {
			// This reference comparison matches because every throw site and this test use the
			// same string literal, which Java interns to one object; a message built at run time
			// would fall through to the else branch.
			if (e.getMessage() == "INSUFFICIENT_ARGUMENTS")	{
					System.out.println("Missing Parameters ......");
					System.out.println("Usage: java OvLicJDemo " + apiName + " " +
							apiUsageMessages.get(apiName));
					// apiName is always set here because the argument-count exceptions are thrown
					// only after args[0] has been read.
					System.exit(FAILURE_INSUFFICIENT_ARGS); 
			}
			else {
				System.out.println("Exception occured in the Call");
				System.out.println("Refer the Usage");
				System.exit(FAILURE);
			}
		}
		System.exit(SUCCESS);
	}
}
