/*
 * Builds SSLContext instances for HTTPS use. createSslContext trusts one certificate shipped in
 * the app's assets: it parses it as X.509, stores it in an empty in-memory PKCS12 key store and
 * initialises key and trust managers from that store, so peers are validated against that
 * certificate rather than the system CA set. createDefaultSslContext uses the platform's default
 * managers. defaultHostnameVerifier holds the HttpsURLConnection default captured when the class
 * loads.
 */
package org.bradalix.lib;

import android.app.Application;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public abstract class SslUtil {
    public static HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public static SSLContext createSslContext(Application application) throws IOException,
            KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException, CertificateException {
        SSLContext sslcontext = SSLContext.getInstance("SSL");
        // The certificate file comes from the app's assets; a missing file or an unparseable
        // certificate throws out of this method.
        InputStream caInput = application.getAssets().open("lin.cer");
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Certificate ca = cf.generateCertificate(caInput);

        // Create a KeyStore containing our trusted CAs
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Loading with a null stream creates an empty store, which is required before entries can
        // be set.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("tsl", ca);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The store holds only a certificate entry and no private key, so these key managers offer
        // no client certificate.
        kmf.init(keyStore, null);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trust managers built from this store accept only chains that lead to the one stored
        // certificate.
        tmf.init(keyStore);
        sslcontext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());
        caInput.close();
        return sslcontext;
    }

    public static SSLContext createDefaultSslContext() throws KeyManagementException,
            NoSuchAlgorithmException {
        SSLContext sslcontext = SSLContext.getInstance("SSL");
        // 使用系统默认的证书校验
        sslcontext.init(null, null, new SecureRandom());
        return sslcontext;
    }

}
