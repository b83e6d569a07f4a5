/*
 * Starts the HTTPS portal from stubs/ in a separate JVM once for the whole class, then runs
 * DailyCheckSKU against it through settings files written in a temporary folder. Each test expects
 * a DailyCheckSKUException and checks the error entries it carries: AK_INVALID when the portal
 * sends no SKU, CONNECT_FAIL when nothing listens, and none for a non-numeric port.
 */
package com.telvetor.vantage.license.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the SKU look-up against the stand-in licence portal in stubs/, started as its README says.
 */
public class DailyCheckSKUTest {
    private static Process portal;
    private static int portalPort;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Binding port 0 lets the system pick an unused port, and closing the socket frees it again
     * for whoever binds it next.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeClass
    public static void startPortal() throws Exception {
        // These properties point the JVM's default HTTPS client at the keystore holding the
        // portal's self-signed certificate, so the TLS handshake can succeed.
        System.setProperty("javax.net.ssl.trustStore", "stubs/localhost.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        portalPort = freePort();
        portal = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LicensePortal.java",
                String.valueOf(portalPort)).redirectErrorStream(true)
                .redirectOutput(new File("target/license-portal.log")).start();
        // Polls up to 300 times at 100 ms, about 30 seconds, until a plain TCP connect succeeds;
        // if the process has exited, the test fails at once instead of waiting out the loop.
        for (int tries = 0; tries < 300; tries++) {
            try (Socket socket = new Socket("localhost", portalPort)) {
                return;
            } catch (Exception notYet) {
                assertTrue("the stand-in portal stopped", portal.isAlive());
                Thread.sleep(100);
            }
        }
        fail("the stand-in portal did not start");
    }

    @AfterClass
    public static void stopPortal() {
        portal.destroy();
    }

    /**
     * Writes settings for localhost with the given port text and looks up a fixed AK; returns the
     * thrown exception, and fails the test if an SKU comes back instead.
     */
    private DailyCheckSKUException refusal(String port) throws Exception {
        File settings = GetDailyProPertyTest.writeSettings(folder.newFile(), "localhost", port,
                "/portal/getSKUs.jsp?AK=");
        try {
            new DailyCheckSKU().dailyCheckSKU("AK-0001", settings.getPath());
        } catch (DailyCheckSKUException e) {
            return e;
        }
        throw new AssertionError("an SKU was returned");
    }

    @Test
    public void portalRefusesTheAk() throws Exception {
        DailyCheckSKUException e = refusal(String.valueOf(portalPort));
        assertEquals(1, e.getErrVector().size());
        MyErrorInfo info = (MyErrorInfo) e.getErrVector().get(0);
        assertEquals(MyErrorCode.AK_INVALID, info.getErrCode());
        assertEquals("dailyCheckSKU", info.getErrField());
        assertEquals(" error code: 2  error field: dailyCheckSKU\n", e.toString());
    }

    @Test
    public void unreachablePortalOrBadPortIsReported() throws Exception {
        // A port just freed by freePort has no listener, so the connection is refused.
        DailyCheckSKUException e = refusal(String.valueOf(freePort()));
        assertEquals(1, e.getErrVector().size());
        assertEquals(MyErrorCode.CONNECT_FAIL, ((MyErrorInfo) e.getErrVector().get(0)).getErrCode());

        // A port that is not a number still raises the exception, but with an empty error list.
        assertTrue(refusal("not-a-port").getErrVector().isEmpty());
    }
}
