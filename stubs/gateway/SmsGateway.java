/*
 * Stand-in for the SMS gateway's SOAP web service (/GatewaySMS/SMSService.asmx), which can't be
 * reached from here. It serves on 127.0.0.1 with the JDK's own HTTP server and answers the two
 * calls ZendaTec makes, each answer on one line:
 * - SendSMS accepts a message (Status 8) when the account is the one it was started with, Mobile
 *   is a phone number and Data is not empty, and remembers it by Seq_No; else an "Error" message.
 * - MessageStatus answers Status 8 for a Seq_No it remembers, an "Error" message for any other.
 * Start: java stubs/gateway/SmsGateway.java PORT USER PASS
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsGateway implements HttpHandler {

    private final String user;

    private final String pass;

    /** Accepted messages by Seq_No: the mobile number and the text. */
    private final Map<String, String> accepted = new ConcurrentHashMap<String, String>();

    public SmsGateway(String user, String pass) {
        this.user = user;
        this.pass = pass;
    }

    public static HttpServer start(int port, String user, String pass) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/GatewaySMS/SMSService.asmx", new SmsGateway(user, pass));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("SMS gateway stand-in on 127.0.0.1:" + args[0]);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction"));
        String seqNo;
        int status = 1;
        String message;
        if (action.endsWith("/SendSMS")) {
            seqNo = tag("Seq_No", request);
            String mobile = tag("Mobile", request);
            String data = tag("Data", request);
            if (!user.equals(tag("SenderEMail", request)) || !pass.equals(tag("Password", request))) {
                message = "Message " + seqNo + " refused. Error: invalid account or password";
            } else if (!mobile.matches("\\+?[0-9]+")) {
                message = "Message " + seqNo + " refused. Error: '" + mobile + "' is not a mobile number";
            } else if (data.isEmpty()) {
                message = "Message " + seqNo + " refused. Error: the message is empty";
            } else {
                accepted.put(seqNo, mobile + " " + data);
                System.out.println("SendSMS " + seqNo + " to " + mobile + ": " + data);
                status = 8;
                message = "Message " + seqNo + " to " + mobile + " accepted";
            }
        } else if (action.endsWith("/MessageStatus")) {
            seqNo = tag("long", request);
            if (accepted.containsKey(seqNo)) {
                status = 8;
                message = "Message " + seqNo + " accepted: " + accepted.get(seqNo);
            } else {
                message = "Error: no message " + seqNo;
            }
        } else {
            message = "Error: unknown SOAPAction " + action;
        }
        byte[] answer = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><Result><Status>" + status + "</Status><Message>" + message
                + "</Message></Result></soap:Body></soap:Envelope>\r\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    /** The text between the first <name> and </name> of the request, or "" when it has none. */
    private static String tag(String name, String request) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(request);
        return m.find() ? m.group(1) : "";
    }
}
