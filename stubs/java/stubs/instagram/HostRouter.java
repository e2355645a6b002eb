/*
 * Part of the stand-in for Instagram's hosts: a URLStreamHandlerFactory that the host's part (the
 * launcher or a test) installs. While it is installed, https requests for Instagram's
 * web and media hosts (instagram.com, cdninstagram.com, fbcdn.net, facebook.com, ig.me and their
 * subdomains) go, path and query kept, to the address that the setting instagram.stub.address
 * names (StubServer's). The app's own code stays as it is. Other hosts are out of reach here.
 */
package stubs.instagram;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class HostRouter extends URLStreamHandler {

    private static final String[] HOSTS = {"instagram.com", "cdninstagram.com", "fbcdn.net", "facebook.com", "ig.me"};
    private static boolean installed;

    /**
     * Installs the router once per JVM. A JVM takes one factory only; where another class loader
     * (a second Robolectric sandbox) installed its copy of this router first, that copy reads
     * the same setting and stays.
     */
    public static synchronized void install() {
        if (installed) return;
        try {
            URL.setURLStreamHandlerFactory(protocol ->
                    "https".equals(protocol) ? new HostRouter() : null);
        } catch (Error alreadySet) {
            // the factory is set
        }
        installed = true;
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        String host = url.getHost().toLowerCase();
        String address = System.getProperty("instagram.stub.address");
        for (String routed : HOSTS) {
            if (address != null && (host.equals(routed) || host.endsWith("." + routed))) {
                return new URL("http://" + address + url.getFile()).openConnection();
            }
        }
        // Any other host, or any host while no address is set, fails here instead of being
        // reached.
        throw new IOException(host + " is out of reach here");
    }
}
