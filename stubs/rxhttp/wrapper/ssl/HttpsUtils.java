// Stand-in for the RxHttp library's HTTPS set-up (rxhttp.wrapper.ssl.HttpsUtils):
// getSslSocketFactory() gives the socket factory and trust manager made from the platform's
// trusted certificates.
package rxhttp.wrapper.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsUtils {

    /** The socket factory and the trust manager it uses. */
    public static class SSLParams {
        public final SSLSocketFactory sSLSocketFactory;
        public final X509TrustManager trustManager;

        SSLParams(SSLSocketFactory factory, X509TrustManager trustManager) {
            sSLSocketFactory = factory;
            this.trustManager = trustManager;
        }
    }

    /**
     * Builds the trust from the platform's trusted certificates, unlike RxHttp, whose no-argument
     * getSslSocketFactory() accepts any server certificate.
     */
    public static SSLParams getSslSocketFactory() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(null, new TrustManager[]{manager}, null);
                    return new SSLParams(context.getSocketFactory(), (X509TrustManager) manager);
                }
            }
            throw new IllegalStateException("no X509 trust manager");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
