package MITI.messages.MIRProfiler;

import MITI.literals.ProfilerLiterals;
import MITI.util.text.MessageLiteral;
import MITI.util.text.MessageLiteral.MessageLevel;

public class PRFLR {

	/**
	 * This is the same string as the collection name ProfilerLiterals passes to its superclass;
	 * prefix() is its only reader here.
	 */
	private static final String PREFIX = "Profiler";

	public static String prefix() {
		return PREFIX;
	}

	/**
	 * Each code appears once in this class. A new entry needs a number not used here and a letter
	 * that matches its level, so the code stays unique and consistent with the entries below.
	 */
	public static final MessageLiteral ERR_INVALID_PATH_ON_ATTRIBUTE = new MessageLiteral(
			"PRFLR_E0003",
			ProfilerLiterals.ERR_INVALID_PATH_ON_ATTRIBUTE,
			MessageLevel.ERROR
	);

	public static final MessageLiteral ERR_INVALID_LINK = new MessageLiteral(
			"PRFLR_E0004",
			ProfilerLiterals.ERR_INVALID_LINK,
			MessageLevel.ERROR
	);

	public static final MessageLiteral ERR_INVALID_ATTRIBUTE_ON_ENTITY = new MessageLiteral(
			"PRFLR_E0005",
			ProfilerLiterals.ERR_INVALID_ATTRIBUTE_ON_ENTITY,
			MessageLevel.ERROR
	);

	public static final MessageLiteral ERR_IN_PROFILE = new MessageLiteral(
			"PRFLR_E0006",
			ProfilerLiterals.ERR_IN_PROFILE,
			MessageLevel.ERROR
	);
	public static final MessageLiteral ERR_DUPLICATE_ATTR = new MessageLiteral(
			"PRFLR_E0009",
			ProfilerLiterals.ERR_DUPLICATE_ATTR,
			MessageLevel.ERROR
	);

	/**
	 * Registered at DEBUG, so the code uses D under the same letter-to-level rule as the E
	 * entries.
	 */
	public static final MessageLiteral MSG_ITERATORS_ORDER = new MessageLiteral(
			"PRFLR_D0010",
			ProfilerLiterals.MSG_ITERATORS_ORDER,
			MessageLevel.DEBUG
	);

	public static final MessageLiteral ERR_DUPLICATE_LINK = new MessageLiteral(
			"PRFLR_E0011",
			ProfilerLiterals.ERR_DUPLICATE_LINK,
			MessageLevel.ERROR
	);

	public static final MessageLiteral ERR_SAX_PARSER = new MessageLiteral(
			"PRFLR_E0012",
			ProfilerLiterals.ERR_SAX_PARSER,
			MessageLevel.ERROR
	);

	/**
	 * The text takes four arguments with the file name last as {3}; ERR_SAX_PARSER above takes
	 * only the first three.
	 */
	public static final MessageLiteral ERR_SAX_PARSER_FILE = new MessageLiteral(
			"PRFLR_E0013",
			ProfilerLiterals.ERR_SAX_PARSER_FILE,
			MessageLevel.ERROR
	);

	public static final MessageLiteral WARN_IN_PROFILE = new MessageLiteral(
			"PRFLR_W0014",
			ProfilerLiterals.WARN_IN_PROFILE,
			MessageLevel.WARNING
	);

	public static final MessageLiteral ERR_MISSING_ATTR = new MessageLiteral(
			"PRFLR_E0015",
			ProfilerLiterals.ERR_MISSING_ATTR,
			MessageLevel.ERROR
	);

	public static final MessageLiteral ERR_INVALID_ATTRIBUTE_ON_ENTITY_DUPLICATE = new MessageLiteral(
			"PRFLR_E0016",
			ProfilerLiterals.ERR_INVALID_ATTRIBUTE_ON_ENTITY_DUPLICATE,
			MessageLevel.ERROR
	);

	public static final MessageLiteral MSG_LOADING_ROOT_MODEL = new MessageLiteral(
			"PRFLR_I0017",
			ProfilerLiterals.MSG_LOADING_ROOT_MODEL,
			MessageLevel.INFO
	);
	public static final MessageLiteral MSG_START_ITERATING_MODEL = new MessageLiteral(
			"PRFLR_D0018",
			ProfilerLiterals.MSG_START_ITERATING_MODEL,
			MessageLevel.DEBUG
	);
	public static final MessageLiteral MSG_DONE_ITERATING_MODEL = new MessageLiteral(
			"PRFLR_D0019",
			ProfilerLiterals.MSG_DONE_ITERATING_MODEL,
			MessageLevel.DEBUG
	);
	public static final MessageLiteral ERR_STORE_CONTENT_NOT_IN_PROFILE = new MessageLiteral(
			"PRFLR_E0020",
			ProfilerLiterals.ERR_STORE_CONTENT_NOT_IN_PROFILE,
			MessageLevel.ERROR
	);
	public static final MessageLiteral ERR_MODEL_NOT_IN_PROFILE = new MessageLiteral(
			"PRFLR_E0021",
			ProfilerLiterals.ERR_MODEL_NOT_IN_PROFILE,
			MessageLevel.ERROR
	);

	public static final MessageLiteral ERR_STITCHING_ERROR = new MessageLiteral(
			"PRFLR_E0024",
			ProfilerLiterals.ERR_STITCHING_ERROR,
			MessageLevel.ERROR
	);

	public static final MessageLiteral ERR_MULTIPLE_LINKS_POSSIBLE = new MessageLiteral(
			"PRFLR_E0026",
			ProfilerLiterals.ERR_MULTIPLE_LINKS_POSSIBLE,
			MessageLevel.ERROR
	);

	/**
	 * Registered at INFO rather than ERROR. The text reports the single link chosen when no path
	 * was given, and is the counterpart of ERR_MULTIPLE_LINKS_POSSIBLE above.
	 */
	public static final MessageLiteral USING_UNIQUE_LINK = new MessageLiteral(
			"PRFLR_I0027",
			ProfilerLiterals.USING_UNIQUE_LINK,
			MessageLevel.INFO
	);

	public static final MessageLiteral ERR_INVALID_GROUP = new MessageLiteral(
			"PRFLR_E0028",
			ProfilerLiterals.ERR_INVALID_GROUP,
			MessageLevel.ERROR
	);

	public static final MessageLiteral MSG_ENV_INFO = new MessageLiteral(
			"PRFLR_I0029",
			ProfilerLiterals.MSG_ENV_INFO,
			MessageLevel.INFO
	);

	public static final MessageLiteral WARN_DUPLICATE_ENTITY_WITH_SAME_CONDITION = new MessageLiteral(
			"PRFLR_W0030",
			ProfilerLiterals.WARN_DUPLICATE_ENTITY_WITH_SAME_CONDITION,
			MessageLevel.WARNING
	);

	public static final MessageLiteral LOADING_PROFILE = new MessageLiteral(
			"PRFLR_D0031",
			ProfilerLiterals.LOADING_PROFILE,
			MessageLevel.DEBUG
	);

	public static final MessageLiteral USING_PROFILE = new MessageLiteral(
			"PRFLR_I0032",
			ProfilerLiterals.USING_PROFILE,
			MessageLevel.INFO
	);

	public static final MessageLiteral ENTITY_NO_NAME_ATTRIBUTE = new MessageLiteral(
			"PRFLR_I0034",
			ProfilerLiterals.ENTITY_NO_NAME_ATTRIBUTE,
			MessageLevel.INFO
	);

	public static final MessageLiteral ROOT_ENTITY_DOES_NOT_EXIST = new MessageLiteral(
			"PRFLR_I0035",
			ProfilerLiterals.ROOT_ENTITY_DOES_NOT_EXIST,
			MessageLevel.INFO
	);

	public static final MessageLiteral MORE_THAN_ONE_ENTITY_MATCHES = new MessageLiteral(
			"PRFLR_I0036",
			ProfilerLiterals.MORE_THAN_ONE_ENTITY_MATCHES,
			MessageLevel.INFO
	);

	/**
	 * The last three entries cover file and profile lookups, all at ERROR with consecutive codes
	 * 0037 to 0039.
	 */
	public static final MessageLiteral INPUT_FILE_NOT_FOUND = new MessageLiteral(
			"PRFLR_E0037",
			ProfilerLiterals.INPUT_FILE_NOT_FOUND,
			MessageLevel.ERROR
	);

	public static final MessageLiteral PROFILE_DIRECTORY_NOT_FOUND = new MessageLiteral(
			"PRFLR_E0038",
			ProfilerLiterals.PROFILE_DIRECTORY_NOT_FOUND,
			MessageLevel.ERROR
	);

	public static final MessageLiteral PROFILE_NOT_FOUND = new MessageLiteral(
			"PRFLR_E0039",
			ProfilerLiterals.PROFILE_NOT_FOUND,
			MessageLevel.ERROR
	);


}
