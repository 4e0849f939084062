/*
 * Defines the profiler's message patterns as constants. Each one is a TextLiteral created against
 * a single shared collection instance named "Profiler". Each constant pairs a lowercase key with a
 * default pattern whose numbered placeholders ({0}, {1}, ...) are filled by argument position when
 * the message is produced. The static fields must initialize in textual order: the collection
 * first, then every literal that is created against it.
 */
package MITI.literals;

import MITI.util.text.TextLiteralCollection;

public class ProfilerLiterals extends TextLiteralCollection {

	/**
	 * Private, so the only instance is the one held in COLLECTION. The string passed up is the
	 * collection name that every literal below is created against.
	 */
	private ProfilerLiterals() {
		super("Profiler");
	}

	/**
	 * This must stay declared above the literal fields. Static initializers run top to bottom, and
	 * COLLECTION.new on a still-null COLLECTION would throw NullPointerException while the class
	 * loads. The COLLECTION.new TextLiteral(...) form makes each literal an inner instance tied to
	 * this one collection.
	 */
	static private TextLiteralCollection COLLECTION = new ProfilerLiterals();

	/**
	 * Each key repeats the field name in lower case; keep that pairing when adding a literal. Keep
	 * the placeholder indexes in step with the argument order that callers pass.
	 */
	public static final TextLiteral ERR_INVALID_PATH_ON_ATTRIBUTE = COLLECTION.new TextLiteral("err_invalid_path_on_attribute", "Cannot parse the mpath for attribute '{0}' on entity '{1}'");
	public static final TextLiteral ERR_INVALID_LINK = COLLECTION.new TextLiteral("err_invalid_link", "Cannot parse the link '{0}' on entity '{1}'");
	public static final TextLiteral ERR_INVALID_ATTRIBUTE_ON_ENTITY = COLLECTION.new TextLiteral("err_invalid_attribute_on_entity", "Invalid attribute '{0}' on entity '{1}'");
	public static final TextLiteral ERR_IN_PROFILE = COLLECTION.new TextLiteral("err_in_profile", "Error in profile '{0}': {1}");
	public static final TextLiteral ERR_DUPLICATE_ATTR = COLLECTION.new TextLiteral("err_duplicate_attr", "Duplicate attribute '{0}' on entity '{1}'");
	public static final TextLiteral MSG_ITERATORS_ORDER = COLLECTION.new TextLiteral("msg_iterators_order", "Iterators are processed in this order: {0}.");
	public static final TextLiteral ERR_DUPLICATE_LINK = COLLECTION.new TextLiteral("err_duplicate_link", "Duplicate link '{0}' on entity '{1}'");
	public static final TextLiteral ERR_SAX_PARSER = COLLECTION.new TextLiteral("err_sax_parser", "XML parsing error at [{0}:{1}]: {2}");
	/**
	 * Callers pass the same first three arguments as for ERR_SAX_PARSER and append the file name
	 * as a fourth, {3}, even though it appears earlier in the text.
	 */
	public static final TextLiteral ERR_SAX_PARSER_FILE = COLLECTION.new TextLiteral("err_sax_parser_file", "XML file '{3}' parsing error at [{0}:{1}]: {2}");
	public static final TextLiteral WARN_IN_PROFILE = COLLECTION.new TextLiteral("warn_in_profile", "Warning in profile '{0}': {1}");
	public static final TextLiteral ERR_MISSING_ATTR = COLLECTION.new TextLiteral("err_missing_attr", "Entity '{1}' does not have any attribute defintion");
	public static final TextLiteral ERR_INVALID_ATTRIBUTE_ON_ENTITY_DUPLICATE = COLLECTION.new TextLiteral("err_invalid_attribute_on_entity_duplicate", "An Entity with the same name already exists. Invalid attribute '{0}' on entity '{1}'.");
	public static final TextLiteral MSG_LOADING_ROOT_MODEL = COLLECTION.new TextLiteral("msg_loading_root_model", "Loaded root model in memory: {0}.");
	public static final TextLiteral MSG_START_ITERATING_MODEL = COLLECTION.new TextLiteral("msg_start_iterating_model", "Start iterating model: {0}.");
	public static final TextLiteral MSG_DONE_ITERATING_MODEL = COLLECTION.new TextLiteral("msg_done_iterating_model", "Done iterating model: {0}.");
	public static final TextLiteral ERR_STORE_CONTENT_NOT_IN_PROFILE = COLLECTION.new TextLiteral("err_store_content_not_in_profile", "Store content: [{0}] is not part of the profile.");
	public static final TextLiteral ERR_MODEL_NOT_IN_PROFILE = COLLECTION.new TextLiteral("err_model_not_in_profile", "Model: [{0}] is not part of the profile.");
	public static final TextLiteral ERR_STITCHING_ERROR = COLLECTION.new TextLiteral("err_stitching_error", "A Stitching error occured while processing model [{0}]: {1}.");
	public static final TextLiteral ERR_MULTIPLE_LINKS_POSSIBLE = COLLECTION.new TextLiteral("err_multiple_links_possible", "The link path is not specified and there are multiple paths possible from entity {0} to entities {1} using: [{2}].");
	public static final TextLiteral USING_UNIQUE_LINK = COLLECTION.new TextLiteral("using_unique_link", "The link path is not specified from entity {0} to entities {1}. Using the unique link found: [{2}].");
	public static final TextLiteral ERR_INVALID_GROUP = COLLECTION.new TextLiteral("err_invalid_group", "A group with the name [{0}] exists for entity '[{1}]'");
	/**
	 * The pattern is the bare first argument, so the caller supplies the whole text.
	 */
	public static final TextLiteral MSG_ENV_INFO = COLLECTION.new TextLiteral("msg_env_info", "{0}");
	/**
	 * {0} appears twice, so one argument names both the first entity and the skipped one. With
	 * arguments A and B the text reads "Entities [A] and [B] have the same condition. Skipping A."
	 */
	public static final TextLiteral WARN_DUPLICATE_ENTITY_WITH_SAME_CONDITION = COLLECTION.new TextLiteral("warn_duplicate_entity_with_same_condition", "Entities [{0}] and [{1}] have the same condition. Skipping {0}.");
	public static final TextLiteral LOADING_PROFILE = COLLECTION.new TextLiteral("loading_profile", "Loading profile [{0}].");
	public static final TextLiteral USING_PROFILE = COLLECTION.new TextLiteral("using_profile", "Using profile [{0}] for model [{1}].");
	/**
	 * Placeholders are used out of order. With arguments ("name", "Table") the text reads "Entity
	 * [Table] does not have a [name] property defined."
	 */
	public static final TextLiteral ENTITY_NO_NAME_ATTRIBUTE = COLLECTION.new TextLiteral("entity_no_name_attribute","Entity [{1}] does not have a [{0}] property defined.");
	public static final TextLiteral ROOT_ENTITY_DOES_NOT_EXIST = COLLECTION.new TextLiteral("root_entity_does_not_exist", "Root entity [{0}] does not exist in the profile.");
	/**
	 * The profile name is the third argument, {2}, though it appears mid-sentence. The object is
	 * {0} and the list of matching entities is {1}.
	 */
	public static final TextLiteral MORE_THAN_ONE_ENTITY_MATCHES = COLLECTION.new TextLiteral("more_than_one_entity_matches", "More than one entities match in the profile '{2}' for object [{0}]: {1}.");
	public static final TextLiteral INPUT_FILE_NOT_FOUND = COLLECTION.new TextLiteral("input_file_not_found", "The input file '{0}' does not exist.");
	public static final TextLiteral PROFILE_DIRECTORY_NOT_FOUND = COLLECTION.new TextLiteral("profile_directory_not_found", "The profile file '{0}' does not exist.");
	public static final TextLiteral PROFILE_NOT_FOUND = COLLECTION.new TextLiteral("profile_not_found", "Could not find profile '{0}'.");
}
