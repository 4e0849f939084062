/*
 * Loads small inline profiles and checks which mistakes mark a profile as having errors or
 * warnings, what the loader logs for them and what it drops. JUnit builds a test instance per
 * method and init installs that instance's handler, so assertLogged sees only the current test's
 * events.
 */
package MITI.sdk.profiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MITI.MIRException;
import MITI.server.services.common.LogEvent;
import MITI.util.XmlUtil;
import MITI.util.log.BufferedLogEventHandler;
import MITI.util.log.LogEventHandler;
import MITI.util.log.MIRLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/**
 * The rules and error paths of the profile loader.
 */
class MIRProfileTest
{
	private static final String NAMED = "<Property name='Name' path='@Name'/>";

	private final BufferedLogEventHandler handler = new BufferedLogEventHandler();

	@BeforeEach
	void logToBuffer()
	{
		MIRLogger.init(new LogEventHandler[] { handler });
	}

	private static MIRProfile load(String root, String entities)
	{
		// Every inline profile has id 300 and names its root entity through profileModel.
		String xml = "<Profile name='Test' id='300' profileModel='" + root + "'>" + entities + "</Profile>";
		return MIRProfile.load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private void assertLogged(String message)
	{
		for (LogEvent event : handler.getEvents())
			if (event.toString().contains(message))
				return;
		// Lists all buffered events so a failure shows what was logged.
		throw new AssertionError("Not logged: " + message + " in " + handler.getEvents());
	}

	@Test
	void duplicatePropertiesAndBadLinksAreErrorsAndLeftOut()
	{
		MIRProfile profile = load("Database", "<Entity name='Database' class='Model'>" + NAMED
				+ "<Property name='Label {1}' path='@Name'/><Link path='Classifier' isAggregation='true'/></Entity>");

		assertTrue(profile.isErrorsInProfile());
		assertLogged("Duplicate attribute 'Label {1}' on entity 'Database'");
		assertLogged("Cannot parse the link 'Classifier' on entity 'Database'");
		assertEquals(1, profile.getProfileEntity("Database").getAttributeCount());
		assertEquals(0, profile.getProfileEntity("Database").getLinkCount());
	}

	@Test
	void theRootEntityMustExist(@TempDir Path tmp)
	{
		String entity = "<Entity name='Database' class='Model'>" + NAMED + "</Entity>";
		assertFalse(load("Database", entity).isErrorsInProfile());

		MIRProfile profile = load("Catalog", entity);
		assertTrue(profile.isErrorsInProfile());
		assertLogged("Root entity [Catalog] does not exist in the profile.");
		// A profile with errors is not printed, so no file may be left at the target.
		profile.printProfile(tmp.resolve("Test.xml").toFile());
		assertFalse(Files.exists(tmp.resolve("Test.xml")), "a truncated profile is left");
	}

	@Test
	void entitiesWithTheSameConditionKeepTheFirst()
	{
		MIRProfile profile = load("Database", "<Entity name='Database' class='Model'>" + NAMED + "</Entity>"
				+ "<Entity name='Table' class='Class' condition=\"@NativeType='TABLE'\">" + NAMED + "</Entity>"
				+ "<Entity name='Relation' class='Class' condition=\"@NativeType='TABLE'\">" + NAMED + "</Entity>");

		// Two entities with the same condition only warn: the later one, Relation, is skipped,
		// leaving Database and Table.
		assertFalse(profile.isErrorsInProfile());
		assertTrue(profile.isWarningsInProfile);
		assertLogged("Entities [Relation] and [Table] have the same condition. Skipping Relation.");
		assertNull(profile.getProfileEntity("Relation"));
		assertEquals(2, profile.getEntityCount());
	}

	@Test
	void unknownIncludesFail() throws Exception
	{
		for (String include : new String[] { "name='Missing'", "file='missing.xml'" })
		{
			// The root has no name or id; an include of an unknown definition name and one of an
			// absent file must each make the preprocessor throw.
			String xml = "<Profile><Define name='Named'>" + NAMED + "</Define><Entity><Include " + include + "/></Entity></Profile>";
			Element root = XmlUtil.getDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			assertThrows(MIRException.class, () -> new ProfilePreProcessor(new File("profile.xml"), root).run(), include);
		}
	}
}
