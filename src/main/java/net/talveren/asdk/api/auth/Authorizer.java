/*
 * Groups empty listener interfaces for sign-in, logout, upgrade and local-user updates; none
 * declares a method, so implementing one only marks a type.
 */
package net.talveren.asdk.api.auth;

/**
 * The listener types of the sign-in that IAuthorizer names.
 */
public class Authorizer {
    public interface AuthorizeListener {
    }

    public interface UpdatedLocalUserListener {
    }

    public interface UpgradeListener {
    }

    public interface LogoutListener {
    }
}
