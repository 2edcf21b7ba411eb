/*
 * Downloads a URL into a local file or a caller-supplied stream over HttpURLConnection and reports
 * the outcome as a boolean. downloadFile opens the target file and passes that stream to
 * downloadTo. downloadTo configures the connection, installs an SSLContext from initTrustManager
 * for HTTPS, and copies the body only on a 200 response. initTrustManager wraps the platform's
 * default X509 trust manager in DelegatingTrustManager before initializing the context. Both
 * download methods catch exceptions, print them, and return false.
 */
package app.security;

import android.os.Build;

import app.util.Logger2;

import com.gamesec.StringDecoder;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public abstract class FileDownloader {

    /**
     * Tag passed to Logger2 by initTrustManager when it cannot set up a trust manager.
     */
    public static final String LOG_TAG = StringDecoder.decode("");

    /**
     * Returns downloadTo's result. It returns false if the file cannot be opened or if anything
     * throws, and the stream is closed in finally on every path.
     */
    public static boolean downloadFile(String url, String path) {
        boolean res = false;
        FileOutputStream fos = null;
        try {
            // FileOutputStream creates or truncates the file first. A failed download can
            // therefore leave an empty or partial file at path.
            fos = new FileOutputStream(path);
            res = downloadTo(url, fos);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (fos != null) fos.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Returns true only when the status is 200 and the whole body has been copied without an
     * exception. The caller owns out, and it is not closed here.
     */
    public static boolean downloadTo(String downloadUrl, FileOutputStream out) {
        boolean res = false;
        HttpURLConnection connection = null;
        String method = StringDecoder.decode("");
        BufferedInputStream bis = null;
        try {
            URL url = new URL(downloadUrl);
            connection = (HttpURLConnection) url.openConnection();
            // Redirects are not followed, so a 3xx response ends with false because only 200 is
            // accepted below.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty(StringDecoder.decode(""), StringDecoder.decode(""));
            connection.setUseCaches(false);
            connection.setDoInput(true);
            // Connecting and reading each time out after 10000 ms. The timeout surfaces as an
            // exception caught below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            if (connection instanceof HttpsURLConnection) {
                // initTrustManager can return null, in which case getSocketFactory throws a
                // NullPointerException that the catch turns into false.
                SSLContext context = initTrustManager(SSLContext.getInstance(StringDecoder.decode("")));
                // Below API level KITKAT the socket factory is wrapped in TlsSocketFactory. Later
                // levels use the context's factory directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    ((HttpsURLConnection)connection).setSSLSocketFactory(new TlsSocketFactory(context.getSocketFactory()));
                } else {
                    ((HttpsURLConnection)connection).setSSLSocketFactory(context.getSocketFactory());
                }
            }

            connection.setRequestMethod(method);
            // Only the method matching this decoded value connects explicitly with output
            // disabled. Any other method enables output and is connected later by getResponseCode.
            if (method.equals(StringDecoder.decode(""))) {
                connection.setDoOutput(false);
                connection.connect();
            }
            else {
                connection.setDoOutput(true);
            }

            // Any status other than 200, such as 204 or 206, leaves res false and the body unread.
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                bis = new BufferedInputStream(connection.getInputStream());
                byte[] data = new byte[2048];
                int count;
                // read returns -1 at end of stream and may fill fewer than 2048 bytes, so only
                // count bytes are written each time.
                while ((count = bis.read(data)) != -1) {
                    out.write(data, 0, count);
                }
                res = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (bis != null) bis.close();
            } catch (Exception ignored) {}
            // Uses a separate try so that a failure while closing the stream still lets the
            // connection disconnect.
            try {
                if (connection != null) connection.disconnect();
            } catch (Exception ignored) {}
        }
        return res;
    }

    /**
     * Initializes the given context with the first X509TrustManager from the default factory,
     * wrapped in DelegatingTrustManager. Returns null if there is none. If an exception is thrown,
     * it logs and returns the context it was given, which may not be initialized.
     */
    public static SSLContext initTrustManager(SSLContext context) {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust anchors.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager realTrustManager = null;
            for (TrustManager mgr : trustManagerFactory.getTrustManagers()) {
                if (mgr instanceof X509TrustManager) {
                    realTrustManager = (X509TrustManager) mgr;
                    break;
                }
            }
            if (realTrustManager != null) {
                context.init(null, new TrustManager[]{
                        new DelegatingTrustManager(realTrustManager)
                }, null);
            }
            else {
                Logger2.logError(LOG_TAG, StringDecoder.decode(""));
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logError(LOG_TAG, StringDecoder.decode(""));
        }
        return context;
    }

}
