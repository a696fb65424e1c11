/*
 * Defines one permission name as a constant string inside a nested permission class.
 */
package eu.inmite.android.lib.dialogs;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.norraria.android.justcloud.permission.C2D_MESSAGE";
	}
}
