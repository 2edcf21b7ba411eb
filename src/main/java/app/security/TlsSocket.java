/*
 * Wraps an SSLSocket and narrows what it will negotiate. The constructor first sets protocols to
 * the supported list minus named entries, with more removed on Android N and later, then enables
 * only cipher suites the pattern does not match. Later setEnabledProtocols calls pass through,
 * except a lone special name, which is expanded into a list.
 */
package app.security;

import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocket;

/**
 * 包装SSLSocket，移除部分协议并过滤加密套件
 */
public final class TlsSocket extends SSLSocketWrapper {

    /**
     * Always false here, so setEnabledProtocols expands from the supported protocols, not the
     * currently enabled ones.
     */
    public final boolean useEnabledProtocols;

    public TlsSocket(SSLSocket socket) {
        super(socket);
        useEnabledProtocols = false;
        restrictProtocols(socket);
        restrictCipherSuites(socket);
    }

    private void restrictProtocols(SSLSocket socket) {
        ArrayList enabledProtocols = new ArrayList<>(Arrays.asList(socket.getSupportedProtocols()));
        // List.remove drops only the first matching entry and does nothing when the name is
        // absent, so a platform lacking a protocol is unaffected.
        enabledProtocols.remove(com.gamesec.StringDecoder.decode(""));
        enabledProtocols.remove(com.gamesec.StringDecoder.decode(""));
        // 从Android N起再额外移除两个协议
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            enabledProtocols.remove(com.gamesec.StringDecoder.decode(""));
            enabledProtocols.remove(com.gamesec.StringDecoder.decode(""));
        }
        String[] arr = (String[]) enabledProtocols.toArray(new String[enabledProtocols.size()]);
        delegate.setEnabledProtocols(arr);
    }

    /**
     * 只启用不匹配过滤规则的加密套件
     *
     * @param socket
     */
    private void restrictCipherSuites(SSLSocket socket) {
        ArrayList list = new ArrayList<>(10);
        Pattern pattern = Pattern.compile(com.gamesec.StringDecoder.decode(""));
        for (String protocol : socket.getSupportedCipherSuites()) {
            Matcher m = pattern.matcher(protocol);
            // matches() must fit the whole suite name, so a suite is excluded only when the
            // pattern matches it entirely.
            if (!m.matches()) {
                list.add(protocol);
            }
        }

        String[] arr = (String[]) list.toArray(new String[list.size()]);
        delegate.setEnabledCipherSuites(arr);
    }

    @Override
    public final void setEnabledProtocols(String[] protocols) {
        if (protocols != null && protocols.length == 1 && com.gamesec.StringDecoder.decode("").equals(protocols[0])) {
            List enabledProtocols = useEnabledProtocols ? Arrays.asList(delegate.getEnabledProtocols())
                    : Arrays.asList(delegate.getSupportedProtocols());
            List<String> newProtocols = new ArrayList<String>(enabledProtocols);
            // For example, with five supported protocols the two names are removed if present,
            // leaving at least three; a list of one or none is passed on unchanged after a
            // warning.
            if (newProtocols.size() > 1) {
                newProtocols.remove(com.gamesec.StringDecoder.decode(""));
                newProtocols.remove(com.gamesec.StringDecoder.decode(""));
            } else {
                Log.w(com.gamesec.StringDecoder.decode(""), com.gamesec.StringDecoder.decode("") + newProtocols);
            }
            protocols = newProtocols.toArray(new String[newProtocols.size()]);
        }
        delegate.setEnabledProtocols(protocols);
    }
}
