package com.galnovex.bpm;

import java.util.Map;

/**
 * Token for stateless clients: getCredentials returns the digest supplied by the client instead of
 * anything held by the parent token.
 */
public class BpmStatelessToken
    extends BPMnamePasswordToken {

    private static final long serialVersionUID = 1L;
    private String clientDigest;

    /**
     * @param username
     *            The username for the {@code Stateless} client.
     * @param params
     *            The request parameters passed to the parent token.
     * @param clientDigest
     *            The digest provided by the client.
     */
    public BpmStatelessToken(String username, Map<String, ?> params,
            String clientDigest) {
        super(username, params);
        setClientDigest(clientDigest);
    }

    @Override
    public String getCredentials() {
        // Null whenever the constructor or setter received null.
        return this.clientDigest;
    }

    public String getClientDigest() {
        return this.clientDigest;
    }

    public void setClientDigest(String clientDigest) {
        this.clientDigest = clientDigest;
    }
}
