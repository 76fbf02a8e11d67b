package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the web sites whose home page the website test loads (https://<address>, see
 * HtmlTestSpeedEndActivity): HTTPS on 127.0.0.1:443 answering any path and method with one small
 * home page, backend-files/Demo/web/index.html. Its certificate is https-keystore.p12 (self-signed,
 * subject alternative names IP 127.0.0.1 and DNS localhost, password "stubpass"), made once with
 * the JDK's keytool; the build has the test JVM trust it (javax.net.ssl.trustStore in the pom).
 */
public class WebSite {
    static final char[] PASSWORD = "stubpass".toCharArray();

    /** The path of every request, in order. */
    public final List<String> requested = Collections.synchronizedList(new ArrayList<String>());

    final HttpsServer server;
    final byte[] page;

    WebSite() throws Exception {
        page = Backend.read(WebSite.class.getResourceAsStream("/backend-files/Demo/web/index.html"));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(WebSite.class.getResourceAsStream("/https-keystore.p12"), PASSWORD);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(Backend.HOST, 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            requested.add(ex.getRequestURI().getPath());
            Backend.read(ex.getRequestBody());
            Backend.reply(ex, 200, "text/html;charset=utf-8", page);
        } finally {
            ex.close();
        }
    }

    public void stop() {
        server.stop(0);
    }
}
