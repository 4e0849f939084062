/*
 * Holds fixed integer ids for profiles. The system profiles are numbered 0 to 7 in the range the
 * comment caps at 100, and the bridge profiles start at 101.
 */
package MITI.bridges.profiles;

public class ProfileIds
{
	// system profiles: up to 100
	public static final int META_INTEGRATION = 0;
	public static final int META_INTEGRATION__CONFIGURATION = 1;
	public static final int META_INTEGRATION__GLOSSARY = 2;
	public static final int META_INTEGRATION__DATA_MAPPING = 3;
	public static final int META_INTEGRATION__SEMANTIC_MAPPING = 4;
	public static final int META_INTEGRATION__PHYSICAL_DATA_MODEL = 5;
	public static final int META_INTEGRATION__LOGICAL_DATA_MODEL = 6;
	public static final int META_INTEGRATION__DATASET_MODEL = 7;

	// bridge profiles: over 100
	public static final int SAP_BUSINESSOBJECTS_DATA_INTEGRATOR = 101;
	public static final int SAP_BUSINESSOBJECTS_METADATA_MANAGER = 102;
	public static final int SAS_ENTERPRISE_BI_SERVER = 103;
}
