/*
 * Static helpers grouped in nested classes that share no state: Joda-Time date parsing and
 * formatting in the default zone, regex extraction of season and episode numbers, short episode
 * codes, URL rewriting and opening in the desktop browser, and MD5 hashing of files. In the file
 * helpers, getDirectoryListingHashcodes drives a chain: getDirectoryListing flattens a directory
 * tree, getDirectoryListingRelative turns it into prefixed paths, and getMD5Checksum hex-encodes
 * createChecksum's digest for each. The string openWebpage builds a URL, which the URL overload
 * turns into a URI for the browser.
 */
package misc;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class Utils {

    public static class DateManager {

        /**
         * Reads the first three digit runs as month, day and a year counted from 2000, so "7/4/15"
         * gives the start of July 4, 2015 in the default zone as epoch millis. Any failure, such
         * as a month of 13, returns 1 instead of throwing.
         */
        public static long convertAmericanDateIntoLong(String americanDate) {
            try {
                Pattern p = Pattern.compile("([0-9]+)");
                Matcher m = p.matcher(americanDate);

                int month = 0;
                int day = 0;
                int year = 0;
                // A slot is filled only while it is still 0, so runs after the third are ignored
                // and a run that parses to 0 leaves its slot for the next run.
                while (m.find()) {
                    if (month == 0) {
                        month = Integer.parseInt(m.group());
                    } else if (day == 0) {
                        day = Integer.parseInt(m.group());
                    } else if (year == 0) {
                        // "15" gives 2015.
                        year = Integer.parseInt(m.group()) + 2000;
                    }
                }

                // Fewer than three numbers leaves a slot at 0: year 0 is a valid year, so it is
                // refused here, and month or day 0 throws below.
                if (year == 0) {
                    return 1;
                }
                // Built at noon so the time always exists in the default zone;
                // withTimeAtStartOfDay then finds that day's real start.
                DateTime dt = new DateTime(year, month, day, 12, 0);
                return dt.withTimeAtStartOfDay().getMillis();
            } catch (Exception ex) {
                return 1;
            }

        }

        /**
         * Pads only the year: March 5, 2007 gives "5/3/07".
         */
        public static String convertLongIntoUnifiedFormat(long time) {
            DateTime dt = new DateTime(time);

            int day = dt.getDayOfMonth();
            int month = dt.getMonthOfYear();
            int year = dt.getYearOfCentury();
            return day + "/" + month + "/" + (year < 10 ? "0" : "") + year;
        }

        public static long getCurrentDateTimeInMilis() {
            DateTime dt = new DateTime();
            return dt.getMillis();
        }

        public static long getCurrentDayInMilis() {
            DateTime dt = new DateTime();
            return dt.withTimeAtStartOfDay().getMillis();
        }

        /**
         * Pads every field to two digits, year first, so March 5, 2007 gives "07-03-05".
         */
        public static String getCurrentDateTimeInLogFileUnifiedFormat() {
            DateTime dt = new DateTime();

            int day = dt.getDayOfMonth();
            int month = dt.getMonthOfYear();
            int year = dt.getYearOfCentury();
            return (year < 10 ? "0" : "") + year + "-" + (month < 10 ? "0" : "") + month + "-" + (day < 10 ? "0" : "") + day;
        }

        /**
         * Zero-padded date, then a tab and a space, then a 24-hour time, e.g. "05/03/07" then
         * "14:09:03".
         */
        public static String getCurrentDateTimeInUnifiedFormat() {
            DateTime dt = new DateTime();

            int day = dt.getDayOfMonth();
            int month = dt.getMonthOfYear();
            int year = dt.getYearOfCentury();
            int hour = dt.getHourOfDay();
            int minute = dt.getMinuteOfHour();
            int second = dt.getSecondOfMinute();
            String date = (day < 10 ? "0" : "") + day + "/" + (month < 10 ? "0" : "") + month + "/" + (year < 10 ? "0" : "") + year;
            date += "\t " + (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute + ":" + (second < 10 ? "0" : "") + second;
            return date;
        }

        public static String getCurrentDayInUnifiedFormat() {
            DateTime dt = new DateTime();

            int day = dt.getDayOfMonth();
            int month = dt.getMonthOfYear();
            int year = dt.getYearOfCentury();
            return day + "/" + month + "/" + (year < 10 ? "0" : "") + year;
        }

        /**
         * Across a daylight-saving change, two day starts 23 hours apart give 0.
         */
        public static long getTimeDifferenceInDays(Long l1, Long l2) {
            // Integer division truncates toward zero, so 1.5 days gives 1. A null argument throws
            // on unboxing.
            return (l2 - l1) / DateTimeConstants.MILLIS_PER_DAY;
        }
    }

    public static class Readers {

        /**
         * Finds the first "season " followed by digits in the lowercased label, so "Show Season 3
         * Episode 12" gives 3. No match or a number of 0 throws an Error; digits beyond int range
         * throw NumberFormatException.
         */
        public static int getSeasonOrdinal(String label) {
            label = label.toLowerCase();
            int result = 0;
            Pattern pattern = Pattern.compile("season ([0-9]+)");
            Matcher matcher = pattern.matcher(label);
            if (matcher.find()) {
                // The match is the whole "season N" text, so a second digit search isolates N.
                String subLabel = matcher.group();
                pattern = Pattern.compile("([0-9]+)");
                matcher = pattern.matcher(subLabel);
                if (matcher.find()) {
                    result = Integer.parseInt(matcher.group());
                }
            }
            if (result == 0) {
                throw new Error("Something went wrong... label: " + label);
            }
            return result;
        }

        /**
         * Same search as getSeasonOrdinal, but 0 is returned instead of an Error.
         */
        public static int getSeasonOrdinalOrNull(String label) {
            label = label.toLowerCase();
            int result = 0;
            Pattern pattern = Pattern.compile("season ([0-9]+)");
            Matcher matcher = pattern.matcher(label);
            if (matcher.find()) {
                String subLabel = matcher.group();
                pattern = Pattern.compile("([0-9]+)");
                matcher = pattern.matcher(subLabel);
                if (matcher.find()) {
                    result = Integer.parseInt(matcher.group());
                }
            }
            return result;
        }

        /**
         * Same as getSeasonOrdinal keyed on "episode ": "season 3 episode 12" gives 12.
         */
        public static int getEpisodeOrdinal(String label) {
            label = label.toLowerCase();
            int result = 0;
            Pattern pattern = Pattern.compile("episode ([0-9]+)");
            Matcher matcher = pattern.matcher(label);
            if (matcher.find()) {
                String subLabel = matcher.group();
                pattern = Pattern.compile("([0-9]+)");
                matcher = pattern.matcher(subLabel);
                if (matcher.find()) {
                    result = Integer.parseInt(matcher.group());
                }
            }
            if (result == 0) {
                throw new Error("Something went wrong... label: " + label);
            }
            return result;
        }

        public static int getEpisodeOrdinalOrNull(String label) {
            label = label.toLowerCase();
            int result = 0;
            Pattern pattern = Pattern.compile("episode ([0-9]+)");
            Matcher matcher = pattern.matcher(label);
            if (matcher.find()) {
                String subLabel = matcher.group();
                pattern = Pattern.compile("([0-9]+)");
                matcher = pattern.matcher(subLabel);
                if (matcher.find()) {
                    result = Integer.parseInt(matcher.group());
                }
            }
            return result;
        }
    }

    public static class Others {

        /**
         * Pads each number below 10 to two digits: season 3, episode 7 gives "S03E07"; 12 and 105
         * give "S12E105".
         */
        public static String prepareStandardSummary(int seasonOrdinal, int episodeOrdinal) {
            String summary = "S";
            if (seasonOrdinal < 10) {
                summary += "0";
            }
            summary += seasonOrdinal;
            summary += "E";
            if (episodeOrdinal < 10) {
                summary += 0;
            }
            summary += episodeOrdinal;
            return summary;
        }

        /**
         * Only the episode is padded: 3 and 7 give "3x07".
         */
        public static String prepareXSummary(int seasonOrdinal, int episodeOrdinal) {
            String summary = "";
            summary += seasonOrdinal;
            summary += "x";
            if (episodeOrdinal < 10) {
                summary += 0;
            }
            summary += episodeOrdinal;
            return summary;
        }
    }

    public static class Web {

        public static String normalizeUrl(String url) {
            // Loops because one replace pass turns "///" into "//".
            while (url.contains("//")) {
                url = url.replace("//", "/");
            }
            url = url.replace("http:/", "http://");
            return url;
        }

        public static void openWebpage(String sUrl) {
            sUrl = sUrl.replace("%20", " ");

            try {
                sUrl = URLEncoder.encode(sUrl, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
            sUrl = sUrl.replace("http%3A%2F%2F", "http://");
            sUrl = sUrl.replace("%2F", "/");
            sUrl = sUrl.replace("%2C", ",");
            // URLEncoder writes a space as "+" and a literal "+" as "%2B", so an original plus
            // sign becomes an encoded space here while spaces stay "+".
            sUrl = sUrl.replace("%2B", "%20");

            try {
                URL url = new URL(sUrl);
                openWebpage(url);
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Same encoding and restores as the string openWebpage, plus two steps: "%25" goes back to
         * "%" so existing escapes survive ("a%20b" stays "a%20b"), and apostrophes, encoded as
         * "%27", are dropped.
         */
        public static String prepareUrl(String url) {
            try {
                url = URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
            url = url.replace("http%3A%2F%2F", "http://");
            url = url.replace("%2F", "/");
            url = url.replace("%2C", ",");
            url = url.replace("%2B", "%20");
            url = url.replace("%25", "%");
            url = url.replace("%27", "");
            return url;
        }

        /**
         * Does nothing when the desktop cannot browse; a launch failure is only printed.
         */
        public static void openWebpage(URI uri) {
            Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
            if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                try {
                    desktop.browse(uri);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * A URL holding characters a URI forbids, such as a raw space, is printed and skipped.
         */
        public static void openWebpage(URL url) {
            try {
                openWebpage(url.toURI());
            } catch (URISyntaxException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static class Files {

        /**
         * Streams the file through MD5 in 1024-byte chunks and returns the 16 raw digest bytes;
         * the stream is closed even if reading throws.
         */
        public static byte[] createChecksum(String filename) throws Exception {
            try (InputStream fis = new FileInputStream(filename)) {

                byte[] buffer = new byte[1024];
                MessageDigest complete = MessageDigest.getInstance("MD5");
                int numRead;

                do {
                    numRead = fis.read(buffer);
                    // Skips the final -1, which would otherwise be passed as a length.
                    if (numRead > 0) {
                        complete.update(buffer, 0, numRead);
                    }
                } while (numRead != -1);

                return complete.digest();
            }
        }

        /**
         * Maps each file's prefixed path, with every occurrence of toRemove deleted, to its hex
         * MD5; if two keys collide the later one wins. Any exception, such as an unlistable
         * directory, is printed and the map built so far, possibly empty, is returned.
         */
        public static HashMap<String, String> getDirectoryListingHashcodes(String path, String toRemove) {
            HashMap<String, String> hashcodes = new HashMap<>();
            try {
                for (String s : getDirectoryListingRelative(path)) {
                    hashcodes.put(s.replace(toRemove, ""), getMD5Checksum(s));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return hashcodes;
        }

        /**
         * Returns null when the path does not exist, otherwise 32 lowercase hex characters.
         */
        public static String getMD5Checksum(String filename) throws Exception {
            if (!(new File(filename).exists())) {
                return null;
            }
            byte[] b = createChecksum(filename);
            String result = "";

            for (int i = 0; i < b.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1: byte
                // 0x0a becomes "10a", then "0a".
                result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
            }
            return result;
        }

        /**
         * Returns every non-directory entry at any depth as one flat list: the directory's own
         * entries first, then each subdirectory's contents in turn. A path that is not a listable
         * directory makes listFiles return null, which throws here.
         */
        public static ArrayList<File> getDirectoryListing(String directory) {
            File file = new File(directory);

            ArrayList<File> files = new ArrayList<>(Arrays.asList(file.listFiles()));

            ArrayList<File> toRemove = new ArrayList<>();
            ArrayList<File> toAdd = new ArrayList<>();

            // Subdirectories are removed after the loop, since changing files while iterating it
            // would throw ConcurrentModificationException.
            for (File f : files) {
                if (f.isDirectory()) {
                    toAdd.addAll(getDirectoryListing(f.getAbsolutePath()));
                    toRemove.add(f);
                }
            }

            files.addAll(toAdd);
            files.removeAll(toRemove);

            return files;
        }

        /**
         * Prefixes each path below the directory with the name as given, then reverses the list,
         * so the last subdirectory's contents come first and top-level files last.
         */
        public static ArrayList<String> getDirectoryListingRelative(String directoryName) {
            File directory = new File(directoryName);
            ArrayList<File> files = getDirectoryListing(directoryName);

            ArrayList<String> filepaths = new ArrayList<>();
            for (File f : files) {
                // The remainder after the absolute prefix starts with a separator, so "data" with
                // data/sub/a.txt gives "data//sub/a.txt" (on Windows "data\\sub\a.txt").
                filepaths.add(directoryName + File.separator + f.getAbsolutePath().replace(directory.getAbsolutePath(), ""));
            }
            Collections.reverse(filepaths);
            return filepaths;
        }
    }
}
