/*
 * Stand-in of the security cloud for tests and local runs: its XMPP endpoint. Just enough of a
 * client stream for Smack 4.0.7 as ConnectXmpp configures it (no TLS offered, SASL DIGEST-MD5
 * through the JDK's SaslServer, resource bind, session), then pushes refresh messages.
 */
package cloud;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.sasl.AuthorizeCallback;
import javax.security.sasl.RealmCallback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslServer;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

final class XmppServer {

    private static final String SASL_NS = "urn:ietf:params:xml:ns:xmpp-sasl";
    private final ServerSocket server;
    private final CloudServer cloud;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();

    XmppServer(int port, CloudServer cloud) throws IOException {
        this.cloud = cloud;
        server = new ServerSocket(port, 50, InetAddress.getByName(CloudServer.HOST));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Conn c = new Conn(server.accept());
                    conns.add(c);
                    Thread ct = new Thread(c, "cloud-xmpp");
                    ct.setDaemon(true);
                    ct.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "cloud-xmpp-accept");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    void close() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        for (Conn c : conns) c.close();
    }

    /** Drops every connection as a broken link does: the socket is reset, so the client's next read fails. */
    void dropAll() {
        for (Conn c : conns) {
            try {
                c.socket.setSoLinger(true, 0);
            } catch (IOException e) {
                // already closed
            }
            c.close();
        }
    }

    int count(String user) {
        int n = 0;
        for (Conn c : conns) if (user.equals(c.user) && c.jid != null) n++;
        return n;
    }

    /** Sends a chat message with the subject and JSON body to every bound connection of the user. */
    void send(String user, String subject, String jsonBody) {
        for (Conn c : conns) {
            if (user.equals(c.user) && c.jid != null) {
                c.write("<message type='chat' from='cloud@" + CloudServer.HOST + "' to='" + c.jid + "' id='"
                        + UUID.randomUUID() + "'><subject>" + esc(subject) + "</subject><body>" + esc(jsonBody)
                        + "</body></message>");
            }
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private final class Conn implements Runnable {
        private final Socket socket;
        private final Writer out;
        private SaslServer sasl;
        private volatile String user;   // set once authenticated
        private volatile String jid;    // set once a resource is bound: receives pushes

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void write(String s) {
            try {
                out.write(s);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }

        /** Splits the client stream into top-level stanzas; stream headers restart the stream. */
        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                StringBuilder stanza = new StringBuilder();
                int depth = 0;
                for (int ch = in.read(); ch >= 0; ch = in.read()) {
                    if (ch != '<') {
                        if (depth > 0) stanza.append((char) ch);
                        continue;
                    }
                    StringBuilder tag = new StringBuilder();
                    char quote = 0;
                    for (ch = in.read(); ch >= 0 && (ch != '>' || quote != 0); ch = in.read()) {
                        if (ch == '"' || ch == '\'') quote = quote == 0 ? (char) ch : quote == ch ? 0 : quote;
                        tag.append((char) ch);
                    }
                    String t = tag.toString();
                    if (t.startsWith("?") || t.startsWith("!")) continue;
                    if (t.startsWith("/stream:stream")) break;
                    if (t.startsWith("stream:stream")) {
                        openStream();
                        continue;
                    }
                    stanza.append('<').append(t).append('>');
                    depth += t.startsWith("/") ? -1 : t.endsWith("/") ? 0 : 1;
                    if (depth == 0) {
                        handle(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                .parse(new InputSource(new StringReader(stanza.toString()))).getDocumentElement());
                        stanza.setLength(0);
                    }
                }
            } catch (Exception e) {
                // connection closed or broken stream
            } finally {
                close();
            }
        }

        private void openStream() {
            write("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='"
                    + UUID.randomUUID() + "' from='" + CloudServer.HOST + "' version='1.0'><stream:features>"
                    + (user == null
                    ? "<mechanisms xmlns='" + SASL_NS + "'><mechanism>DIGEST-MD5</mechanism></mechanisms>"
                    : "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>")
                    + "</stream:features>");
        }

        private void handle(Element e) throws Exception {
            switch (e.getTagName()) {
                case "auth" -> {
                    sasl = Sasl.createSaslServer("DIGEST-MD5", "xmpp", CloudServer.HOST, Map.of(Sasl.QOP, "auth"), this::callbacks);
                    saslStep(new byte[0]);
                }
                case "response" -> {
                    if (sasl == null) {
                        write("<failure xmlns='" + SASL_NS + "'><not-authorized/></failure>");
                    } else if (sasl.isComplete()) {
                        user = sasl.getAuthorizationID();
                        write("<success xmlns='" + SASL_NS + "'/>");
                    } else {
                        String text = e.getTextContent().trim();
                        saslStep(text.isEmpty() || text.equals("=") ? new byte[0] : Base64.getMimeDecoder().decode(text));
                    }
                }
                case "iq" -> iq(e);
                // Presence and message stanzas from the client get no processing or reply here,
                // whereas an XMPP server under RFC 6120 acts on them, for example by broadcasting
                // presence.
                default -> { }  // presence, message, ...: ignored
            }
        }

        private void saslStep(byte[] response) {
            try {
                byte[] challenge = sasl.evaluateResponse(response);
                write("<challenge xmlns='" + SASL_NS + "'>" + Base64.getEncoder().encodeToString(challenge) + "</challenge>");
            } catch (Exception ex) {
                sasl = null;
                write("<failure xmlns='" + SASL_NS + "'><not-authorized/></failure>");
            }
        }

        private void callbacks(Callback[] callbacks) {
            String name = null;
            for (Callback cb : callbacks) {
                if (cb instanceof NameCallback n) {
                    name = n.getDefaultName();
                } else if (cb instanceof PasswordCallback p) {
                    String pw = cloud.xmppPassword(name);
                    if (pw != null) p.setPassword(pw.toCharArray());
                } else if (cb instanceof RealmCallback r) {
                    r.setText(r.getDefaultText());
                } else if (cb instanceof AuthorizeCallback a) {
                    a.setAuthorized(a.getAuthenticationID().equals(a.getAuthorizationID()));
                }
            }
        }

        private void iq(Element e) {
            String type = e.getAttribute("type");
            if (user == null || !(type.equals("get") || type.equals("set"))) return;
            Node child = e.getFirstChild();
            while (child != null && !(child instanceof Element)) child = child.getNextSibling();
            String head = "<iq type='result' id='" + e.getAttribute("id") + "'" + (jid == null ? "" : " to='" + jid + "'") + ">";
            if (child != null && ((Element) child).getTagName().equals("bind")) {
                String res = ((Element) child).getElementsByTagName("resource").getLength() > 0
                        ? ((Element) child).getElementsByTagName("resource").item(0).getTextContent() : "Smack";
                String bound = user + "@" + CloudServer.HOST + "/" + res;
                write(head + "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + bound + "</jid></bind></iq>");
                jid = bound;
            } else if (child != null && "jabber:iq:roster".equals(((Element) child).getAttribute("xmlns"))) {
                write(head + "<query xmlns='jabber:iq:roster'/></iq>");
            } else {
                // Every other get or set iq, session included, gets an empty result whatever its
                // payload. RFC 6120 instead has a server answer a get or set iq whose payload it
                // does not support with a service-unavailable error.
                write(head + "</iq>");
            }
        }
    }
}
