// Stand-in for the vendor's security module, which can't be had here (see README.md).
package com.hp.ov.lic.sm;

// A feature as its product definition (PD) file defines it.
public class FeatureInfo {
	private int featureId;
	private String featureName, productVersion;
	private boolean explicit;

	void set(int featureId, String featureName, String productVersion, boolean explicit)
	{
		this.featureId = featureId;
		this.featureName = featureName;
		this.productVersion = productVersion;
		this.explicit = explicit;
	}

	public String toString()
	{
		return "Feature " + featureId + ": " + featureName + ", version " + productVersion
			+ (explicit ? ", explicit" : "");
	}
}
