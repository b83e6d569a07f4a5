/*
 * Tests how GetDailyProPerty reads and writes the portal site, port and SKU URL path in properties
 * files under a temporary folder. The tests cover rereading a file after it changes, answering for
 * a missing file and writing it with defaults, changing one value, and restoring all defaults.
 * DailyCheckSKUTest also uses writeSettings to build its settings files.
 */
package com.telvetor.vantage.license.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GetDailyProPertyTest {
    /**
     * Shared by every call in this JVM, so successive files get 1000 ms, 2000 ms and so on, all
     * distinct and each later than the one before.
     */
    private static long stamp;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit 4 builds a new test object for each test method, so each test gets its own instance.
     */
    private final GetDailyProPerty proper = new GetDailyProPerty();

    /**
     * Writes a settings file. GetDailyProPerty reads a file again only when its modification
     * time differs from the last one read, so each file written gets a time of its own.
     */
    static File writeSettings(File file, String site, String port, String url) throws IOException {
        Properties settings = new Properties();
        settings.setProperty(DailyCommon.NOTIFY_URL_SITE, site);
        settings.setProperty(DailyCommon.NOTIFY_PORT_NUM, port);
        settings.setProperty(DailyCommon.NOTIFY_CHECK_SKU_URL, url);
        try (FileOutputStream out = new FileOutputStream(file)) {
            settings.store(out, null);
        }
        // Whole seconds suit file systems that keep coarse times; a false result from
        // setLastModified means the time was not set, so the test fails here.
        assertTrue(file.setLastModified(++stamp * 1000));
        return file;
    }

    /**
     * Reads the file directly, not through GetDailyProPerty, so the check covers what was actually
     * written to disk.
     */
    private static void assertDefaults(File file) throws IOException {
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            saved.load(in);
        }
        assertEquals("www.license-portal.example", saved.getProperty(DailyCommon.NOTIFY_URL_SITE));
        assertEquals("443", saved.getProperty(DailyCommon.NOTIFY_PORT_NUM));
        assertEquals("/portal/getSKUs.jsp?AK=", saved.getProperty(DailyCommon.NOTIFY_CHECK_SKU_URL));
    }

    @Test
    public void readsTheKeysAndRereadsAChangedFile() throws Exception {
        File file = writeSettings(folder.newFile("portal.properties"), "localhost", "8443", "/sku?AK=");
        assertEquals("localhost", proper.getSysInfo(file.getPath(), DailyCommon.NOTIFY_URL_SITE));
        assertEquals("8443", proper.getSysInfo(file.getPath(), DailyCommon.NOTIFY_PORT_NUM));
        assertEquals("/sku?AK=", proper.getSysInfo(file.getPath(), DailyCommon.NOTIFY_CHECK_SKU_URL));

        // Rewriting the same path moves its time to the next stamp, so the reads below must return
        // the new site and port.
        writeSettings(file, "portal.local", "9443", "/sku?AK=");
        assertEquals("portal.local", proper.getSysInfo(file.getPath(), DailyCommon.NOTIFY_URL_SITE));
        assertEquals("9443", proper.getSysInfo(file.getPath(), DailyCommon.NOTIFY_PORT_NUM));
    }

    @Test
    public void createsAMissingFileWithDefaultsAfterAnotherWasLoaded() throws Exception {
        // Loading one file first checks that a later request for a different path is not answered
        // from the first file's values.
        File loaded = writeSettings(folder.newFile("loaded.properties"), "localhost", "8443", "/sku?AK=");
        assertEquals("localhost", proper.getSysInfo(loaded.getPath(), DailyCommon.NOTIFY_URL_SITE));
        File missing = new File(folder.getRoot(), "missing.properties");
        // The missing file is answered with the default site and is also created on disk with all
        // three defaults.
        assertEquals("www.license-portal.example", proper.getSysInfo(missing.getPath(), DailyCommon.NOTIFY_URL_SITE));
        assertDefaults(missing);
    }

    @Test
    public void setSysInfoChangesTheValueAndSetDailyDefaultWritesTheDefaults() throws Exception {
        File file = writeSettings(folder.newFile("portal.properties"), "localhost", "8443", "/sku?AK=");
        // Reading back right after setSysInfo shows the new port without any rewrite through
        // writeSettings.
        proper.setSysInfo(file.getPath(), DailyCommon.NOTIFY_PORT_NUM, "9443");
        assertEquals("9443", proper.getSysInfo(file.getPath(), DailyCommon.NOTIFY_PORT_NUM));

        // The custom site, port and URL are replaced by the same defaults a missing file gets.
        proper.setDailyDefault(file.getPath());
        assertDefaults(file);
    }
}
