/*
 * Runs a small HTTP server on a fixed port so remote clients can send GET and POST requests to the
 * device manager over HTTP. connect opens the server socket and starts a daemon listener thread,
 * which accepts one socket at a time, binds it to an Apache HttpCore server connection and serves
 * all of its requests before accepting the next. Every request goes to one handler, which passes
 * GET request lines to a GET parser and POST bodies to a POST parser and wraps their text in an
 * XML reply. disconnect clears a shared volatile flag and closes the server socket, which ends the
 * accept loop.
 */
package zalritia.dm.connections.http;

import zalritia.dm.DeviceManagerServiceList;
import zalritia.dm.InterfaceType;
import zalritia.dm.connections.IDeviceConnection;
import zalritia.dm.connections.IDeviceIO;
import zalritia.dm.types.ConnectionType;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpServerConnection;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.SyncBasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ImmutableHttpProcessor;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;
import org.apache.http.util.EntityUtils;

/**
 * Device connection with no single peer: each remote client gets its own short-lived socket, so
 * getClient returns null and isConnected is constant.
 */
public class HttpConnection implements IDeviceConnection {
    /**
     * connect binds to this port on every local address; if another process holds it, the server
     * never starts.
     */
    protected static final int HTTP_SERVER_PORT = 64211;
    protected static final int HTTP_OK = 200;
    protected static final int HTTP_BAD_REQUEST = 400;
    protected DeviceManagerServiceList deviceList;
    /**
     * Volatile because disconnect writes it on the caller's thread while the listener thread reads
     * it in its accept loop.
     */
    private volatile boolean continueListeningToClient = true;

    /**
     * Holds the outer object so the request handler can pass it to the POST parser; it equals
     * HttpConnection.this.
     */
    private HttpConnection instance;
    /**
     * Only stored and returned by getDeviceUrl; the server socket does not use it.
     */
    private String url = "";

    private static final Logger logger = Logger.getLogger(HttpConnection.class
            .getName());

    RequestListenerThread requestListenerThread;
    private ServerSocket serversocket;

    /**
     * Records whether setReuseAddress succeeded; the listener copies it into its HTTP parameters
     * in both its constructor and run.
     */
    private boolean reuseAddress = false;

    public HttpConnection(DeviceManagerServiceList deviceList) {
        instance = this;
        this.deviceList = deviceList;
    }

    @Override
    public IDeviceIO connect(String url)
            throws IOException {
        this.url = url;
        try {
            // A bind failure throws here, skips the listener thread and falls through to the
            // warning below.
            serversocket = new ServerSocket(HTTP_SERVER_PORT);

            try {
                serversocket.setReuseAddress(true);
                reuseAddress = true;
            } catch (SocketException se) {
                // A failure here is not fatal: the server still starts, just without address
                // reuse.
                reuseAddress = false;
                logger.warning("Exception setting reuse address :" + se);
                se.printStackTrace();
            }

            // The listener's constructor reads reuseAddress, so it must be created after the try
            // above has set that field.
            requestListenerThread = new RequestListenerThread();
            // Daemon, so a blocked accept does not keep the JVM alive after other threads end.
            requestListenerThread.setDaemon(true);
            requestListenerThread.start();
        } catch (Exception e) {
            logger.warning("Unable to start Http Server on port "
                    + HTTP_SERVER_PORT
                    + ". Verify that the port is not already in use.");

        }
        return null; // there is no single IO to return.
    }

    @Override
    public ConnectionType getConnectionType() {
        return ConnectionType.HTTP_SERVER;
    }

    @Override
    public DeviceManagerServiceList getDeviceManagerServiceList() {
        return deviceList;
    }

    @Override
    public void disconnect() {
        try {
            // The flag is cleared before the socket is closed, so the accept that then fails with
            // an exception sees false on the next loop check and the thread exits.
            continueListeningToClient = false;
            if (serversocket != null) {
                serversocket.close();
            }
            if (requestListenerThread != null) {
                // Waits at most 500 ms; the thread may still be finishing a client when the
                // reference is dropped.
                requestListenerThread.join(500);
                requestListenerThread = null;
            }
        } catch (Exception ioex) {
            ioex.printStackTrace();
        }
    }

    @Override
    public boolean isConnected() {
        return true; // Http connections are always connected.
    }

    /*
     * The HttpConnection does not actually have a single client/server.
     * Every remote browser/device that connects to this deviceconnection is
     * handled on its own connection.
     *
     * (non-Javadoc)
     *
     * @see zalritia.dm.connections.IDeviceConnection#getClient()
     */
    @Override
    public Socket getClient() {
        return null;
    }

    @Override
    public String getDeviceUrl() {
        return url;
    }

    @Override
    public int getInterfaceTypeID() {
        return InterfaceType.HTTP_SERVER.getTypeID();
    }

    /**
     * This Function constructs a simple http header
     *
     * @param statusCode
     *            the number of the status code
     * @param contentLength
     *            the length of the message string
     * @param hasClosedConnection
     *            whether a "Connection: close" header is added
     * @return the finalized Header.
     */
    protected String createHttpHeader(int statusCode, int contentLength,
                                      boolean hasClosedConnection) {
        // getHttpStatus maps codes it does not know to the 200 line, so 404 here yields "HTTP/1.1
        // 200 OK".
        String header = getHttpStatus(statusCode) + "\r\n";
        header += "Date: " + getDate() + "\r\n";
        header += "Server: Java HTTPServer\r\n";
        header += "Access-Control-Allow-Methods: POST, GET\r\n";
        header += "Access-Control-Allow-Origin: *\r\n";
        header += "Access-Control-Allow-Credentials: true\r\n";
        // The caller supplies the length; nothing here checks it against the body written later.
        header += "Content-Length: " + contentLength + "\r\n";
        header += "Content-Type: text/xml;charset=UTF-8\r\n";
        if (hasClosedConnection) {
            header += "Connection: close\r\n";
        }
        // The empty line marks the end of the header block; the body follows it directly.
        header += "\r\n";
        return header;
    }

    /**
     * Used for HttpCore responses, unlike createHttpHeader, which builds raw text for direct
     * socket writes.
     */
    protected void addHeaders(HttpResponse response) {
        response.addHeader("Server", "Device Manager HTTPServer");
        response.addHeader("Access-Control-Allow-Methods", "POST, GET");
        response.addHeader("Access-Control-Allow-Origin", "*");
        response.addHeader("Access-Control-Allow-Credentials", "true");
        // Keep-Alive headers are removed so no keep-alive parameters are advertised with the
        // response.
        response.addHeader("Connection", "closed");
        response.removeHeaders("Keep-Alive");
    }

    /**
     * Converts an HTTP Status to a status header
     *
     * @param httpStatus the status to convert
     * @return the header
     */
    private String getHttpStatus(int httpStatus) {
        // Only 200, 400, 405 and 500 have their own status lines; every other code falls through
        // to 200.
        switch (httpStatus) {

            case HTTP_OK:
                return "HTTP/1.1 200 OK";
            case HTTP_BAD_REQUEST:
                return "HTTP/1.1 400 Bad Request";
            case 405:
                return "HTTP/1.1 405 Method not allowed";
            case 500:
                return "HTTP/1.1 500 Internal Server Error";
        }
        return "HTTP/1.1 200 OK";
    }

    /**
     * Used to create a formatted datestring to add to the http header
     *
     * @return a string representation of the current date
     */
    private String getDate() {
        Date d = Calendar.getInstance().getTime();
        // Built per call and in the default locale, so day and month names follow the JVM locale;
        // Z gives a numeric offset such as +0100.
        SimpleDateFormat format = new SimpleDateFormat(
                "E, dd MMM yyyy HH:mm:ss Z");
        return format.format(d);
    }

    /**
     * Encodes plain text so that it can be placed inside an XML reply.
     *
     * @param text the text to encode
     * @return the encoded text
     */
    private static String escapeXml(String text) {
        // Null is treated as empty text, so callers can pass exception messages or request strings
        // without checks.
        if (text == null) {
            return "";
        }
        // Sized to the input; the builder grows when entities are added, e.g. "a<b" becomes
        // "a&lt;b".
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Writes a complete raw HTTP error reply straight to the socket, bypassing HttpCore, and
     * always closes the output afterwards.
     */
    public void sendErrorMessageToClient(Socket socket, int statusCode,
                                         String errorMessage) {
        /* Only send if socket is not already closed */
        if (socket == null || socket.isClosed()) {
            return;
        }

        DataOutputStream dos;
        try {
            dos = new DataOutputStream(socket.getOutputStream());
            // writeBytes sends the low byte of each char, so the length in chars matches the bytes
            // sent for single-byte text.
            dos.writeBytes(createHttpHeader(statusCode, errorMessage.length(),
                    true));
            dos.writeBytes(errorMessage);
            dos.flush();
        } catch (IOException ioe) {
            // The IOException is rethrown unchecked, but the finally block below still runs first
            // and closes the output.
            throw new IllegalStateException("Was unable to send error message"
                    + " to client over HttpSocket, statusCode: " + statusCode,
                    ioe);
        } finally {
            // Always close the output after a http error.
            try {
                // Closing a socket's output stream also closes the socket itself, so the client
                // sees the connection end.
                socket.getOutputStream().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * Http connections are not physical, they are simply here to allow other
     * sensors and actuators to connect via http.
     *
     * (non-Javadoc)
     *
     * @see zalritia.dm.connections.IDeviceConnection#
     * isPhysicalDevicePresent()
     */
    @Override
    public boolean isPhysicalDevicePresent() {
        return false;
    }

    /**
     * Single background thread that both accepts sockets and serves them, so clients are handled
     * one after another.
     */
    private class RequestListenerThread extends Thread {
        private final HttpParams params;
        private final HttpService httpService;

        public RequestListenerThread() throws IOException {
            this.params = new SyncBasicHttpParams();
            // Each bound connection waits 5000 ms for data before a SocketTimeoutException ends
            // its request loop; lingers 1 second on close and uses 16 KiB buffers.
            this.params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 5000)
                    .setIntParameter(CoreConnectionPNames.SO_LINGER, 1)
                    .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE,
                            16 * 1024)
                    .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK,
                            false)
                    .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
                    .setBooleanParameter(CoreConnectionPNames.SO_REUSEADDR,
                            reuseAddress)
                    .setParameter(CoreProtocolPNames.ORIGIN_SERVER,
                            "HttpComponents/1.1");
            // These interceptors run after the handler and add Date, Server, content length or
            // encoding and connection-control headers; the Server header is added only when the
            // handler set none.
            HttpProcessor httpproc = new ImmutableHttpProcessor(
                    new HttpResponseInterceptor[]{new ResponseDate(),
                            new ResponseServer(), new ResponseContent(),
                            new ResponseConnControl()});
            HttpRequestHandlerRegistry reqistry = new HttpRequestHandlerRegistry();

            // Get msgs from browser and send back to browser
            reqistry.register("*", new MyHttpRequestHandler());
            this.httpService = new HttpService(httpproc,
                    new DefaultConnectionReuseStrategy(),
                    new DefaultHttpResponseFactory(), reqistry, this.params);
        }

        @Override
        public void run() {
            // Reapplies the reuse flag in case connect changed it after this thread was
            // constructed.
            this.httpService.getParams().setBooleanParameter(
                    CoreConnectionPNames.SO_REUSEADDR, reuseAddress);
            while (continueListeningToClient) {
                // Thread.interrupted also clears the interrupt flag, which is fine since the loop
                // exits at once.
                if (Thread.interrupted()) {
                    break;
                }
                try {
                    // Set up HTTP connection based on incomming socket.
                    Socket socket = serversocket.accept();
                    // The accepted socket is handed to HttpClient.setClient before any request on
                    // it is read.
                    HttpClient.setClient(socket);
                    DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
                    // Binding applies the params above, including the 5-second read timeout, to
                    // this socket.
                    conn.bind(socket, this.params);
                    logger.config("socketTimeout=" + socket.getSoTimeout());
                    // Handle the requests on this thread
                    processRequest(this.httpService, conn, socket);
                } catch (IndexOutOfBoundsException e) {
                    logger.log(Level.WARNING, "", e);
                } catch (InterruptedIOException ex) {
                    logger.severe("InterruptedIOException : "
                            + ex.getMessage());
                    ex.printStackTrace();

                } catch (IOException e) {
                    logger.severe("I/O error initialising connection thread: "
                            + e.getMessage());
                    e.printStackTrace();
                }
            } // end while
            try {

                serversocket.close();
                logger.config("HTTP Server has shutdown.");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void processRequest(HttpService httpService2,
                                    HttpServerConnection conn, Socket s) {
            // One context per connection, shared by all requests that arrive on it.
            HttpContext context = new BasicHttpContext(null);
            try {
                // Serves successive requests on a reused connection until the peer closes it, a
                // read times out or the thread is interrupted.
                while (!Thread.interrupted() && conn.isOpen()) {
                    httpService2.handleRequest(conn, context);
                    s.getOutputStream().flush();
                }
            } catch (SocketTimeoutException t) {
                logger.warning("Socket timed out.");
            } catch (ConnectionClosedException ex) {
                logger.info(ex.getMessage());
            } catch (IOException ex) {
                logger.severe("ClientPort:" + s.getPort() + " I/O error: "
                        + ex.getMessage());
                ex.printStackTrace();
            } catch (HttpException ex) {
                logger.severe("Unrecoverable HTTP protocol violation: "
                        + ex.getMessage());
                ex.printStackTrace();
            } finally {
                try {
                    // Runs on every exit path so each accepted socket is released before the next
                    // accept.
                    conn.shutdown();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }// end thread

    /**
     * Maps each request to an XML reply: GET request lines go to the GET parser and POST bodies to
     * the POST parser; both parsers are created once and reused for all requests.
     */
    private class MyHttpRequestHandler implements HttpRequestHandler {
        HttpPostParser postParser;
        HttpGetParser getParser;

        public MyHttpRequestHandler() {
            this.postParser = new HttpPostParser();
            this.getParser = new HttpGetParser();
        }

        @Override
        public void handle(final HttpRequest request,
                           final HttpResponse response, final HttpContext context)
                throws HttpException, IOException {
            byte[] entityContentAsBytes = null;

            // Upper-cased with an English locale so "get" and "post" match regardless of the
            // default locale.
            String method = request.getRequestLine().getMethod()
                    .toUpperCase(Locale.ENGLISH);
            // For other methods this sets 400 and the headers early, but the final else below
            // overwrites the status with 405 and adds the headers again.
            if (!(method.equals("GET") || method.equals("POST"))) {
                response.setStatusCode(HTTP_BAD_REQUEST);
                addHeaders(response);
            }

            if (request instanceof HttpEntityEnclosingRequest) {
                HttpEntity entity = ((HttpEntityEnclosingRequest) request)
                        .getEntity();
                // Reads the whole body into memory before any branch runs.
                entityContentAsBytes = EntityUtils.toByteArray(entity);
            }

            logger.config("request=" + request.toString());
            String content = "";
            if (method.equals("GET")) {
                // The full request line, such as "GET /path HTTP/1.1", goes to the parser, not
                // just the path.
                String requestString = request.getRequestLine().toString();
                logger.config("requestString=" + requestString);
                try {

                    String notFound = getParser
                            .processRequest(requestString);
                    // A null result from the GET parser is reported as 404; any non-null string
                    // becomes the 200 body as is.
                    if (notFound == null) {
                        response.setStatusCode(404);
                        content = "<ERROR File " + escapeXml(requestString)
                                + " not found></ERROR>";
                    } else {
                        response.setStatusCode(HTTP_OK);
                        content = notFound;
                    }
                } catch (Exception e) {
                    String exceptionMessage = e.toString();
                    response.setStatusCode(HTTP_BAD_REQUEST);
                    content = "<ERROR exception " + escapeXml(exceptionMessage)
                            + " not found></ERROR>";
                }
            } else if (method.equals("POST")) {
                // TODO Check POST header for correctness
                if (entityContentAsBytes.length > 0) {
                    // Decoded with the platform default charset.
                    String srsContent = new String(entityContentAsBytes);
                    try {
                        // "%3C" is an encoded "<", so a body like "%3Csrs%3E" is taken as
                        // form-encoded XML and decoded to "<srs>"; URLDecoder also turns each '+'
                        // into a space.
                        if (srsContent.contains("%3C")) {
                            srsContent = URLDecoder.decode(srsContent, "UTF-8");
                        }
                        String postAnswer = postParser
                                .processRequest(instance, response, srsContent);
                        if (postAnswer != null) {
                            response.setStatusCode(HTTP_OK);
                            // Successful answers are wrapped in a version 1.0 srs element.
                            content = "<srs ver=\"1.0\">" + postAnswer + "</srs>";
                        } else {
                            // A null answer is still 200; the error is carried only in the XML
                            // body.
                            response.setStatusCode(HTTP_OK);
                            content = "<ERROR Invalid Request: " + escapeXml(srsContent)
                                    + "></ERROR>";
                        }
                    } catch (Exception e) {
                        String exceptionMessage = e.toString();
                        response.setStatusCode(HTTP_BAD_REQUEST);
                        content = "<ERROR exception " + escapeXml(exceptionMessage)
                                + " not found></ERROR>";
                    }
                } else {
                    // An empty body is also answered with 200 and an error element.
                    response.setStatusCode(HTTP_OK);
                    content = "<ERROR Request was empty></ERROR>";
                }
            } else {
                // Reached for every method other than GET and POST, overriding the 400 set at the
                // top.
                response.setStatusCode(405);
                content = "<ERROR Invalid Method: " + escapeXml(method)
                        + " not allowed></ERROR>";
            }
            logger.info("sending message:" + content);
            addHeaders(response);
            // The entity holds the UTF-8 bytes, so its content length counts bytes and can exceed
            // the char count for non-ASCII text.
            StringEntity httpentity = new StringEntity(content,
                    ContentType.create("text/xml", "UTF-8"));
            long length = httpentity.getContentLength();
            logger.config("content length=" + length);
            response.setEntity(httpentity);
        }
    }
}
