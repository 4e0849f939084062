/*
 * Runs each profile tool's main in a separate JVM against copies of the shipped conf/MIRProfiles
 * data, then checks exit codes, console text and written files. Tests edit the copies with regexes
 * to inject a bad mpath, a missing id, a broken file or renamed properties. GenerateIconsFile is
 * the one tool called in process.
 */
package MITI.sdk.profiles.generators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs the profile tools on the shipped conf/MIRProfiles data, writing only to temporary folders.
 */
class ToolsTest
{
	/**
	 * Paths resolve from the working directory, so the tests expect to run from the repository
	 * root.
	 */
	private static final String ROOT = System.getProperty("user.dir");
	private static final Path DATA = Path.of(ROOT, "conf", "MIRProfiles");
	private static final String SAMPLE = "Sample Database.xml";

	@TempDir
	Path tmp;

	private record Run(int code, String out, String err)
	{
	}

	/** Runs a tool's main in a child JVM from the repo root, since the tools call System.exit; its temporary files go to tmp. */
	private static Run run(Path tmp, String tool, String... args) throws Exception
	{
		// The child uses the test's own java binary and classpath, and its java.io.tmpdir points
		// at tmp so temporary files the tool leaves behind can be checked.
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Djava.io.tmpdir=" + tmp, "-cp", System.getProperty("java.class.path"), "MITI.sdk.profiles.generators." + tool));
		cmd.addAll(List.of(args));
		File out = Files.createTempFile(tmp, "out", ".txt").toFile();
		File err = Files.createTempFile(tmp, "err", ".txt").toFile();
		// Output goes to files rather than pipes, so a chatty tool cannot block on a full pipe
		// buffer while the test waits.
		ProcessBuilder builder = new ProcessBuilder(cmd).directory(new File(ROOT)).redirectOutput(out).redirectError(err);
		// MIMB_HOME points the tools at the repository root.
		builder.environment().put("MIMB_HOME", ROOT);
		Process process = builder.start();
		// exitValue is read only after waitFor confirms the process ended; called earlier it would
		// throw.
		assertTrue(process.waitFor(2, TimeUnit.MINUTES), tool + " timed out");
		return new Run(process.exitValue(), Files.readString(out.toPath()), Files.readString(err.toPath()));
	}

	private static Path copy(Path from, Path to) throws IOException
	{
		Files.createDirectories(to);
		try (Stream<Path> files = Files.list(from))
		{
			// Only regular files of the top folder are copied, not subfolders; Files.copy throws
			// if a name already exists in the target.
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
				Files.copy(file, to.resolve(file.getFileName().toString()));
		}
		return to;
	}

	private static void edit(Path file, String regex, String replacement) throws IOException
	{
		String text = Files.readString(file);
		String edited = text.replaceAll(regex, replacement);
		// Fails when the regex matches nothing, so a change in the shipped data cannot leave a
		// test running on unedited files.
		assertFalse(text.equals(edited), "no match for " + regex + " in " + file);
		Files.writeString(file, edited);
	}

	@Test
	void validateProfileAcceptsShippedAndReportsBadMpathAndMissingIds() throws Exception
	{
		Run ok = run(tmp, "ValidateProfile", DATA.resolve("profiles").toString());
		assertEquals(0, ok.code(), ok.err());
		assertFalse(ok.err().contains("PRFLR"), ok.err());

		// Each broken case uses its own a, b or c folder with an ids folder next to the profiles
		// folder given to the tool.
		Path badPath = copy(DATA.resolve("profiles"), tmp.resolve("a/profiles"));
		copy(DATA.resolve("ids"), tmp.resolve("a/ids"));
		edit(badPath.resolve(SAMPLE), "path=\"@NativeType\"", "path=\"@Unknown\"");
		Run bad = run(tmp, "ValidateProfile", badPath.toString());
		assertEquals(255, bad.code());
		assertTrue(bad.err().contains("Cannot parse the mpath for attribute 'Native Type' on entity 'Table'"), bad.err());

		Path noId = copy(DATA.resolve("profiles"), tmp.resolve("b/profiles"));
		// Deletes every line mentioning "Column" from the copied ids file, so the Column entity
		// has no id.
		edit(copy(DATA.resolve("ids"), tmp.resolve("b/ids")).resolve(SAMPLE), "(?m)^.*\"Column\".*\\R", "");
		Run missing = run(tmp, "ValidateProfile", noId.toString());
		assertEquals(255, missing.code());
		assertTrue(missing.err().contains("Missing id for entity: Column"), missing.err());

		Path brokenIds = copy(badPath, tmp.resolve("c/profiles"));
		// Reuses the profiles with the bad mpath and truncates the ids file; splitting with limit
		// -1 gives one more piece than occurrences, so 2 means the parse exception appears exactly
		// once.
		Files.writeString(copy(DATA.resolve("ids"), tmp.resolve("c/ids")).resolve(SAMPLE), "<Profile");
		Run broken = run(tmp, "ValidateProfile", brokenIds.toString());
		assertEquals(255, broken.code());
		assertEquals(2, broken.err().split("org.xml.sax.SAXParseException", -1).length, "the stack trace once: " + broken.err());
	}

	@Test
	void generateWritesDefinitionsEntitiesAndExpandedProfiles() throws Exception
	{
		// The tool writes definitions and entities into gen-profiles/include and expanded profiles
		// into profiles, so both folders are made beforehand.
		Path include = Files.createDirectories(copy(DATA.resolve("gen-profiles"), tmp.resolve("gen-profiles")).resolve("include"));
		Files.createDirectories(tmp.resolve("profiles"));
		Run run = run(tmp, "Generate", tmp.toString());
		assertEquals(0, run.code(), run.err());
		assertTrue(run.err().contains("Missing default icon: Attribute.png"), run.err());

		String defs = Files.readString(include.resolve("MIRGeneratedDefinitions.xml"));
		// Matches each Define and, when its first child is an Include, the included name, whose
		// Define must come earlier in the file.
		Matcher define = Pattern.compile("<Define name=\"(\\w+)\">(?:\\s*<Include name=\"(\\w+)\"/>)?").matcher(defs);
		int count = 0;
		while (define.find())
		{
			count++;
			if (define.group(2) != null)
			{
				int parent = defs.indexOf("<Define name=\"" + define.group(2) + "\">");
				assertTrue(parent >= 0 && parent < define.start(), define.group(1) + " before " + define.group(2));
			}
		}
		assertEquals(9, count);
		assertTrue(defs.indexOf("<Define name=\"ModelObject\">") < defs.indexOf("<Define name=\"Class\">"));
		// The Classifier definition's Feature link must follow its first self-closing element and
		// be ordered by @Position.
		assertTrue(defs.matches("(?s).*<Define name=\"Classifier\">[^/]*/>\\s*<Link path=\"Feature\" orderBy=\"@Position\".*"), defs);

		String entities = Files.readString(include.resolve("MIRGeneratedEntities.xml"));
		assertEquals(6, entities.split("<Entity ", -1).length - 1, entities);
		// ModelObject, Classifier and Feature must not be the class of any generated entity.
		for (String abstractClass : List.of("ModelObject", "Classifier", "Feature"))
			assertFalse(entities.contains("class=\"" + abstractClass + "\""), abstractClass);

		// Files.mismatch returns -1 when the files are byte for byte equal, so regenerated
		// profiles must match the shipped ones.
		for (String name : List.of("Meta Integration.xml", "Meta Integration Original.xml", SAMPLE))
			assertEquals(-1, Files.mismatch(tmp.resolve("profiles").resolve(name), DATA.resolve("profiles").resolve(name)), name);
	}

	@Test
	void generateStopsWithoutIncludesAndCleansUpAfterAProfileWithErrors() throws Exception
	{
		// Only gen-profiles is copied, with no include or profiles folder, so the tool must stop
		// with exit code 1.
		copy(DATA.resolve("gen-profiles"), tmp.resolve("a/gen-profiles"));
		Run noInclude = run(tmp, "Generate", tmp.resolve("a").toString());
		assertEquals(1, noInclude.code(), noInclude.out());
		assertTrue(noInclude.err().contains("FileNotFoundException"), noInclude.err());

		Path sources = copy(DATA.resolve("gen-profiles"), tmp.resolve("b/gen-profiles"));
		Files.createDirectories(sources.resolve("include"));
		Files.createDirectories(tmp.resolve("b/profiles"));
		edit(sources.resolve(SAMPLE), "path=\"@NativeType\"", "path=\"@Unknown\"");
		Run errors = run(tmp, "Generate", tmp.resolve("b").toString());
		assertTrue(errors.out().contains("Errors in profile: Sample Database"), errors.out());
		try (Stream<Path> files = Files.list(tmp))
		{
			// tmp is the child's java.io.tmpdir, so a tmp*.xml left there is a temporary file not
			// removed after the failing profile; the out and err capture files do not match the
			// pattern.
			assertEquals(List.of(), files.filter(file -> file.getFileName().toString().matches("tmp.*\\.xml")).toList());
		}
	}

	@Test
	void compareProfilesPrintsAndWritesTheDifferences() throws Exception
	{
		Path copy = copy(DATA.resolve("profiles"), tmp.resolve("copy"));
		// Renames a property and drops the SourceClass link in Sample Database, and changes a
		// value in Meta Integration as well.
		edit(copy.resolve(SAMPLE), "\"Native Type\"", "\"Native Kind\"");
		edit(copy.resolve(SAMPLE), "(?m)^.*\"SourceClass\".*\\R", "");
		edit(copy.resolve("Meta Integration.xml"), "\"NativeType\"", "\"Native Kind\"");
		Path out = tmp.resolve("out");
		// The arguments are the old folder, the new folder, true, and the folder for the CSV
		// reports.
		Run run = run(tmp, "CompareProfiles", DATA.resolve("profiles").toString(), copy.toString(), "true", out.toString());
		assertEquals(0, run.code(), run.err());
		assertTrue(run.out().contains("****** 200,13107203,Missing old property: Native Type"), run.out());
		assertTrue(run.out().contains("****** 200,13107203,Found new property: Native Kind"), run.out());
		assertTrue(run.out().contains("****** 200,13107204,Missing old link: SourceClass"), run.out());
		assertFalse(run.out().contains("****** 0,"), run.out());

		// The printed rows must equal the Sample Database Properties.csv rows then Links.csv rows,
		// quotes removed, in order, so the Meta Integration edit prints no row.
		List<String> printed = run.out().lines().filter(line -> line.startsWith("******")).toList();
		List<String> written = new ArrayList<>();
		for (String csv : List.of("Properties.csv", "Links.csv"))
			Files.readAllLines(out.resolve("Sample Database").resolve(csv))
					.forEach(row -> written.add("****** " + row.replace("\"", "")));
		assertEquals(printed, written);
	}

	@Test
	void generateProfileYamlWritesTheLiterals() throws Exception
	{
		copy(DATA.resolve("profiles"), tmp.resolve("profiles"));
		copy(DATA.resolve("ids"), tmp.resolve("ids"));
		Files.createDirectories(tmp.resolve("literals"));
		Run run = run(tmp, "GenerateProfileYaml", tmp.toString());
		assertEquals(0, run.code(), run.err());
		// Reads the literals written for profile 200, the Sample Database profile.
		List<String> yaml = Files.readAllLines(tmp.resolve("literals/profile_200.yaml"));
		for (String line : List.of("entity_3: \"Table\"", "property_2: \"Native Type\"", "link_5: \"Sources\"", "group_1: \"Columns\""))
			assertTrue(yaml.contains(line), line + " in " + yaml);
	}

	@Test
	void profilesDocumentationGeneratorDocumentsTheShippedProfiles() throws Exception
	{
		Path xml = tmp.resolve("doc.xml");
		Run run = run(tmp, "ProfilesDocumentationGenerator", xml.toString());
		assertEquals(0, run.code(), run.err());
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.toFile());
		assertEquals(3, doc.getElementsByTagName("Profile").getLength());

		String schemaId = null;
		int tableProperties = 0;
		NodeList entities = doc.getElementsByTagName("Entity");
		for (int i = 0; i < entities.getLength(); i++)
		{
			Element entity = (Element) entities.item(i);
			if (!entity.getAttribute("profileId").equals("200"))
				continue;
			if (entity.getAttribute("entityName").equals("Table"))
				tableProperties = entity.getElementsByTagName("Property").getLength();
			if (entity.getAttribute("entityName").equals("Schema"))
				schemaId = entity.getAttribute("entityId");
		}
		assertTrue(tableProperties > 0, "no property of Table");
		// Links carry profileId and entityId, so the Schema entity's id picks its links; each must
		// list Table and View as the entities it leads to.
		int schemaLinks = 0;
		NodeList links = doc.getElementsByTagName("Link");
		for (int i = 0; i < links.getLength(); i++)
		{
			Element link = (Element) links.item(i);
			if (link.getAttribute("profileId").equals("200") && link.getAttribute("entityId").equals(schemaId))
			{
				schemaLinks++;
				assertEquals("Table,View", link.getAttribute("linkChildrenEntities"));
			}
		}
		assertTrue(schemaLinks > 0, "no link of Schema");
	}

	@Test
	void profilesDocumentationGeneratorFailsWhenItCannotWrite() throws Exception
	{
		// The first call fails because the missing folder is not created; /dev/full fails every
		// write with no space left, so the second checks a write error.
		assertEquals(1, run(tmp, "ProfilesDocumentationGenerator", tmp.resolve("missing/doc.xml").toString()).code());
		Run full = run(tmp, "ProfilesDocumentationGenerator", "/dev/full");
		assertEquals(1, full.code());
		assertTrue(full.out().contains("Cannot write the documentation to /dev/full"), full.out());
	}

	@Test
	void generateIconsFileWritesARowPerEntity() throws Exception
	{
		Path profiles = copy(DATA.resolve("profiles"), tmp.resolve("profiles"));
		// The icons file lands in tmp, the folder holding the given profiles folder.
		new GenerateIconsFile().generateIconsFile(profiles + "/");
		List<String> rows = Files.readAllLines(tmp.resolve("IconFile.csv"));
		assertEquals("Element Type, Icon, Ignore, Debug, isFeature, isClassifier", rows.get(0));
		// The header plus six rows; the Attribute row must be marked as a feature and the Class
		// row as a classifier.
		assertEquals(7, rows.size(), rows.toString());
		for (String row : rows)
		{
			String[] cells = row.split(",");
			if (cells[0].equals("Attribute"))
				assertEquals("yes", cells[4], row);
			if (cells[0].equals("Class"))
				assertEquals("yes", cells[5], row);
		}
		assertTrue(rows.stream().anyMatch(row -> row.startsWith("Attribute,")) && rows.stream().anyMatch(row -> row.startsWith("Class,")));
	}
}
