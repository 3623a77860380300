package server;

import java.io.File;
import java.net.InetSocketAddress;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.StanzaLoggingFilter;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.UserAuthorization;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the app's push server, an XMPP server beside its news server: Apache Vysper 0.7
 * on 127.0.0.1 (STARTTLS with a keystore), serving the stand-in server's "pushserver" domain. Its
 * accounts are the stand-in server's "pushaccounts" (made when a device's token arrives); the news
 * server pushes a notice to a device with {@link #send}. It writes the port it got into
 * "pushserver", which the push-server-info reply names.
 */
public final class PushXmppServer {
    private final XMPPServer xmpp;
    private final String domain;
    private final LoopbackEndpoint endpoint = new LoopbackEndpoint();

    private PushXmppServer(StandInServer news, File keystore, String password) throws Exception {
        JSONObject info = news.data().getJSONObject("pushserver");
        domain = info.getString("service");
        xmpp = new XMPPServer(domain);
        xmpp.setStorageProviderRegistry(new Registry(new Accounts(news, domain)));
        xmpp.addEndpoint(endpoint);
        xmpp.setTLSCertificateInfo(keystore, password);
        xmpp.start();
        info.put("host", "127.0.0.1").put("port", endpoint.acceptor.getLocalAddress().getPort());
    }

    /** Starts the push server of the news server's store; keystore (JKS) holds its TLS key. */
    public static PushXmppServer start(StandInServer news, File keystore, String password) throws Exception {
        return new PushXmppServer(news, keystore, password);
    }

    /** The news server sends body as a message from the server to user's account. */
    public void send(String user, String body) throws Exception {
        Entity to = EntityImpl.parse(user + "@" + domain);
        xmpp.getServerRuntimeContext().getStanzaRelay().relay(to, StanzaBuilder.createMessageStanza(
                EntityImpl.parse(domain), to, MessageStanzaType.NORMAL, null, body).build(),
                IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
    }

    public void stop() {
        xmpp.stop();
    }

    /** Vysper's in-memory storage with the store's accounts for logins. */
    private static final class Registry extends MemoryStorageProviderRegistry {
        Registry(Accounts accounts) {
            overridePolicy = OverridePolicy.ACCEPT;
            add(accounts);
        }
    }

    /** Logins and account checks against the store's "pushaccounts" (username, password). */
    private static final class Accounts implements UserAuthorization, AccountManagement {
        private final StandInServer news;
        private final String domain;

        Accounts(StandInServer news, String domain) {
            this.news = news;
            this.domain = domain;
        }

        private JSONObject account(Entity jid) {
            if (jid == null || !domain.equals(jid.getDomain())) {
                return null;
            }
            try {
                JSONArray accounts = news.data().getJSONArray("pushaccounts");
                synchronized (accounts) {
                    return StandInServer.find(news.all("pushaccounts"), "username", jid.getNode());
                }
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public boolean verifyCredentials(Entity jid, String password, Object credentials) {
            JSONObject account = account(jid);
            return account != null && account.optString("password").equals(password);
        }

        @Override
        public boolean verifyCredentials(String username, String password, Object credentials) {
            return verifyCredentials(EntityImpl.parseUnchecked(username.contains("@") ? username : username + "@" + domain),
                    password, credentials);
        }

        @Override
        public boolean verifyAccountExists(Entity jid) {
            return account(jid) != null;
        }

        @Override
        public void addUser(Entity jid, String password) {
            throw new UnsupportedOperationException("accounts are made by the news server");
        }

        @Override
        public void changePassword(Entity jid, String password) {
            throw new UnsupportedOperationException("accounts are made by the news server");
        }
    }

    /** What Vysper's TCPEndpoint does, but bound to 127.0.0.1 (TCPEndpoint binds every address). */
    private static final class LoopbackEndpoint implements Endpoint {
        private ServerRuntimeContext context;
        NioSocketAcceptor acceptor;

        @Override
        public void setServerRuntimeContext(ServerRuntimeContext context) {
            this.context = context;
        }

        @Override
        public void start() throws java.io.IOException {
            acceptor = new NioSocketAcceptor();
            DefaultIoFilterChainBuilder chain = new DefaultIoFilterChainBuilder();
            chain.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
            chain.addLast("loggingFilter", new StanzaLoggingFilter());
            acceptor.setFilterChainBuilder(chain);
            XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
                // mina-core 2.0.27 calls this on a half-closed socket; Vysper 0.7 was built before it
                public void inputClosed(IoSession session) {
                    session.closeNow();
                }
            };
            handler.setServerRuntimeContext(context);
            acceptor.setHandler(handler);
            acceptor.setReuseAddress(true);
            acceptor.bind(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void stop() {
            acceptor.unbind();
            acceptor.dispose();
        }
    }
}
