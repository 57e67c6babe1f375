/*
 * Exercises FileOperations in a fresh temporary folder per test: storing and reading text,
 * deleting folders, zipping and cleaning file names. TemporaryFolder deletes the folder
 * afterwards. There is no Robolectric runner, so these tests run on the plain JVM.
 */
package app.defender.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileOperationsTest {
	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	/**
	 * Lists a zip as name=content strings in entry order, with each entry's bytes read as UTF-8,
	 * so one assertion checks names, order and contents.
	 */
	private static List<String> entries(File zip) throws Exception {
		List<String> names = new ArrayList<String>();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				names.add(entry.getName() + "=" + new String(in.readAllBytes(), "UTF-8"));
			}
		}
		return names;
	}

	@Test
	public void storeOverwritesAndReadGivesTheText() {
		File file = new File(_folder.getRoot(), "sub/dir/note.txt");
		// The sub/dir folders do not exist yet, so storing must create them. The second, shorter
		// text must replace the file, since leftover bytes of the first would show in the read.
		assertTrue(FileOperations.storeStringInFile("first version, longer", file, true));
		// The accented character checks that text is written and read back in the same encoding,
		// here through the path-string overload.
		assertTrue(FileOperations.storeStringInFile("second \u00e9", file.getPath(), true));
		assertEquals("second \u00e9", FileOperations.readFileContentsIntoString(file.getPath()));
	}

	@Test
	public void deleteRemovesAFolderWithItsContents() {
		File dir = new File(_folder.getRoot(), "a");
		// Nests folder b inside a, so the delete has to recurse.
		FileOperations.storeStringInFile("x", new File(dir, "b/c.txt"), false);
		FileOperations.DeleteFileOrFolder(dir);
		assertFalse(dir.exists());
	}

	@Test
	public void zipsOneOrSeveralFilesSkippingMissingOnes() throws Exception {
		String one = new File(_folder.getRoot(), "one.txt").getPath();
		String two = new File(_folder.getRoot(), "two.txt").getPath();
		FileOperations.storeStringInFile("1", one, false);
		FileOperations.storeStringInFile("2", two, false);
		File zip = new File(_folder.getRoot(), "out/one.zip");

		assertTrue(FileOperations.addFileToZip(one, zip.getPath()));
		// The entry is named by the file name alone, without its folder.
		assertEquals(List.of("one.txt=1"), entries(zip));

		File both = new File(_folder.getRoot(), "out/both.zip");
		// A missing file in the list is skipped rather than failing the zip, and the other files
		// keep their order.
		assertTrue(FileOperations.addFilesToZip(List.of(one, new File(_folder.getRoot(), "gone.txt").getPath(), two), both.getPath()));
		assertEquals(List.of("one.txt=1", "two.txt=2"), entries(both));

		// A single missing file gives false.
		assertFalse(FileOperations.addFileToZip(new File(_folder.getRoot(), "gone.txt").getPath(), zip.getPath()));
	}

	@Test
	public void fileNamesLoseTheCharactersFilesCannotHave() {
		// Each of the nine characters " * / : < > ? \ | becomes an underscore.
		assertEquals("a_b_c_d_e_f_g_h_i_j", FileOperations.fixStringForFilePath("a\"b*c/d:e<f>g?h\\i|j"));
	}
}
