// Stand-in for the app's backend: a small working replacement server on loopback. It answers the
// actions of PassengerApi at /passengerapi_v1/index/YOUR_API_KEY/?type=..., keeps what the app
// sends, and speaks socket.io on the same port (engine.io over Jetty's WebSocket).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.socket.engineio.server.EngineIoServer;
import io.socket.engineio.server.JettyWebSocketHandler;
import io.socket.socketio.server.SocketIoNamespace;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Backend {

    static final Gson GSON = new Gson();

    /**
     * The action handlers by their type: each takes the request body and the lang, and answers
     * (JSON null answers an empty body).
     */
    public final Map<String, BiFunction<JsonObject, String, JsonElement>> actions = new ConcurrentHashMap<>();
    /** Other pages by their path (Google's web APIs, payment pages): each answers the request's text. */
    public final Map<String, Function<HttpServletRequest, String>> pages = new ConcurrentHashMap<>();
    /** Handlers of the events passengers' sockets emit, by event name: each takes the socket and the event's arguments. */
    public final Map<String, BiConsumer<SocketIoSocket, Object[]>> socketEvents = new ConcurrentHashMap<>();
    /** Connected passengers' sockets, by the passengerid of their connection. */
    final Map<String, SocketIoSocket> sockets = new ConcurrentHashMap<>();
    /** The core settings getcoreconfig answers with. */
    public JsonObject core;
    Accounts accounts;
    Trips trips;
    private Server server;

    public Backend() {
        reset();
    }

    /** Forgets all that was kept and changed: back to the data files and the actions' own answers. */
    public synchronized void reset() {
        actions.clear();
        pages.clear();
        socketEvents.clear();
        core = data("core.json");
        actions.put("getcoreconfig", (body, lang) -> reply(1, "", "detail", core));
        accounts = new Accounts(this);
        new Profiles(this);
        new GoogleApis(this);
        new Places(this);
        trips = new Trips(this);
        new TripHistory(this);
        new Payments(this);
    }

    /** Registers a passenger (or updates one) as sign-up does, and returns its details. */
    public JsonObject passenger(String phone, String name, String email) {
        return accounts.register(phone, name, email);
    }

    /** The last one-time code sent to a phone, as an SMS gateway would have delivered it. */
    public String codeFor(String phone) {
        return accounts.codeFor(phone);
    }

    /** Starts on 127.0.0.1 at the given port (0 for any free one) and returns this. */
    public Backend start(int port) throws Exception {
        EngineIoServer engineIo = new EngineIoServer();
        SocketIoNamespace namespace = new SocketIoServer(engineIo).namespace("/");
        namespace.on("connection", args -> {
            SocketIoSocket socket = (SocketIoSocket) args[0];
            String passengerId = socket.getInitialQuery().get("passengerid");
            if (passengerId != null) {
                sockets.put(passengerId, socket);
            }
            socket.registerAllEventListener((event, eventArgs) -> {
                BiConsumer<SocketIoSocket, Object[]> handler = socketEvents.get(event);
                if (handler != null) {
                    handler.accept(socket, eventArgs);
                }
            });
        });
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new WebSocketServlet() {
            @Override
            public void configure(WebSocketServletFactory factory) {
                factory.setCreator((request, response) -> new JettyWebSocketHandler(engineIo));
            }
        }), "/socket.io/*");
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                handle(request, response);
            }
        }), "/*");
        server.setHandler(context);
        server.start();
        return this;
    }

    public int port() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** The address the app's setting points at. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() throws Exception {
        server.stop();
    }

    private void handle(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Function<HttpServletRequest, String> page = pages.get(request.getRequestURI());
        if (page != null) {
            String text = page.apply(request);
            response.setContentType((text.startsWith("{") ? "application/json" : "text/html") + "; charset=utf-8");
            response.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
            return;
        }
        BiFunction<JsonObject, String, JsonElement> action = actions.get(request.getParameter("type"));
        if (!request.getRequestURI().startsWith("/passengerapi_v1/index/") || action == null) {
            response.sendError(404);
            return;
        }
        JsonObject body = new JsonObject();
        JsonElement parsed = JsonParser.parseReader(new InputStreamReader(request.getInputStream(), StandardCharsets.UTF_8));
        if (parsed.isJsonObject()) {
            body = parsed.getAsJsonObject();
        }
        JsonElement answer = action.apply(body, request.getParameter("lang"));
        response.setContentType("application/json; charset=utf-8");
        response.getOutputStream().write(answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A reply in the backend's shape: status, message and, where given, one more named member. */
    public static JsonObject reply(int status, String message, String name, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        if (name != null) {
            reply.add(name, value);
        }
        return reply;
    }

    /** A member of a request body as text, empty when missing. */
    static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static JsonObject data(String name) {
        try (InputStream in = Backend.class.getResourceAsStream("/" + name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(name, e);
        }
    }

    /** Runs the replacement alone: the port is the first argument, 4000 if none. */
    public static void main(String[] args) throws Exception {
        Backend backend = new Backend().start(args.length > 0 ? Integer.parseInt(args[0]) : 4000);
        System.out.println("backend listening at " + backend.url());
        backend.server.join();
    }
}
