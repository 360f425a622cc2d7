/*
 * Holds endpoint constants chosen by BuildFlags.DEBUG. Debug builds use fixed local-network URLs,
 * and other builds take URLs from UrlFactory.buildServiceUrl for a service name. Interface fields
 * are static and final, so each value is computed once, when the interface is initialized.
 */
package app.live;

public interface ApiEndpoints {

    String configKey = initConfigKey();

    static String initConfigKey() {
        String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiy+g5rMsmGD6uH1VGf+rE3zFGpVEpwQBhw7Is9wALFA4Ck0SKOHMKu8qHTER612hZub+8wUpOZEhgRAHbwLFyHxUuc+17CvltRPx0WxK+e3J2hW5CX7i+8gQ6JiDLQx5kJ4cUof8IzFKTM6Xxu60jfSL48HQ/lnbYf5FkTYrft8HL11l/Yj6Sog6mgqTqsSygm3hRtWl2aVjdp65pUbN0A1maojKp6BoQ9fuhfTwHxu1BYn9DuS5uOehvyFDb1VQdeyA7Hs64UVzpRulDkb8+tYxCmJuq3m05VRIrxOzQhRgWOEwQagZHlXHQowErLYEL9Uw0lgY7OJmyKN/bqUZ3QIDAQAB".trim();
        // Returns one of two fixed short strings, chosen by the same debug flag.
        String publicKeyHash = BuildFlags.DEBUG ? "f7d54a3d93" : "23eee4ba7b";
        return publicKeyHash;
    }

    String apiBaseUrl = BuildFlags.DEBUG ? "http://192.168.5.222:11011"
            : UrlFactory.buildServiceUrl("stt");

    String feedbackBaseUrl = BuildFlags.DEBUG ? "http://192.168.40.234:1233"
            : UrlFactory.buildServiceUrl("ufeedback");
}
