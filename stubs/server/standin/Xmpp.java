// Part of the stand-in for the outside hosts (see StandIn.java): own code, answering from its own state.
package standin;

import com.google.gson.JsonObject;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

/**
 * The XMPP side of the stand-in: prosody (stubs/prosody.cfg.lua) on 127.0.0.1:5222, started here when it is
 * not running yet, and the stand-in's own account "standin", which sends StandIn.push messages to the
 * member's app (ICardObserver, signed in as uid@xmppService with the session id as its resource).
 */
final class Xmpp {

    static final String HOST = "127.0.0.1";
    static final int PORT = 5222;
    private static final String USER = "standin";
    private static final String PASSWORD = "standin-xmpp";

    /** One per copy of this class (Robolectric loads one per sandbox), so that copies do not push each other off. */
    private static final String RESOURCE = "standin-" + UUID.randomUUID();

    private static XMPPConnection connection;

    private Xmpp() {
    }

    /** Starts prosody from the project's root when nothing listens on 5222; it ends with this JVM. */
    static synchronized void ensureServer(Path dataDir) {
        if (listening()) {
            return;
        }
        try {
            Path root = dataDir.toAbsolutePath().getParent();
            File log = root.resolve("target/prosody/prosody.log").toFile();
            log.getParentFile().mkdirs();
            final Process prosody = new ProcessBuilder("prosody", "--config", "stubs/prosody.cfg.lua")
                    .directory(root.toFile()).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
            Runtime.getRuntime().addShutdownHook(new Thread(prosody::destroy));
            long end = System.currentTimeMillis() + 10000;
            while (!listening() && prosody.isAlive() && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
        } catch (Exception e) {
            System.err.println("Stand-in: prosody does not start (" + e + "); push messages stay undelivered");
        }
    }

    private static boolean listening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(HOST, PORT), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Sends body to each live session of the member; a member offline gets nothing (no offline store). */
    static void send(JsonObject member, String body) {
        String uid = StandIn.str(member, "uid");
        List<String> sessions = StandIn.liveSessions(StandIn.str(member, "userName"));
        synchronized (Xmpp.class) {
            try {
                for (String sessionId : sessions) {
                    Message message = new Message(uid + "@" + StandIn.str(member, "xmppService") + "/" + sessionId,
                            Message.Type.chat);
                    message.setBody(body);
                    connection().sendPacket(message);
                }
            } catch (Exception e) {
                System.err.println("Stand-in: push to " + uid + " not sent: " + e);
                connection = null;
            }
        }
    }

    /** The stand-in's signed-in connection; its account is registered in-band the first time. */
    private static XMPPConnection connection() throws Exception {
        if (connection != null && connection.isAuthenticated()) {
            return connection;
        }
        ConnectionConfiguration config = new ConnectionConfiguration(HOST, PORT, HOST);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setReconnectionAllowed(false);
        XMPPConnection c = new XMPPConnection(config);
        c.connect();
        try {
            c.login(USER, PASSWORD, RESOURCE);
        } catch (Exception notRegistered) {
            c.disconnect();
            c = new XMPPConnection(config);
            c.connect();
            c.getAccountManager().createAccount(USER, PASSWORD);
            c.login(USER, PASSWORD, RESOURCE);
        }
        connection = c;
        return c;
    }
}
