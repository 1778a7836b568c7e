/*
 * Stand-in for the content repository's security schema type (see stubs/ in the README):
 * a security provider's domain and key.
 */
package com.qualara.security.schema.jaxb;

public class ProviderInfo {

    private final String providerDomain, providerKey;

    public ProviderInfo(String providerDomain, String providerKey) {
        this.providerDomain = providerDomain;
        this.providerKey = providerKey;
    }

    public String getProviderDomain() {
        return providerDomain;
    }

    public String getProviderKey() {
        return providerKey;
    }
}
