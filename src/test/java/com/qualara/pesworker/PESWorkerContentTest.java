/*
 * Tests PESWorker's content jobs: parsing SPSSCR names, storing versions with labels, keywords and
 * descriptions, mapping file types, retrieving to local files, telling files from folders,
 * locking, and setting attributes and permissions. Before each test, two connections are opened.
 * The files' content is checked through the first connection's Repository calls. The repository's
 * folders and objects sit in static maps, so they outlive a single test.
 */
package com.qualara.pesworker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.qualara.repository.client.application.jaxws.Repository;
import com.qualara.repository.client.application.jaxws.RepositoryFileObject;
import com.qualara.repository.client.application.jaxws.RepositoryPrincipal;

/** The content jobs against the stand-in repository; each test uses a folder of its own. */
public class PESWorkerContentTest {

    /**
     * JUnit deletes the temporary folder after each test.
     */
    @Rule
    public TemporaryFolder local = new TemporaryFolder();

    /**
     * Two users are needed to test locks held against another user.
     */
    private Repository bob, admin;

    @Before
    public void connect() throws Exception {
        bob = PESWorker.connectTo("localhost", 9080, "bob", "Native", "bobpass", false, "");
        admin = PESWorker.connectTo("localhost", 9080, "admin", "Native", "admin", false, "");
    }

    private String localFile(String name, String content) throws Exception {
        // Each call makes a new subfolder, so one test can write two different files named
        // data.sav.
        File file = new File(local.newFolder(), name);
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file.getPath();
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    private RepositoryFileObject object(String name) throws Exception {
        // Only the URI's path is used here; any fragment is ignored.
        return bob.getFileObject(new URI(name));
    }

    @Test
    public void parsesRepositoryNames() throws Exception {
        // The folder path is everything between the scheme and the last slash, and the text after
        // #L. is the label.
        SPSSURIParser parser = new SPSSURIParser("SPSSCR://Survey/2026/My data.sav#L.final");
        assertEquals("/Survey/2026", parser.getFolderPath());
        assertEquals("My data.sav", parser.getResourceName());
        assertEquals("final", parser.getLabel());
        // A name directly under the root has the folder path "/".
        assertEquals("/", new SPSSURIParser("SPSSCR://top.sps").getFolderPath());
        assertEquals("Quarterly sales", new SPSSURIParser("SPSSCR://a/b.sav#D.Quarterly sales").getDescription());
        // Keywords after #K. are split at semicolons.
        assertEquals(Arrays.asList("sales", "2026"), new SPSSURIParser("SPSSCR://a/b.sav#K.sales;2026").getKeywordsAsVector());
        // A '#' that starts no known tag, as in b#1, stays in the resource name; #M. and #L. still
        // parse after it.
        SPSSURIParser tags = new SPSSURIParser("SPSSCR://a/b#1.sav#M.draft#L.final");
        assertEquals("b#1.sav", tags.getResourceName());
        assertEquals("draft", tags.getMarker());
        assertEquals("final", tags.getLabel());
    }

    @Test
    public void storesObjectsAndNewVersions() throws Exception {
        PESWorker.storeObject(bob, localFile("data.sav", "first"), 3, "SPSSCR://Store/data.sav#L.release", "UTF-8");
        // A second store of the same name adds version 2 as the newest one, and the label stays on
        // version 1.
        PESWorker.storeObject(bob, localFile("data.sav", "second"), 3, "SPSSCR://Store/data.sav", "UTF-8");
        assertEquals("2", bob.getFileVersion(new URI("SPSSCR:/Store/data.sav")).getVersion());
        // Repository URIs use a single slash and a lowercase l. fragment, which is the form
        // getFileVersion matches.
        assertEquals("1", bob.getFileVersion(new URI("SPSSCR:/Store/data.sav#l.release")).getVersion());

        // The missing folder Deep is created during the store.
        PESWorker.storeObject(bob, localFile("notes.sps", "x"), 99, "SPSSCR://Store/Deep/notes.sps#K.a;b", "UTF-8");
        assertEquals(Arrays.asList("a", "b"), object("SPSSCR:/Store/Deep/notes.sps").getKeywords());
        PESWorker.storeObject(bob, localFile("big.zsav", "x"), 3, "SPSSCR://Store/big.zsav#D.Big data", "UTF-8");
        assertEquals("Big data", object("SPSSCR:/Store/big.zsav").getDescription());
    }

    @Test
    public void mapsFileTypes() throws Exception {
        // The codes are positions in SPSSRepositoryFileType.TYPES: sav is 3, and an extension with
        // no type gives 99.
        assertEquals(3, PESWorker.DetermineMimeType("sav"));
        assertEquals(99, PESWorker.DetermineMimeType("abc"));
        assertEquals("application/x-statistics-sav;codepage=UTF-8", PESWorker.formFullMimeTypeString(3, "UTF-8"));
        // Code 99 lies beyond the 21 entries of TYPES, so the generic binary mime type is used
        // with the codepage appended.
        assertEquals("application/octet-stream;codepage=UTF-8", PESWorker.formFullMimeTypeString(99, "UTF-8"));

        PESWorker.storeObject(bob, localFile("big.zsav", "x"), 3, "SPSSCR://Types/big.zsav", "UTF-8");
        PESWorker.storeObject(bob, localFile("run.sps", "x"), 99, "SPSSCR://Types/run.sps", "UTF-8");
        PESWorker.storeObject(bob, localFile("misc.abc", "x"), 99, "SPSSCR://Types/misc.abc", "UTF-8");
        // The expected extensions follow the object's name, not the code passed to storeObject.
        // The zsav file stored with code 3 still gives .zsav, and run.sps stored with 99 gives
        // .sps.
        assertEquals(".zsav", PESWorker.getExtension(object("SPSSCR:/Types/big.zsav")));
        assertEquals(".sps", PESWorker.getExtension(object("SPSSCR:/Types/run.sps")));
        assertEquals("", PESWorker.getExtension(object("SPSSCR:/Types/misc.abc")));
    }

    @Test
    public void retrievesChosenVersionUnderAFreeName() throws Exception {
        PESWorker.storeObject(bob, localFile("data.sav", "first"), 3, "SPSSCR://Get/data.sav#L.v1", "UTF-8");
        PESWorker.storeObject(bob, localFile("data.sav", "second"), 3, "SPSSCR://Get/data.sav", "UTF-8");
        // The folder is passed with a trailing separator, as in the example program.
        String folder = local.newFolder().getPath() + File.separator;

        String newest = PESWorker.retrieveObjectAsFilePath(bob, "SPSSCR://Get/data.sav", folder);
        assertEquals(new File(folder, "data.sav").getAbsolutePath(), newest);
        assertEquals("second", read(newest));
        String labelled = PESWorker.retrieveObjectAsFilePath(bob, "SPSSCR://Get/data.sav#L.v1", folder);
        // With data.sav already taken, the labelled version is written as data_0.sav.
        assertEquals(new File(folder, "data_0.sav").getAbsolutePath(), labelled);
        assertEquals("first", read(labelled));
        // A name with no object gives null, not an exception.
        assertNull(PESWorker.retrieveObjectAsFilePath(bob, "SPSSCR://Get/missing.sav", folder));
    }

    @Test
    public void tellsFilesFromFolders() throws Exception {
        PESWorker.storeObject(bob, localFile("data.sav", "x"), 3, "SPSSCR://Check/data.sav", "UTF-8");
        PESWorker.PES_URI_Descriptor file = PESWorker.validatePESURI(bob, "SPSSCR://Check/data.sav");
        assertTrue(file.isFile() && !file.isDir());
        PESWorker.PES_URI_Descriptor folder = PESWorker.validatePESURI(bob, "SPSSCR://Check");
        // The first user may write to a folder that this user's own store created.
        assertTrue(!folder.isFile() && folder.isDir() && folder.isWritableDir());
        PESWorker.PES_URI_Descriptor neither = PESWorker.validatePESURI(bob, "SPSSCR://Check/none.sav");
        assertFalse(neither.isFile() || neither.isDir() || neither.isWritableDir());
    }

    @Test
    public void locksAgainstOtherUsers() throws Exception {
        PESWorker.storeObject(bob, localFile("data.sav", "x"), 3, "SPSSCR://Lock/data.sav", "UTF-8");
        assertTrue(PESWorker.perLockPesFile(bob, true, "SPSSCR://Lock/data.sav"));
        // The admin can neither take nor release a lock held by the first user. Once that user
        // unlocks, the admin can lock. Locking a missing object gives false.
        assertFalse(PESWorker.perLockPesFile(admin, true, "SPSSCR://Lock/data.sav"));
        assertFalse(PESWorker.perLockPesFile(admin, false, "SPSSCR://Lock/data.sav"));
        assertTrue(PESWorker.perLockPesFile(bob, false, "SPSSCR://Lock/data.sav"));
        assertTrue(PESWorker.perLockPesFile(admin, true, "SPSSCR://Lock/data.sav"));
        assertFalse(PESWorker.perLockPesFile(bob, true, "SPSSCR://Lock/missing.sav"));
    }

    @Test
    public void setsAttributesAndPermissions() throws Exception {
        String name = "SPSSCR://Attributes/data.sav";
        PESWorker.storeObject(bob, localFile("data.sav", "first"), 3, name + "#L.final", "UTF-8");
        PESWorker.storeObject(bob, localFile("data.sav", "second"), 3, name, "UTF-8");
        // Passing -1 starts a new permission set, and its id is returned.
        int secID = PESWorker.perDefineSecurityObject(-1, "admin", true, true, true, true, false);
        assertTrue(PESWorker.perAttributes(bob, name, "", "first", "", "", new String[0], 0, "", secID));

        secID = PESWorker.perDefineSecurityObject(-1, "bob", true, true, true, true, true);
        // Passing an existing id adds a principal to that set and returns the same id.
        assertEquals(secID, PESWorker.perDefineSecurityObject(secID, "analysts", true, false, false, false, false));
        // The labels given move final from version 1 to the newest version, version 2, as the
        // assertion on version 2 below expects.
        assertTrue(PESWorker.perAttributes(bob, name, "", "Quarterly", "sales; 2026", "bob",
                new String[] {"final"}, 30, "/Finance/;Unknown", secID));
        RepositoryFileObject object = object("SPSSCR:/Attributes/data.sav");
        assertEquals("Quarterly", object.getDescription());
        assertEquals(Arrays.asList("sales", "2026"), object.getKeywords());
        assertEquals("2", bob.getFileVersion(new URI("SPSSCR:/Attributes/data.sav#l.final")).getVersion());
        List<String> principals = new ArrayList<String>();
        for (Iterator<RepositoryPrincipal> i = object.getObjectPermissions().principalIterator(); i.hasNext();) {
            principals.add(i.next().getDisplayName());
        }
        // Only Analysts is expected: the second call replaced the earlier set that named admin,
        // and bob, who is also in this set, is not listed.
        assertEquals(Arrays.asList("Analysts"), principals);

        // A missing object gives false.
        assertFalse(PESWorker.perAttributes(bob, "SPSSCR://Attributes/missing.sav", "", "", "", "", new String[0], -1, "", -1));
    }
}
