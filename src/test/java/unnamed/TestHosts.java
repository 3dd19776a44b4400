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

    private static String env(String name, String fallback) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    private TestHosts() {
    }
}
