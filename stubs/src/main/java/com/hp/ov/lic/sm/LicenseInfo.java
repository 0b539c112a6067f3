// Stand-in for the vendor's security module, which can't be had here (see README.md).
package com.hp.ov.lic.sm;

// An installed password of a feature and its status.
public class LicenseInfo {
	private String featureId, featureName, password, status;

	void set(String featureId, String featureName, String password, String status)
	{
		this.featureId = featureId;
		this.featureName = featureName;
		this.password = password;
		this.status = status;
	}

	public String toString()
	{
		return "Feature " + featureId + ": " + featureName + ", password " + password + ", " + status;
	}
}
