// Stand-in for the vendor's security module, which can't be had here (see README.md).
package com.hp.ov.lic.sm;

// An int that a call hands back.
public class IntValue {
	private int value = 0;

	public int getIntValue() { return value; }
	public void setIntValue(int value) { this.value = value; }
}
