/*
 * Client side of key activation. A key is stripped of whitespace and BEGIN/END-KEY armor and must
 * be exactly 40 hex digits. It is then sent with this machine's host fingerprints, product code
 * and version to the bindLicense JSON-RPC method, and activateKey maps the returned status code to
 * license data or a ValidationException. encodeLicenseBlock packs the same key and fingerprints
 * into an armored hex block, and extractLicense unwraps a pasted LIC block to its hex body.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public final class LicenseClient {
    private LicenseClient() {
    }

    private static final Logger LOG = Logger.getLogger(LicenseClient.class);

    /**
     * Returns the license data on status 1. Codes -4 and -5 both mean wrong version, and any other
     * code throws RuntimeException. A failed call surfaces as a RemoteException.
     */
    public static String activateKey(String key) throws ValidationException, RemoteException {
        // The key is validated before any fingerprinting or network call, so a malformed key fails
        // locally with err.keystart.
        String normalized = normalizeKey(key);
        ArrayList hosts = SystemFingerprint.getAll();
        String productCode = AppConfig.getProductCode();
        String version = AppConfig.getVersion();
        IndexedLabel response = callBindLicense(normalized, hosts, productCode, version);

        // Example: status -2 gives err.keyalreadyused. Status 0 or -100 has no case and falls
        // through to the RuntimeException.
        switch (response.index) {
            case 1:
                return response.label;
            case -1:
                throw new ValidationException(Messages.getString("err.keyunkown"));
            case -2:
                throw new ValidationException(Messages.getString("err.keyalreadyused"));
            case -3:
                throw new ValidationException(Messages.getString("err.keyserverna"));
            case -4:
            case -5:
                throw new ValidationException(Messages.getString("err.keywrongversion"));
        }
        throw new RuntimeException("unexpected status code " + response.index);
    }

    private static String normalizeKey(String key) {
        try {
            // Spaces and line breaks are removed first, so keys pasted across several lines still
            // match the armor patterns.
            String normalized = key.replaceAll("[ \n\r]+", "");
            // The armor may have one to three leading dashes before BEGIN and one to three
            // trailing dashes after END. Only the first match of each marker is removed.
            normalized = normalized.replaceFirst("^-{1,3}BEGIN-KEY---", "");
            normalized = normalized.replaceFirst("---END-KEY-{1,3}", "");
            if (normalized.matches(".*[^0-9a-fA-F].*")) {
                throw new ValidationException(Messages.getString("err.keystart"));
            }
            if (normalized.length() != 40) {
                throw new ValidationException(Messages.getString("err.keystart"));
            }
            return normalized;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    static String encodeLicenseBlock(String key) {
        String normalized = normalizeKey(key);
        ArrayList hosts = SystemFingerprint.getAll();
        ByteArrayOutputStream stream;
        try {
            stream = new ByteArrayOutputStream();
            // Byte layout: the key's bytes in the platform default charset, then for each
            // fingerprint one byte of kind followed by the hash string's bytes.
            // OutputStream.write(int) keeps only the low 8 bits of kind.
            stream.write(normalized.getBytes());
            Iterator iterator = hosts.iterator();
            while (iterator.hasNext()) {
                HostKey key2 = (HostKey) iterator.next();
                stream.write(key2.kind);
                stream.write(key2.hash.getBytes());
            }
            stream.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        byte[] xored = HexConverter.xorCipher(stream.toByteArray());
        StringBuilder builder;
        (builder = new StringBuilder()).append("---BEGIN-MRCB---\n");
        builder.append(HexConverter.toHexBlock(xored));
        builder.append("---END-MRCB---");
        return builder.toString();
    }

    private static IndexedLabel callBindLicense(String key, ArrayList hosts, String productCode, String version) {
        try {
            // Positional RPC parameters: the key, a flat JSON array alternating kind and hash for
            // each host, the product code and the version.
            ArrayList params = new ArrayList();
            params.add(key);
            JSONArray hostArray = new JSONArray();
            Iterator iterator = hosts.iterator();
            while (iterator.hasNext()) {
                HostKey host = (HostKey) iterator.next();
                hostArray.add(host.kind);
                hostArray.add(host.hash);
            }
            params.add(hostArray);
            params.add(productCode);
            params.add(version);
            logDebug("Calling bl - " + params);
            try {
                // Any failure here is logged and replaced by a RemoteException with no cause
                // attached. That includes a failed call, a response that is not a JSONObject, or a
                // missing or non-numeric statusCode.
                JSONObject object = (JSONObject) JsonRpcClient.invokeRpc(AppConfig.getLicenseUrl(), "bindLicense", params.toArray(), 1);
                logDebug("Response bl: " + object);
                int statusCode = Integer.parseInt(String.valueOf(object.get("statusCode")));
                String licenseData = (String) object.get("licenseData");
                return new IndexedLabel(statusCode, licenseData);
            } catch (Exception e) {
                LOG.warn("Failed to call server: " + e.getMessage(), e);
                throw new RemoteException();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static void logDebug(String msg) {
        if (AppConfig.isExtraDebugEnabled()) {
            LOG.debug(msg);
        }
    }

    static String extractLicense(String license) throws ValidationException {
        String normalized = license.replaceAll("[ \n\r]", "");
        if (!normalized.startsWith("---BEGIN-LIC---")) {
            throw new ValidationException(Messages.getString("err.licstart"));
        }
        if (!normalized.endsWith("---END-LIC---")) {
            throw new ValidationException(Messages.getString("err.licend"));
        }
        String block;
        // The numbers 15 and 13 are the lengths of ---BEGIN-LIC--- and ---END-LIC---, so only the
        // body between the markers remains for the hex check.
        block = normalized.substring(15, normalized.length() - 13);
        if (block.matches(".*[^0-9a-fA-F].*")) {
            throw new ValidationException(Messages.getString("err.licgarbage"));
        }
        return block;
    }

    // Rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and erased, so no check happens at runtime
        // and the original throwable propagates as it is.
        throw (T) thrown;
    }
}
