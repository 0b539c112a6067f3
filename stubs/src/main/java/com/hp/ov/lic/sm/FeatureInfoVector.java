// Stand-in for the vendor's security module, which can't be had here (see README.md).
package com.hp.ov.lic.sm;

import java.util.Vector;

public class FeatureInfoVector extends Vector {
	public FeatureInfo getElementAt(int index) { return (FeatureInfo)elementAt(index); }
}
