package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the oldest push service's servers (com.quavitia.app.services.push.PushService):
 * - the route server, GET /v1.0/kcm/route/route/<suuid> -> {"k": "ip:port"}, names the push
 *   server below;
 * - the push server, a TCP server on 127.0.0.1 speaking the service's frames: version byte 0x10,
 *   op byte, 2-byte length, JSON body. 01 registers a connection: {suuid: [[appuuid, appuname,
 *   appname, channel, version], ...]}; 02 (heartbeat) is answered with 02; 83 acknowledges a
 *   message {"k": [seq, 0]}.
 * - POST /v1.0/kcm/push/send/<suuid> (body: the message) sends op 03 {"k": [seq, message]} to the
 *   connection registered under that id, waits for its 83 and answers {"seq", "acked"};
 *   GET /v1.0/kcm/push/apps/<suuid> gives the apps that id registered.
 */
final class CorePushApi {

    private CorePushApi() {
    }

    private static ServerSocket sServer;
    /** suuid -> the connection that registered it. */
    private static final Map<String, Conn> sConns = new HashMap<String, Conn>();
    /** suuid -> the apps it registered last. */
    private static final Map<String, JSONArray> sApps = new HashMap<String, JSONArray>();
    private static int sNextSeq = 1;

    static void registerPush(StubServer server) {
        server.route("/v1.0/kcm/route/route/", CorePushApi::route);
        server.route("/v1.0/kcm/push/send/", CorePushApi::send);
        server.route("/v1.0/kcm/push/apps/", r -> {
            JSONArray apps;
            synchronized (sConns) {
                apps = sApps.get(r.path.substring("/v1.0/kcm/push/apps/".length()));
            }
            return apps == null ? StubServer.Reply.status(404, "not registered") : StubServer.Reply.json(apps.toString());
        });
    }

    static StubServer.Reply route(StubServer.Request r) throws Exception {
        if (r.path.length() <= "/v1.0/kcm/route/route/".length())
            return StubServer.Reply.json("{}");
        return StubServer.Reply.json(new JSONObject().put("k", "127.0.0.1:" + pushPort()).toString());
    }

    static StubServer.Reply send(StubServer.Request r) throws Exception {
        String suuid = r.path.substring("/v1.0/kcm/push/send/".length());
        Conn c;
        int seq;
        synchronized (sConns) {
            c = sConns.get(suuid);
            seq = sNextSeq++;
        }
        if (c == null)
            return StubServer.Reply.status(404, "not connected");
        String message = new String(r.body, StandardCharsets.UTF_8);
        c.write(0x03, new JSONObject().put("k", new JSONArray().put(seq).put(message)).toString());
        boolean acked = c.awaitAck(seq, 5000);
        return StubServer.Reply.json(new JSONObject().put("seq", seq).put("acked", acked).toString());
    }

    private static synchronized int pushPort() throws IOException {
        if (sServer == null) {
            final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread t = new Thread(() -> {
                while (true) {
                    try {
                        new Conn(server.accept()).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "stub-push-server");
            t.setDaemon(true);
            t.start();
            sServer = server;
        }
        return sServer.getLocalPort();
    }

    /** One push service's connection. */
    static final class Conn extends Thread {
        private final Socket socket;
        private final java.util.Set<Integer> acks = new java.util.HashSet<Integer>();

        Conn(Socket socket) {
            super("stub-push-conn");
            setDaemon(true);
            this.socket = socket;
        }

        synchronized void write(int op, String body) throws IOException {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            out.write(new byte[] { 0x10, (byte) op, (byte) (b.length >> 8), (byte) b.length });
            out.write(b);
            out.flush();
        }

        boolean awaitAck(int seq, long ms) throws InterruptedException {
            long end = System.currentTimeMillis() + ms;
            synchronized (acks) {
                while (!acks.contains(seq)) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0)
                        return false;
                    acks.wait(left);
                }
                return true;
            }
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] head = new byte[4];
                    in.readFully(head);
                    byte[] body = new byte[(head[2] & 0xFF) << 8 | (head[3] & 0xFF)];
                    in.readFully(body);
                    String json = new String(body, StandardCharsets.UTF_8);
                    switch (head[1]) {
                    case 0x01:
                        JSONObject reg = new JSONObject(json);
                        synchronized (sConns) {
                            for (Iterator<String> i = reg.keys(); i.hasNext();) {
                                String suuid = i.next();
                                sConns.put(suuid, this);
                                sApps.put(suuid, reg.getJSONArray(suuid));
                            }
                        }
                        break;
                    case 0x02:
                        write(0x02, "");
                        break;
                    case (byte) 0x83:
                        JSONArray k = new JSONObject(json).getJSONArray("k");
                        synchronized (acks) {
                            acks.add(k.getInt(0));
                            acks.notifyAll();
                        }
                        break;
                    default:
                        break;
                    }
                }
            } catch (Exception e) {
                synchronized (sConns) {
                    sConns.values().removeIf(c -> c == this);
                }
                try {
                    socket.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
