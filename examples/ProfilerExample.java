/*
 * Builds a small model in memory and prints how the "Sample Database" profile shows it. Model 0
 * holds one Folder. Model 1 holds a database Model with a Package, a PropertyType, two Classes and
 * two Attributes. add turns a class name into an element type through MIRElementType and can set
 * one attribute value given as an mpath. link resolves a link name on the class of its source
 * object. After binding each model id to a profile, a MIRProfiler is asked for the children,
 * properties, object path and parent of some of these objects, and each result is printed.
 */
import MITI.sdk.MIRElementType;
import MITI.sdk.mpath.Parser;
import MITI.sdk.profiles.ProfiledAttribute;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.impl.MIRProfiler;
import MITI.sdk.profiles.impl.memory.MemoryDataProvider;
import MITI.server.services.common.mir.AttributeIdentifier;
import MITI.server.services.common.mir.AttributeValue;
import MITI.server.services.common.mir.ObjectDefinition;

/**
 * Profiles a small model held in memory with the shipped profiles: a folder holding a model of the
 * "Sample Database" profile. Run from the repo root after the build.
 */
public class ProfilerExample
{
	public static void main(String[] args) throws Exception
	{
		MIRProfiler.loadProfiles();
		MemoryDataProvider model = new MemoryDataProvider();
		// Model ids are bound to profile names: the folder in model 0 is profiled with "Meta
		// Integration", and every object of model 1 with "Sample Database".
		model.setAutoProfile(0, "Meta Integration");
		model.setAutoProfile(1, "Sample Database");

		ObjectDefinition folder = add(model, 0, 1, "Folder", "Warehouse");
		ObjectDefinition database = add(model, 1, 1, "Model", "Sales");
		ObjectDefinition schema = add(model, 1, 2, "Package", "dbo");
		ObjectDefinition owner = add(model, 1, 3, "PropertyType", "Owner");
		// The two trailing arguments are an attribute mpath and its value; "@NativeType" resolves
		// because Class declares that attribute.
		ObjectDefinition table = add(model, 1, 4, "Class", "CUSTOMER", "@NativeType", "TABLE");
		// Attribute has no Position attribute of its own; it inherits it from its parent class
		// Feature, which is why "@Position" resolves here.
		ObjectDefinition id = add(model, 1, 5, "Attribute", "ID", "@Position", "2");
		ObjectDefinition name = add(model, 1, 6, "Attribute", "NAME", "@Position", "1");
		ObjectDefinition view = add(model, 1, 7, "Class", "CUSTOMER_V", "@NativeType", "VIEW");
		table.setAttributes(new AttributeValue[] { table.getAttributes()[0],
				new AttributeValue(new AttributeIdentifier(owner), "Sales team") });

		// Each name is looked up on the class of the source: Folder has Model, Model has Package
		// and PropertyType, Package has Classifier, and Class inherits Feature from Classifier.
		link(model, folder, "Model", database);
		link(model, database, "Package", schema);
		link(model, database, "PropertyType", owner);
		link(model, schema, "Classifier", table);
		link(model, schema, "Classifier", view);
		link(model, table, "Feature", id);
		link(model, table, "Feature", name);

		MIRProfiler profiler = new MIRProfiler(model);
		String profile = "Sample Database";

		System.out.println("list(dbo):");
		for (ProfiledObject child : profiler.list(schema, profile))
			System.out.println("  " + describe(child));

		System.out.println("list(CUSTOMER):");
		for (ProfiledObject child : profiler.list(table, profile))
		{
			System.out.println("  " + describe(child));
			// Each child of CUSTOMER is listed once more, so the output shows two levels under the
			// table.
			for (ProfiledObject grandChild : profiler.list(child.getObjectDefinition(), profile))
				System.out.println("    " + describe(grandChild));
		}

		System.out.println("get(CUSTOMER):");
		for (ProfiledAttribute attribute : profiler.get(table, profile))
		{
			// A UDP has no display name from the profile, so its label comes from the object that
			// defines it, for example "Owner (UDP)".
			String label = attribute._isUdp() ? model.getUdpDefinition(table, attribute).getObjectName() + " (UDP)" : attribute.getDisplayName();
			System.out.println("  " + label + " = " + attribute.getValue());
		}

		System.out.println("getObjectPath(NAME):");
		for (ProfiledObject step : profiler.getObjectPath(name, profile))
			System.out.println("  " + describe(step));

		System.out.println("getParent(NAME): " + describe(profiler.getParent(name, folder, profile, false)));
	}

	private static ObjectDefinition add(MemoryDataProvider model, int modelId, int objectId, String className, String objectName,
			String... attributeAndValue)
	{
		// An unknown class name gives -1, which is passed on as the type of the new object.
		short type = MIRElementType.getByName(className);
		ObjectDefinition object = new ObjectDefinition(modelId, objectId, type, objectName);
		// Only an exact name and value pair sets an attribute; with no trailing arguments the
		// object has no attribute values.
		if (attributeAndValue.length == 2)
			object.setAttributes(new AttributeValue[] { new AttributeValue(Parser.parseAttribute(type, attributeAndValue[0]), attributeAndValue[1]) });
		model.addObject(object);
		return object;
	}

	private static void link(MemoryDataProvider model, ObjectDefinition from, String linkName, ObjectDefinition to)
	{
		// The link name has no "/", so the parsed identifier holds a single link, and the type of
		// its first association is the link that is recorded.
		model.addLink(from, Parser.parseLink(from.getObjectType(), linkName).getAssociations()[0].getAssociationType(), to);
	}

	private static String describe(ProfiledObject object)
	{
		String group = object.getObjectDefinition().getGroupName();
		// Group nodes print as "group G of Entity"; all other nodes print as "Entity ObjectName".
		return group != null ? "group " + group + " of " + object.getEntityName() : object.getEntityName() + " " + object.getObjectDefinition().getObjectName();
	}
}
