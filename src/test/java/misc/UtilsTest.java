/*
 * Tests the nested Utils helpers: date conversions, season and episode readers, episode code
 * formats, URL clean-up, MD5 checksums and recursive directory listings. The file tests build
 * their input in a TemporaryFolder, which JUnit creates before each test and deletes after it, so
 * no test sees another's files. The date checks build expected values with Joda DateTime in the
 * default time zone.
 */
package misc;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void americanDateIsReadAndWrittenBack() {
        // Read as month/day/year: 7/4/15 is 4 July 2015 at midnight, and writing it back puts the
        // day first.
        long time = Utils.DateManager.convertAmericanDateIntoLong("7/4/15");
        assertEquals(new DateTime(2015, 7, 4, 0, 0).getMillis(), time);
        assertEquals("4/7/15", Utils.DateManager.convertLongIntoUnifiedFormat(time));
        // A date with no year does not parse as a date; the helper returns 1 instead of throwing.
        assertEquals(1, Utils.DateManager.convertAmericanDateIntoLong("7/4"));
    }

    @Test
    public void currentTimeInItsForms() {
        long before = System.currentTimeMillis();
        long now = Utils.DateManager.getCurrentDateTimeInMilis();
        assertTrue(before <= now && now <= System.currentTimeMillis());
        // Start of today is midnight of the current time in the default zone, and today's text
        // equals that time's unified form.
        assertEquals(new DateTime(now).withTimeAtStartOfDay().getMillis(), Utils.DateManager.getCurrentDayInMilis());
        assertEquals(Utils.DateManager.convertLongIntoUnifiedFormat(now), Utils.DateManager.getCurrentDayInUnifiedFormat());
        // Two-digit day/month/year, then a tab and a space, then hours, minutes and seconds.
        assertTrue(Utils.DateManager.getCurrentDateTimeInUnifiedFormat().matches("\\d\\d/\\d\\d/\\d\\d\t \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(Utils.DateManager.getCurrentDateTimeInLogFileUnifiedFormat().matches("\\d\\d-\\d\\d-\\d\\d"));
    }

    @Test
    public void timeDifferenceCountsWholeDays() {
        // Three days plus one hour counts as 3: the partial day is dropped, not rounded.
        assertEquals(3, Utils.DateManager.getTimeDifferenceInDays(0L, 3 * 86400000L + 3600000L));
    }

    @Test
    public void readersFindSeasonAndEpisode() {
        assertEquals(3, Utils.Readers.getSeasonOrdinal("Show - Season 3 Episode 7"));
        assertEquals(7, Utils.Readers.getEpisodeOrdinal("Show - Season 3 Episode 7"));
        // The OrNull readers give 0 when the word is absent, while the plain readers throw an
        // Error, as the next two blocks show.
        assertEquals(0, Utils.Readers.getSeasonOrdinalOrNull("Show - Episode 7"));
        assertEquals(0, Utils.Readers.getEpisodeOrdinalOrNull("Show - Season 3"));
        try {
            Utils.Readers.getSeasonOrdinal("Show - Episode 7");
            fail();
        } catch (Error expected) {
        }
        try {
            Utils.Readers.getEpisodeOrdinal("Show - Season 3");
            fail();
        } catch (Error expected) {
        }
    }

    @Test
    public void episodeCodes() {
        // The standard code pads both numbers to two digits; the x form pads only the episode.
        assertEquals("S03E07", Utils.Others.prepareStandardSummary(3, 7));
        assertEquals("3x07", Utils.Others.prepareXSummary(3, 7));
    }

    @Test
    public void normalizeUrlCollapsesDoubledSlashes() {
        // The "//" after the scheme is kept while every run of slashes in the path becomes one.
        assertEquals("http://a.com/b/c", Utils.Web.normalizeUrl("http://a.com//b///c"));
    }

    @Test
    public void prepareUrlEncodes() {
        // Spaces turn into "+" and commas stay; in the next case the apostrophe is dropped and an
        // existing %20 is left as it is.
        assertEquals("http://a.com/my+show,+part+1", Utils.Web.prepareUrl("http://a.com/my show, part 1"));
        assertEquals("http://a.com/its%20here", Utils.Web.prepareUrl("http://a.com/it's%20here"));
    }

    @Test
    public void md5ChecksumOfAFile() throws Exception {
        File file = tmp.newFile("a.txt");
        Files.write(file.toPath(), "abc".getBytes());
        // The known MD5 of "abc"; a missing file gives null rather than an exception.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.Files.getMD5Checksum(file.getPath()));
        assertNull(Utils.Files.getMD5Checksum(new File(tmp.getRoot(), "missing").getPath()));
    }

    @Test
    public void directoryListingIsRecursive() throws Exception {
        File top = tmp.newFile("top.txt");
        File nested = new File(tmp.newFolder("sub"), "nested.txt");
        nested.createNewFile();
        // The listing descends into "sub" and holds files only, so the folder itself is not one of
        // the two entries.
        ArrayList<File> files = Utils.Files.getDirectoryListing(tmp.getRoot().getPath());
        assertEquals(2, files.size());
        assertTrue(files.contains(top.getAbsoluteFile()) && files.contains(nested.getAbsoluteFile()));
        ArrayList<String> relative = Utils.Files.getDirectoryListingRelative(tmp.getRoot().getPath());
        assertEquals(2, relative.size());
        // The nested file comes first and its entry still names an existing file when used as a
        // path.
        assertTrue(relative.get(0).endsWith("nested.txt") && new File(relative.get(0)).isFile());
    }

    @Test
    public void checksumsOfANestedFolder() throws Exception {
        File sub = tmp.newFolder("data", "sub");
        Files.write(new File(sub, "a.txt").toPath(), "abc".getBytes());
        Files.write(new File(sub.getParentFile(), "b.txt").toPath(), "".getBytes());
        String data = sub.getParent();
        // Keys are paths below the base folder with a leading double separator; the empty file
        // maps to the MD5 of empty input.
        HashMap<String, String> sums = Utils.Files.getDirectoryListingHashcodes(data, data);
        assertEquals(2, sums.size());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", sums.get("//sub/a.txt".replace("/", File.separator)));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", sums.get("//b.txt".replace("/", File.separator)));
    }
}
