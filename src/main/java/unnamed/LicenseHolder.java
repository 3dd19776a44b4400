/*
 * Holds one shared License reference in a single static instance; the field starts null.
 */
package unnamed;

public final class LicenseHolder 
{
	public static final LicenseHolder INSTANCE = new LicenseHolder();
	
	public License license;
}
