/*
 * Stand-in for the licence portal, for the tests and the example. It always refuses: it knows no
 * activation key, so every GET /portal/getSKUs.jsp?AK=... gets a page whose body holds no SKU.
 * Any other path is not found. It serves HTTPS on localhost with the self-signed certificate in
 * stubs/localhost.p12 (password changeit). Start it from the project folder:
 *     java stubs/LicensePortal.java PORT
 */
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LicensePortal {
    public static final String SKU_PATH = "/portal/getSKUs.jsp";

    public static void main(String[] args) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream("stubs/localhost.p12"), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        int port = Integer.parseInt(args[0]);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(SKU_PATH, exchange -> {
            URI uri = exchange.getRequestURI();
            boolean skuQuery = uri.getPath().equals(SKU_PATH) && String.valueOf(uri.getQuery()).startsWith("AK=");
            // No SKU for any AK: the body stays empty.
            byte[] page = (skuQuery ? "<html><body></body></html>" : "Not found").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(skuQuery ? 200 : 404, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        System.out.println("Licence portal stand-in on https://localhost:" + port + SKU_PATH + "?AK=");
    }
}
