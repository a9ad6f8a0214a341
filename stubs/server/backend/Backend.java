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
    /** Files by their path (passengers' photos), answered as they are. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Handlers of the events passengers' sockets emit, by event name: each takes the socket and the event's arguments. */
    public final Map<String, BiConsumer<SocketIoSocket, Object[]>> socketEvents = new ConcurrentHashMap<>();
    /** Connected passengers' sockets, by the passengerid of their connection. */
    final Map<String, SocketIoSocket> sockets = new ConcurrentHashMap<>();
    /** The core settings getcoreconfig answers with. */
    public JsonObject core;
    Accounts accounts;
    public Profiles profiles;
    Trips trips;
    TripHistory tripHistory;
    private Server server;

    public Backend() {
        reset();
    }

    /** Forgets all that was kept and changed: back to the data files and the actions' own answers. */
    public synchronized void reset() {
        actions.clear();
        pages.clear();
        files.clear();
        socketEvents.clear();
        core = data("core.json");
        actions.put("getcoreconfig", (body, lang) -> reply(1, "", "detail", core));
        accounts = new Accounts(this);
        profiles = new Profiles(this);
        new GoogleApis(this);
        new Places(this);
        trips = new Trips(this);
        tripHistory = new TripHistory(this);
        new Payments(this);
    }

    /** Registers a passenger (or updates one) as sign-up does, and returns its details. */
    public JsonObject passenger(String phone, String name, String email) {
        return accounts.register(phone, name, email);
    }

    /** The driver offered a waiting booking accepts it (as his device would): the passenger hears update_trip_status 1. */
    public boolean acceptBooking(String tripId) {
        return trips.accept(tripId);
    }

    /** The driver offered a waiting booking turns it down: the passenger hears update_trip_status -1. */
    public boolean refuseBooking(String tripId) {
        return trips.refuse(tripId);
    }

    /** A trip moves on to a travel status (2 arrived, 3 started, 4 completed, 5 finished, ...), told to its passenger. */
    public boolean advanceTrip(String tripId, int status, String message) {
        return trips.advance(tripId, status, message);
    }

    /** The driver of a started trip starts (true) or stops (false) the waiting timer: the passenger hears update_trip_status 3. */
    public boolean waitTrip(String tripId, boolean waiting) {
        return tripHistory.waiting(tripId, waiting);
    }

    /** The address the invoice of a trip was mailed to, or null when none was asked for. */
    public String invoiceSentTo(String tripId) {
        return tripHistory.invoices.get(tripId);
    }

    /** A copy of a kept booking (null tripId: the latest one), or null. */
    public JsonObject booking(String tripId) {
        JsonObject booking = trips.bookings.get(tripId != null ? tripId : String.valueOf(trips.bookings.keySet().stream()
                .mapToInt(Integer::parseInt).max().orElse(0)));
        return booking == null ? null : booking.deepCopy();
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
                socket.on("disconnect", reason -> sockets.remove(passengerId, socket));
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
        byte[] file = files.get(request.getRequestURI());
        if (file != null) {
            response.setContentType(request.getServletContext().getMimeType(request.getRequestURI()));
            response.getOutputStream().write(file);
            return;
        }
        Function<HttpServletRequest, String> page = pages.get(request.getRequestURI());
        if (page != null) {
            write(response, page.apply(request));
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
        // Actions that send their values as query parameters read them as the body's.
        for (String name : request.getParameterMap().keySet()) {
            if (!body.has(name)) {
                body.addProperty(name, request.getParameter(name));
            }
        }
        JsonElement answer = action.apply(body, request.getParameter("lang"));
        // A string answers as its text (a page's HTML); anything else as JSON.
        write(response, answer.isJsonPrimitive() && answer.getAsJsonPrimitive().isString() ? answer.getAsString() : answer.toString());
    }

    private static void write(HttpServletResponse response, String text) throws IOException {
        response.setContentType((text.startsWith("{") || text.equals("null") ? "application/json" : "text/html") + "; charset=utf-8");
        response.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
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
