/*
 * Tests WebServiceDataParser's GET and POST calls over the test server. GETs go to a ping path
 * that answers true. POSTs go to ExpectingEndpoint, whose /Expect/{digest} path answers true only
 * when the posted bytes hash to that digest. expecting aims a parser at the digest of the bytes a
 * call should send, so a true result proves those exact bytes were posted.
 */
package app.defender.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.defender.mobileapp.serialization.BooleanResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The web service calls: GETs against the stand-in's ping, POSTs against the tests' own
 * ExpectingEndpoint beside it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceDataParserTest {
	private static final String PING = "https://mobile-api.example:443/Streamline/ping/test";

	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	private static WebServiceDataParser expecting(byte[] bytes) throws Exception {
		return new WebServiceDataParser("https://mobile-api.example:443/Expect/" + ExpectingEndpoint.digest(bytes), "443", "seed");
	}

	@Test
	public void postsARowsXml() throws Exception {
		// The accented character makes the test depend on the row's XML being posted as UTF-8.
		DBRowToInsert row = () -> "<Row id=\"7\" note=\"caf\u00e9\" />";
		assertTrue(expecting(row.writeXml().getBytes(StandardCharsets.UTF_8)).postToWebServiceEndpoint(row));
		// The same row sent against the digest of no bytes: the endpoint answers false, and so
		// must the call.
		assertFalse(expecting(new byte[0]).postToWebServiceEndpoint(row));
	}

	/**
	 * Whether this process holds the file open, by the links under /proc/self/fd.
	 */
	private static boolean heldOpen(String path) throws Exception {
		String file = new File(path).getCanonicalPath();
		// Each entry under /proc/self/fd links to a file this process has open, and canonical
		// paths resolve the links for the comparison. This needs /proc, as on Linux.
		try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path descriptor : descriptors) {
				if (descriptor.toFile().getCanonicalPath().equals(file)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void uploadsAZipChunkByChunkEachAfterFiveMarks() throws Exception {
		File content = _folder.newFile("content.bin");
		// Seeded random bytes barely compress, so the zip runs past two full 1024-byte chunks.
		byte[] random = new byte[2600];
		new Random(7).nextBytes(random);
		Files.write(content.toPath(), random);
		String zip = new File(_folder.getRoot(), "content.zip").getPath();
		FileOperations.addFileToZip(content.getPath(), zip);
		byte[] zipped = Files.readAllBytes(Paths.get(zip));

		// Loops while the chunk's start offset lies inside the zip: a 2700-byte zip gives chunks 0
		// to 2, the last one 652 bytes long.
		for (int chunk = 0; chunk * 1024 < zipped.length; chunk++) {
			ByteArrayOutputStream expected = new ByteArrayOutputStream();
			// The expected body is five ~ marks followed by the chunk's bytes, so
			// uploadZipFileChunk(zip, chunk, 1) must send exactly that.
			expected.write("~~~~~".getBytes(StandardCharsets.US_ASCII));
			expected.write(zipped, chunk * 1024, Math.min(1024, zipped.length - chunk * 1024));
			assertEquals("chunk " + chunk, "true", expecting(expected.toByteArray()).uploadZipFileChunk(zip, chunk, 1).value);
			// After each upload, this process must no longer hold the zip open.
			assertFalse("chunk " + chunk + " left the zip open", heldOpen(zip));
		}
	}

	@Test
	public void readsTheBooleanResultOfAGet() {
		WebServiceDataParser parser = new WebServiceDataParser(PING, "443", "seed");
		// getStatusOfPostedData, getFromWebServiceEndpoint and httpGetReturnBooleanResult all read
		// the ping's true reply.
		assertTrue(parser.getStatusOfPostedData());
		assertEquals("true", ((BooleanResult) parser.getFromWebServiceEndpoint(new BooleanResult())).value);
		assertEquals("true", parser.httpGetReturnBooleanResult().value);
	}

	@Test
	public void failedGetReadsAsFalse() {
		// Nothing answers on port 1, so the GET fails: the result reads "false", and
		// httpGetReturnVoid returns without throwing.
		WebServiceDataParser parser = new WebServiceDataParser("https://mobile-api.example:1/Streamline/ping/test", "1", "seed");
		assertEquals("false", parser.httpGetReturnBooleanResult().value);
		parser.httpGetReturnVoid();
	}
}
