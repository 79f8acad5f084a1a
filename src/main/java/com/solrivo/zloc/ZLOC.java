/*
 * Reports a fixed version string for this package through a single static method.
 */
package com.solrivo.zloc;

public final class ZLOC
{
	public static String VERSION()
	{
		return "1:1:2.261";
	}
}
