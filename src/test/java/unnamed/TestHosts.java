package unnamed;

/** Where the tests find the hosts that .ci/services starts on loopback (environment overrides). */
final class TestHosts {
    static final String DIR = env("JP_SVC_DIR", "/tmp/jp-svc");
    static final String DB_HOST = env("JP_DB_HOST", "127.0.0.1");
    static final int DB_PORT = Integer.parseInt(env("JP_DB_PORT", "13306"));
    static final String DB_USER = env("JP_DB_USER", "mon");
    static final String DB_PASSWORD = env("JP_DB_PASSWORD", "pw");
    static final String SSH_HOST = "127.0.0.1";
    static final int SSH_PORT = Integer.parseInt(env("JP_SSH_PORT", "2222"));
    static final String SSH_USER = "jpssh";
    static final String SSH_PASSWORD = "sshpw";
    static final String SSH_KEY = DIR + "/ssh/id_rsa";
    static final String SSH_KEY_WITH_PASSPHRASE = DIR + "/ssh/id_rsa_pw";
    static final String SSH_KEY_PASSPHRASE = "keypw";
    /** Users granted SELECT only, and SELECT, PROCESS, SHOW VIEW with REQUIRE X509 (password DB_PASSWORD). */
    static final String DB_NOPROC_USER = "noproc";
    static final String DB_X509_USER = "x509";
    /** Database with the InnoDB table orders, and a user that may write it (password DB_PASSWORD). */
    static final String DB_SCHEMA = "jptest";
    static final String DB_WRITER_USER = "rw";
    static final String DB_CA = DIR + "/mysql/ca.pem";
    static final String DB_CLIENT_CERT = DIR + "/mysql/client-cert.pem";
    static final String DB_CLIENT_KEY = DIR + "/mysql/client-key.pem";
    /** A second sshd offering keyboard-interactive (PAM) instead of password login. */
    static final int SSH_KBD_PORT = Integer.parseInt(env("JP_SSH_KBD_PORT", "2223"));
    static final String SSH_HOST_KEY_PUB = DIR + "/ssh/host_rsa.pub";

    private static String env(String name, String fallback) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    private TestHosts() {
    }
}
