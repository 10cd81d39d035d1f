package tg.zhibodi.browser.sendData.net;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PostHandler extends d.a.a.a_2 {

    private StringCallback callback = null;

    public PostHandler(int port, StringCallback callback) {
        super(port);
        this.callback = callback;
    }
    @Override
    public d.a.a.a_2.n a(d.a.a.a_2.l session) {
        d.a.a.a_2.n res;
        d.a.a.a_2.m method = session.c();
        if (d.a.a.a_2.m.POST.equals(method)) {
            Map<String, String> files = new HashMap<>();
            Map<String, String> headers = session.b();
            String posData;
            try {
                session.a(files);// get the POST body
                session.e();// get the POST method query parameter string
                headers.get("http-client-ip");

                posData = files.get("postData");

            } catch (IOException e) {
                e.printStackTrace();
                posData = "";
            } catch (d.a.a.a_2.o e) {
                e.printStackTrace();
                posData = "";
            }

            callback.accept(posData);

            res = a(d.a.a.a_2.n.c_2.OK, "text/plain; charset=UTF-8", posData);

        } else {
            res = a(ResponseStatus.NOT_USE_POST, "text/html", "use post");
        }

        return res;
    }

    public enum ResponseStatus implements d.a.a.a_2.n.b_2 {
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
        public String a() {
            return null;
        }
    }

    public interface StringCallback {
        void accept(String request);
    }
}
