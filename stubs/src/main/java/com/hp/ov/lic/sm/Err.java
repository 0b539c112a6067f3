// Stand-in for the vendor's security module, which can't be had here (see README.md).
package com.hp.ov.lic.sm;

// The error of the last failed call: its number, the call's name and a message.
public class Err {
	private int errorNum = 0;
	private String errorSource = "";
	private String errorMsg = "";

	public int getErrorNum() { return errorNum; }
	public String getErrorSource() { return errorSource; }
	public String getErrorMsg() { return errorMsg; }

	// Fills the error and returns its number.
	int set(int num, String source, String msg)
	{
		errorNum = num;
		errorSource = source;
		errorMsg = msg;
		return num;
	}

	public String toString()
	{
		return "Error " + errorNum + " in " + errorSource + ": " + errorMsg;
	}
}
