/*
 * Supplies X509 key and trust managers, building the process-wide defaults lazily from the
 * platform's default factory algorithms and caching them in volatile static fields. Each default
 * getter reads the cache once, creates a manager on a miss, and stores the result. Creation takes
 * the first X509 manager the factory returns and turns factory errors into null. Because null is
 * stored as is, a failed creation leaves the cache empty and the next call tries again. Each
 * instance also holds its own key and trust manager fields, which clone copies by reference.
 */
package com.cylalix.wicity.core.net.http.ssl;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * Holds the key and trust managers used for SSL, with lazily created defaults.
 */
public class SSLParametersImpl implements Cloneable {

    /**
     * Volatile so that a manager written by one thread is seen fully built by others; if two
     * threads miss at once, each builds one and the later write is the one kept.
     */
    private static volatile X509KeyManager defaultKeyManager;
    private static volatile X509TrustManager defaultTrustManager;

    private X509KeyManager keyManager;
    private X509TrustManager trustManager;

    protected X509KeyManager getKeyManager() { return keyManager; }
    protected X509TrustManager getTrustManager() { return trustManager; }

    /**
     * Shallow copy, so the clone shares the same manager objects; the class implements Cloneable,
     * so the catch only satisfies the checked exception.
     */
    @Override protected Object clone() { try {
        return super.clone();
    } catch (CloneNotSupportedException e) {
        throw new AssertionError(e);
    } }

    private static X509KeyManager getDefaultKeyManager() {
        X509KeyManager result = defaultKeyManager;
        if (result == null) {
            result = createDefaultKeyManager();
            defaultKeyManager = result;
        }
        return result;
    }

    private static X509KeyManager createDefaultKeyManager() {
        X509KeyManager result = null;
        try {
            String algorithm = KeyManagerFactory.getDefaultAlgorithm();
            KeyManagerFactory factory = KeyManagerFactory.getInstance(algorithm);
            // No key store or password is given, so which key managers come back depends on the
            // provider.
            factory.init(null, null);
            KeyManager[] keyManagers = factory.getKeyManagers();
            result = findX509KeyManager(keyManagers);
        } catch (NoSuchAlgorithmException ignored) {
        } catch (KeyStoreException ignored) {
        } catch (UnrecoverableKeyException ignored) {
        }
        return result;
    }

    /**
     * Returns the first X509 entry in factory order, or null when there is none, which the caller
     * then treats as a miss.
     */
    private static X509KeyManager findX509KeyManager(KeyManager[] keyManagers) {
        for (KeyManager keyManager : keyManagers) {
            if (keyManager instanceof X509KeyManager) {
                return (X509KeyManager) keyManager;
            }
        }
        return null;
    }

    /**
     * Returns the default trust manager, creating it on first use.
     * @return the default trust manager, or null if none could be created.
     */
    public static X509TrustManager getDefaultTrustManager() {
        X509TrustManager result = defaultTrustManager;
        if (result == null) {
            result = createDefaultTrustManager();
            defaultTrustManager = result;
        }
        return result;
    }

    private static X509TrustManager createDefaultTrustManager() {
        X509TrustManager result = null;
        try {
            String algorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);
            // The cast selects the KeyStore overload over the ManagerFactoryParameters one; a null
            // key store makes the factory use its default trust store.
            tmf.init((KeyStore) null);
            TrustManager[] trustManagers = tmf.getTrustManagers();
            result = findX509TrustManager(trustManagers);
            if (result instanceof TrustManagerImpl) {
                ((TrustManagerImpl) result).indexTrustAnchors();
            }
        } catch (NoSuchAlgorithmException | KeyStoreException | CertificateEncodingException
                | InvalidAlgorithmParameterException ignored) {
            // A failure here, including one from indexing anchors after a manager was found,
            // discards that manager, so nothing is cached.
            result = null;
        }
        return result;
    }

    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }

}
