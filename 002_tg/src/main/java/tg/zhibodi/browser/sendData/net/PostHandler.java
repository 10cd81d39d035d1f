/*
 * Runs a small NanoHTTPD server that accepts POST requests, passes the request body text to a
 * StringCallback, and echoes the same text back in a plain-text 200 response. Any other method
 * gets a response with the custom status 700 from ResponseStatus.
 */
package tg.zhibodi.browser.sendData.net;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public class PostHandler extends NanoHTTPD {

    private StringCallback callback = null;

    public PostHandler(int port, StringCallback callback) {
        super(port);
        this.callback = callback;
    }
    @Override
    public Response serve(IHTTPSession session) {
        Response res;
        Method method = session.getMethod();
        if (Method.POST.equals(method)) {
            Map<String, String> files = new HashMap<>();
            Map<String, String> headers = session.getHeaders();
            String posData;
            try {
                // parseBody fills files; NanoHTTPD stores a raw, non-form body under the key
                // postData, so posData is null when there is no such entry.
                session.parseBody(files);// get the POST body
                session.getQueryParameterString();// get the POST method query parameter string
                headers.get("http-client-ip");

                posData = files.get("postData");

            } catch (IOException e) {
                e.printStackTrace();
                // On a parse failure, the callback and the response both get an empty string
                // instead.
                posData = "";
            } catch (ResponseException e) {
                e.printStackTrace();
                posData = "";
            }

            // Called on the server's request thread for every POST, before the response is built.
            callback.accept(posData);

            res = newFixedLengthResponse(Response.Status.OK, "text/plain; charset=UTF-8", posData);

        } else {
            res = newFixedLengthResponse(ResponseStatus.NOT_USE_POST, "text/html", "use post");
        }

        return res;
    }

    public enum ResponseStatus implements Response.IStatus {
        SWITCH_PROTOCOL(101, "Switching Protocols"),
        NOT_USE_POST(700, "not use post"),
        ;

        private final int code;

        private final String message;

        private ResponseStatus(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public String getDescription() {
            // Gives the status line text, for example "700 not use post".
            return code + " " + message;
        }

        @Override
        public int getRequestStatus() {
            return code;
        }
    }

    public interface StringCallback {
        void accept(String request);
    }
}
