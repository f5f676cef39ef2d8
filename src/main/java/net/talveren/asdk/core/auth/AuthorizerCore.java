/*
 * Holds an empty generic listener interface for OAuth responses; it declares no methods.
 */
package net.talveren.asdk.core.auth;

/**
 * The OAuth listener type that IAuthorizer names.
 */
public class AuthorizerCore {
    public interface OnOAuthResponseListener<T> {
    }
}
