/*
 * Declares the contract for an OAuth-based authorizer. It covers token retrieval, which reports
 * through AuthorizerCore.OnOAuthResponseListener callbacks, and clearing the stored token
 * parameters. It also covers user authorize, upgrade, logout and reauthorize flows driven by
 * Authorizer listener objects, and signing outgoing HTTP requests. Token getters and
 * hasOAuthAccessToken expose the stored state that the retrieve and clear methods change. Signing
 * goes through the signpost OAuth library, whose signer, expectation and communication exceptions
 * the two sign methods pass on to the caller.
 */
package net.talveren.asdk.core.auth;

import android.app.Activity;
import android.content.Context;

import net.talveren.asdk.api.auth.Authorizer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.client.methods.HttpUriRequest;

public interface IAuthorizer {
    /**
     * The listener is typed Void, so completion carries no payload; the verifier is the value
     * returned to the client after the user grants access.
     */
    public abstract void retrieveAccessToken(Context context, String verifier,
            AuthorizerCore.OnOAuthResponseListener<Void> listener);
    /**
     * The listener is typed String, so the caller receives a string result when the request token
     * step completes.
     */
    public abstract void retrieveRequestToken(Context context, AuthorizerCore.OnOAuthResponseListener<String> listener);
    public abstract void clearAccessTokenParams();
    public abstract void clearRequestTokenParams();
    public abstract void clearOAuth();
    public abstract String getOAuthAccessToken();
    public abstract String getOAuthAccessTokenSecret();
    public abstract String getOAuthUserId();
    public abstract boolean hasOAuthAccessToken();
    /**
     * One overload returns nothing and takes a URL fragment; the other takes an owner and a login
     * mode and returns an int status to the caller.
     */
    public abstract void authorize(Context activityContext, String urlFragment,
            Authorizer.AuthorizeListener authorizeListener,
            Authorizer.UpdatedLocalUserListener updatedLocalUserListener);
    public abstract int authorize(Context activityContext, String owner, Authorizer.AuthorizeListener listener,
                Authorizer.UpdatedLocalUserListener updatedLocalUserListener, int loginMode);
    public abstract void upgrade(Context context, int users, String requireScopeFilePath,
            Authorizer.UpgradeListener upgradeAuthListener,
            Authorizer.UpdatedLocalUserListener updatedLocalUserListener);
    public abstract boolean isAuthorized();
    public abstract boolean logout();
    /**
     * Unlike the void logout overload, this variant needs an Activity and returns an int status.
     */
    public abstract int directLogout(Activity contextActivity, Authorizer.LogoutListener listener,
            Authorizer.AuthorizeListener authorizeListener,
            Authorizer.UpdatedLocalUserListener updatedLocalUserListener);
    public abstract void logout(
            Context activityContext, 
            Authorizer.LogoutListener listener,
            Authorizer.AuthorizeListener authorizeListener,
            Authorizer.UpdatedLocalUserListener updatedLocalUserListener);
    public abstract void reauthorize(Context activityContext, Authorizer.AuthorizeListener authorizeListener);
    /**
     * The 3-legged variant signs on behalf of a user's access token; the 2-legged variant signs
     * with consumer credentials alone; both change req in place.
     */
    public abstract void signFor3Legged(HttpUriRequest req)
            throws OAuthMessageSignerException, OAuthExpectationFailedException,
            OAuthCommunicationException;
    public abstract void signFor2Legged(HttpUriRequest req)
            throws OAuthMessageSignerException, OAuthExpectationFailedException,
            OAuthCommunicationException;
}
