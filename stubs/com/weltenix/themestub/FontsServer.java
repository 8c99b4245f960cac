/*
 * Replacement, on this machine, for the web font service that can't be had here (the Google Fonts
 * developer list and its CSS API). One HTTP server on the address given to start() serves, below
 * that URL's path, the TrueType fonts of a folder of this machine (e.g. /usr/share/fonts/...):
 *   GET webfonts/v1/webfonts                -> {"items":[{family,category,subsets,files:{regular}}..]}
 *   GET css2?family={family}&text={text}    -> an @font-face rule whose url(...) is the font file
 *   GET fonts/{file}                        -> the font file
 * Each family is read from its font file; its regular face is the file whose font name is the
 * family name. The app reaches it through util.ServerUrls, whose system properties
 * setSystemProperties() sets (smsshare.webfonts.url, smsshare.fontscss.url).
 * It speaks HTTPS (the app fetches font files over https only), with a self-signed certificate
 * for 127.0.0.1 and localhost made once per JVM by trustLocalhost(), which also makes the JVM
 * trust it (javax.net.ssl.trustStore); clients built before that call don't trust it, so the tests'
 * run calls it first (src/test/java/com/weltenix/smsshare2/LocalhostTrust).
 */
package com.weltenix.themestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.DERNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Lists each TrueType family found in one folder and serves that list, a one-rule CSS and the font
 * files. Where a family has several files, it prefers the file whose font name equals the family
 * name. Everything goes over HTTPS, using a self-signed certificate that trustLocalhost() makes
 * the JVM trust.
 */
public class FontsServer {
    private final File folder;
    private final HttpServer server;
    private final String baseUrl;
    /** family -> file of its regular face */
    private final Map<String, File> families = new LinkedHashMap<>();

    public static FontsServer start(String baseUrl, File fontFolder) throws IOException {
        return new FontsServer(URI.create(baseUrl), fontFolder);
    }

    private FontsServer(URI uri, File folder) throws IOException {
        this.folder = folder;
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".ttf"));
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                try {
                    Font font = Font.createFont(Font.TRUETYPE_FONT, f);
                    String family = font.getFamily();
                    if (font.getFontName().equals(family) || !families.containsKey(family)) {
                        if (!families.containsKey(family) || font.getFontName().equals(family)) {
                            families.put(family, f);
                        }
                    }
                } catch (Exception e) {
                    // not a readable TrueType font: not listed
                }
            }
        }
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        if (!path.endsWith("/")) path += "/";
        final String root = path;
        HttpsServer https = HttpsServer.create(new InetSocketAddress(uri.getHost(), Math.max(uri.getPort(), 0)), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        server = https;
        server.createContext(root, exchange -> {
            try {
                handle(exchange, exchange.getRequestURI().getPath().substring(root.length()));
            } catch (Exception e) {
                ThemeServer.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        baseUrl = "https://" + uri.getHost() + ":" + server.getAddress().getPort() + root;
    }

    /**
     * Makes (once per JVM: the files are named in system properties) a key and a self-signed
     * certificate for 127.0.0.1 and localhost, keeps them in a key store, and writes a trust store
     * holding the certificate that javax.net.ssl.trustStore points at.
     */
    public static synchronized void trustLocalhost() throws IOException {
        if (System.getProperty(KEY_STORE) != null) return;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            X500Name name = new X500Name("CN=localhost");
            long now = System.currentTimeMillis();
            V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
            tbs.setSerialNumber(new ASN1Integer(now));
            tbs.setIssuer(name);
            tbs.setSubject(name);
            tbs.setStartDate(new Time(new Date(now - 86400000L)));
            tbs.setEndDate(new Time(new Date(now + 30 * 86400000L)));
            tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
            AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
            tbs.setSignature(algorithm);
            tbs.setExtensions(new Extensions(new Extension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                    new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost")}).getEncoded())));
            TBSCertificate body = tbs.generateTBSCertificate();
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(pair.getPrivate());
            signature.update(body.getEncoded());
            ASN1EncodableVector cert = new ASN1EncodableVector();
            cert.add(body);
            cert.add(algorithm);
            cert.add(new DERBitString(signature.sign()));
            Certificate certificate = CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(new DERSequence(cert).getEncoded()));

            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(null, null);
            keys.setKeyEntry("localhost", pair.getPrivate(), PASSWORD, new Certificate[] {certificate});
            // the JVM's own certificate authorities stay trusted beside it
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
            if (cacerts.isFile()) {
                KeyStore jdk = KeyStore.getInstance(cacerts, "changeit".toCharArray());
                for (String alias : java.util.Collections.list(jdk.aliases())) {
                    if (jdk.isCertificateEntry(alias)) trust.setCertificateEntry(alias, jdk.getCertificate(alias));
                }
            }
            trust.setCertificateEntry("localhost", certificate);
            File keyFile = File.createTempFile("localhost-key", ".p12");
            File trustFile = File.createTempFile("localhost-trust", ".p12");
            keyFile.deleteOnExit();
            trustFile.deleteOnExit();
            try (OutputStream out = new FileOutputStream(keyFile)) {
                keys.store(out, PASSWORD);
            }
            try (OutputStream out = new FileOutputStream(trustFile)) {
                trust.store(out, PASSWORD);
            }
            System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
            System.setProperty(KEY_STORE, keyFile.getPath());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static final String KEY_STORE = "smsshare.localhost.keystore";
    private static final char[] PASSWORD = "localhost".toCharArray();

    /** The server side of TLS, with the key and certificate of trustLocalhost(). */
    private static SSLContext serverContext() throws IOException {
        trustLocalhost();
        try (InputStream in = new FileInputStream(System.getProperty(KEY_STORE))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void setSystemProperties() {
        System.setProperty("smsshare.webfonts.url", baseUrl + "webfonts/v1/webfonts?sort=popularity");
        System.setProperty("smsshare.fontscss.url", baseUrl + "css2");
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex, String route) throws IOException, JSONException {
        // The query is ignored here, key and sort included, unlike the Google Fonts Developer API,
        // which refuses a request without an API key; items come in file-name order instead of by
        // popularity.
        if (route.equals("webfonts/v1/webfonts")) {
            JSONArray items = new JSONArray();
            for (Map.Entry<String, File> e : families.entrySet()) {
                String family = e.getKey();
                // The category is guessed from the family name only, so it is never display or
                // handwriting, two categories that Google Fonts also uses.
                String category = family.contains("Mono") ? "monospace" : family.contains("Serif") ? "serif" : "sans-serif";
                // Each item has only a latin subset and a regular file, without the variants,
                // version and lastModified fields that the Google Fonts list carries.
                items.put(new JSONObject()
                        .put("family", family)
                        .put("category", category)
                        .put("subsets", new JSONArray().put("latin"))
                        .put("files", new JSONObject().put("regular", baseUrl + "fonts/" + e.getValue().getName())));
            }
            ThemeServer.sendJson(ex, 200, new JSONObject().put("kind", "webfonts#webfontList").put("items", items).toString());
        } else if (route.equals("css2")) {
            // The text parameter is ignored and the whole font file is served, whereas Google's
            // css2 API cuts the font down to those characters. A family with an axis suffix, such
            // as Roboto:wght@400, is not parsed and gets 400.
            String family = null;
            String query = ex.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("family=")) family = URLDecoder.decode(pair.substring(7), "UTF-8").replace('+', ' ');
            }
            File file = family == null ? null : families.get(family);
            if (file == null) {
                ThemeServer.send(ex, 400, "text/plain", "unknown family".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String css = "@font-face {\n  font-family: '" + family + "';\n  font-style: normal;\n  font-weight: 400;\n  src: url("
                    + baseUrl + "fonts/" + file.getName() + ") format('truetype');\n}\n";
            ThemeServer.send(ex, 200, "text/css; charset=utf-8", css.getBytes(StandardCharsets.UTF_8));
        } else if (route.startsWith("fonts/")) {
            ThemeServer.sendFile(ex, new File(folder, route.substring("fonts/".length())));
        } else {
            ThemeServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }
}
