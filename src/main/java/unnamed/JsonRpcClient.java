/*
 * Sends JSON-RPC calls over HTTP POST and returns the "result" member of the reply. invokeRpc
 * builds the request text once, with a fresh id, then posts it through postJson. If posting fails
 * with an IOException, the same text is sent again. A non-null "error" member becomes a
 * RemoteException. Checked exceptions escape undeclared through sneakyThrow. The id counter is
 * static state shared by all callers.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * <p/>
 * minimal JSON-RPC client built on json-simple and standard java HttpURLConnection
 */
public class JsonRpcClient {

    private static final Logger LOG = Logger.getLogger(JsonRpcClient.class);
    /**
     * Holds the next request id, starting at 1; it is read and incremented only inside the
     * synchronized allocateId.
     */
    private static int requestCounter = 1;

    private static JSONObject postJson(URL url, String jsonString) throws IOException {

        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; utf-8");
            conn.setDoOutput(true);

            try (OutputStream os = conn.getOutputStream()) {
                byte[] in = jsonString.getBytes(StandardCharsets.UTF_8);
                os.write(in, 0, in.length);
            }

            JSONObject jsonObject;
            try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                // A top-level JSON value that is not an object fails this cast; the Throwable
                // catch below reports it as a malformed response.
                jsonObject = (JSONObject) ((JSONValue.parse(br)));
                LOG.debug("Parsed json object: " + jsonObject);
            } catch (IOException e) {
                // I/O failures keep their type so that invokeRpc can retry them, while any other
                // parse failure is wrapped.
                throw e;
            } catch (Throwable e) {
                throw new RpcException("Malformed json response: " + e.getMessage());
            }
            if (jsonObject == null) {
                throw new RpcException("Malformed json response");
            }
            return jsonObject;
        } catch (Throwable ex) {
            // Rethrows unchanged, so an IOException still reaches the retry loop in invokeRpc.
            throw sneakyThrow(ex);
        }
    }

    public static Object invokeRpc(String serviceUrl, String name, Object[] args, int maxRetries) {
        try {
            String request = buildRequest(name, args);

            int retryCount = maxRetries;

            URL url = new URL(serviceUrl);

            while (true) {

                JSONObject response;
                try {
                    response = postJson(url, request);
                } catch (IOException ex) {
                    // This allows maxRetries + 1 attempts: with maxRetries 2, the third failure
                    // sees 0 <= 0 and is thrown.
                    if (retryCount-- <= 0) throw ex;
                    //noinspection UnnecessaryContinue
                    continue;
                }

                if (response.get("error") != null) {
                    throw new RemoteException(response.get("error") + "");
                }
                return response.get("result");
            }
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    private static String buildRequest(String name, Object[] args) {
        JSONObject request = new JSONObject();
        request.put("method", name);
        JSONArray jsonArray = new JSONArray();
        // args must not be null, since Arrays.asList throws on a null array.
        jsonArray.addAll(Arrays.asList(args));
        request.put("params", jsonArray);
        request.put("id", allocateId());
        return request.toString();
    }

    private static synchronized int allocateId() {
        return requestCounter++;
    }

    /**
     * Rethrows the given throwable without the compiler requiring it to be declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked because of erasure, so the original throwable is thrown as is.
        throw (T) thrown;
    }
}
