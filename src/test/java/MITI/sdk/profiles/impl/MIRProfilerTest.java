/*
 * Loads the shipped profiles once, builds in memory a folder, a database, a schema, a table and
 * two columns, and checks the registry and what the profiler lists, gets and climbs through. Model
 * 0 is profiled as Meta Integration and model 1 as Sample Database, so paths cross models. Some
 * tests load extra profiles from files into the same static registry.
 */
package MITI.sdk.profiles.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MITI.sdk.MIRElementType;
import MITI.sdk.mpath.Parser;
import MITI.sdk.profiles.MIRProfileProperty;
import MITI.sdk.profiles.ProfiledAttribute;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.impl.memory.MemoryDataProvider;
import MITI.server.services.common.mir.AttributeIdentifier;
import MITI.server.services.common.mir.AttributeValue;
import MITI.server.services.common.mir.ObjectDefinition;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The profile registry, and the profiles applied to a model held in memory: a folder holding a model of
 * the Sample Database profile.
 */
class MIRProfilerTest
{
	private static final String SAMPLE = "Sample Database";

	/**
	 * Each test gets a fresh model, as JUnit creates a test instance per method; the field
	 * initializers below run before the constructor links them.
	 */
	private final MemoryDataProvider model = new MemoryDataProvider();
	private final MIRProfiler profiler = new MIRProfiler(model);
	private final ObjectDefinition folder = add(0, 1, "Folder", "Warehouse", null, null);
	private final ObjectDefinition database = add(1, 1, "Model", "Sales", null, null);
	private final ObjectDefinition schema = add(1, 2, "Package", "dbo", null, null);
	private final ObjectDefinition table = add(1, 3, "Class", "CUSTOMER", "@NativeType", "TABLE");
	/**
	 * Positions make NAME, at 1, come before ID, at 2, although ID was added first.
	 */
	private final ObjectDefinition id = add(1, 4, "Attribute", "ID", "@Position", "2");
	private final ObjectDefinition name = add(1, 5, "Attribute", "NAME", "@Position", "1");

	@BeforeAll
	static void loadProfiles()
	{
		MIRProfiler.loadProfiles();
	}

	MIRProfilerTest()
	{
		model.setAutoProfile(0, "Meta Integration");
		model.setAutoProfile(1, SAMPLE);
		link(folder, "Model", database);
		link(database, "Package", schema);
		link(schema, "Classifier", table);
		link(table, "Feature", id);
		link(table, "Feature", name);
	}

	private ObjectDefinition add(int modelId, int objectId, String className, String objectName, String attribute, String value)
	{
		short type = MIRElementType.getByName(className);
		ObjectDefinition object = new ObjectDefinition(modelId, objectId, type, objectName);
		if (attribute != null)
			object.setAttributes(new AttributeValue[] { new AttributeValue(Parser.parseAttribute(type, attribute), value) });
		model.addObject(object);
		return object;
	}

	private void link(ObjectDefinition from, String linkName, ObjectDefinition to)
	{
		// Links are stored under the id of the first meta link the name parses to.
		model.addLink(from, Parser.parseLink(from.getObjectType(), linkName).getAssociations()[0].getAssociationType(), to);
	}

	private static List<String> names(Collection<ProfiledObject> objects)
	{
		List<String> result = new ArrayList<String>();
		for (ProfiledObject object : objects)
			result.add(object.getEntityName() + ":" + object.getObjectDefinition().getObjectName());
		return result;
	}

	@Test
	void theRegistryFindsProfilesAndEntitiesByNameAndId() throws Exception
	{
		assertEquals(SAMPLE, MIRProfiler.loadProfile(200));
		assertEquals(200, MIRProfiler.getProfileId(SAMPLE));
		assertEquals(SAMPLE, MIRProfiler.getProfile(200).getName());
		assertEquals("Table", MIRProfiler.getProfileEntity(MIRProfileId.getId(200, 3)).getName());
		assertEquals("Class", MIRProfiler.getProfileEntity(MIRElementType.getByName("Class")).getName());
		// An unknown name falls back to the Meta Integration profile, although existsProfile
		// reports it missing.
		assertEquals("Meta Integration", MIRProfiler.getProfile("no such").getName());
		assertFalse(MIRProfiler.existsProfile("no such"));
		assertTrue(List.of(MIRProfiler.getProfileNames()).containsAll(List.of(SAMPLE, "Meta Integration", "Meta Integration Original")));
	}

	@Test
	void profilingAModelListsGetsAndClimbs() throws Exception
	{
		ObjectDefinition owner = add(1, 9, "PropertyType", "Owner", null, null);
		link(database, "PropertyType", owner);
		// Keeps the NativeType value and adds a UDP value keyed by the Owner object.
		table.setAttributes(new AttributeValue[] { table.getAttributes()[0], new AttributeValue(new AttributeIdentifier(owner), "Sales team") });

		List<ProfiledObject> groups = new ArrayList<ProfiledObject>(profiler.list(table, SAMPLE));
		// The table shows its columns through a group object named Columns that keeps the table's
		// entity name.
		assertEquals(List.of("Table:Columns"), names(groups));
		assertEquals(List.of("Column:NAME", "Column:ID"), names(profiler.list(groups.get(0).getObjectDefinition(), SAMPLE)));

		List<String> properties = new ArrayList<String>();
		for (ProfiledAttribute attribute : profiler.get(table, SAMPLE))
			properties.add(attribute.getDisplayName() + "=" + attribute.getValue());
		// The Sample Database profile does not name this UDP, so it comes after the profile's
		// properties with a null display name.
		assertEquals(List.of("Name=CUSTOMER", "Native Type=TABLE", "null=Sales team"), properties);

		// The path starts at the folder in model 0 and passes through the Columns group between
		// table and column.
		assertEquals(List.of("Folder:Warehouse", "Database:Sales", "Schema:dbo", "Table:CUSTOMER", "Table:Columns", "Column:NAME"),
				names(List.of(profiler.getObjectPath(name, SAMPLE))));
		ProfiledObject parent = profiler.getParent(name, folder, SAMPLE, false);
		assertEquals("Columns", parent.getObjectDefinition().getGroupName());
		// With the last flag false the parent is the group; with true the group is skipped and the
		// table is returned.
		assertEquals("CUSTOMER", profiler.getParent(name, folder, SAMPLE, true).getObjectDefinition().getObjectName());
	}

	@Test
	void aUdpThatTheProfileNamesShowsUnderItsName(@TempDir Path tmp) throws Exception
	{
		ObjectDefinition owner = add(1, 9, "PropertyType", "Owner", null, null);
		table.setAttributes(new AttributeValue[] { new AttributeValue(new AttributeIdentifier(owner), "Sales team") });
		File file = Files.writeString(tmp.resolve("udp.xml"), "<Profile name='UDP' id='300' profileModel='Table'>"
				+ "<Entity name='Table' class='Class'><Property name='Name' path='@Name'/></Entity></Profile>").toFile();
		MIRProfiler.loadProfiles(file);
		// Naming a property built on the Owner identifier within the UDP profile's Table entity
		// makes the UDP show as Owner.
		new MIRProfileProperty(new AttributeIdentifier(owner), MIRProfiler.getProfile("UDP").getProfileEntity("Table")).setName("Owner");

		List<String> properties = new ArrayList<String>();
		for (ProfiledAttribute attribute : profiler.get(table, "UDP"))
			properties.add(attribute.getDisplayName() + "=" + attribute.getValue());
		assertEquals(List.of("Name=CUSTOMER", "Owner=Sales team"), properties);
	}

	@Test
	void theConditionPicksTableOrViewForTheSameClass() throws Exception
	{
		link(schema, "Classifier", add(1, 6, "Class", "CUSTOMER_V", "@NativeType", "VIEW"));

		// Both objects are of class Class; the NativeType condition decides between the Table and
		// View entities.
		assertEquals(List.of("Table:CUSTOMER", "View:CUSTOMER_V"), names(profiler.list(schema, SAMPLE)));
		assertEquals("Table", profiler.getProfileEntity(SAMPLE, profiler.getObject(table, SAMPLE)).getName());
	}

	@Test
	void aGroupIsShownOnlyWhenItHasChildren() throws Exception
	{
		ObjectDefinition empty = add(1, 7, "Class", "EMPTY", "@NativeType", "TABLE");
		link(schema, "Classifier", empty);

		// The table has no columns, so not even the Columns group is listed.
		assertTrue(profiler.list(empty, SAMPLE).isEmpty());
	}

	@Test
	void aPathThatCannotReachTheRootIsNull() throws Exception
	{
		ObjectDefinition otherFolder = add(0, 2, "Folder", "Elsewhere", null, null);

		// The second folder is linked to nothing, so no path from it reaches the column.
		assertNull(profiler.getObjectPath(name, otherFolder, SAMPLE));
	}

	@Test
	void aPathThroughAProfileWithErrorsIsNull(@TempDir Path tmp) throws Exception
	{
		File file = Files.writeString(tmp.resolve("broken.xml"), "<Profile name='Broken' id='301' profileModel='Folder'>"
				+ "<Entity name='Folder' class='Folder'><Property name='Name' path='Name'/></Entity></Profile>").toFile();
		MIRProfiler.loadProfiles(file);
		model.setAutoProfile(0, "Broken");

		assertNull(profiler.getObjectPath(name, SAMPLE));
	}
}
