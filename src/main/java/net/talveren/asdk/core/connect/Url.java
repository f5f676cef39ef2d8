/*
 * Builds the server base URLs for the REST API and the web pages linked from it, choosing hosts
 * from a development mode and a server suffix. initialize turns the mode into a host suffix, fills
 * the cached connect and SNS URLs, and derives the photo, photo-edit and mood page prefixes from
 * the SNS URL. The public getters then append owner and resource ids to those prefixes.
 */
package net.talveren.asdk.core.connect;

import net.talveren.asdk.core.util.CoreData;

/**
 * Urls for REST API.
 */
public class Url {

    private static final String MODE_DEVELOP = "develop";
    private static final String MODE_DEVELOPSANDBOX = "developSandbox";
    private static final String MODE_SANDBOX = "sandbox";
    private static final String MODE_STAGING = "staging";
    private static final String MODE_STAGINGSANDBOX = "stagingSandbox";

    /**
     * The connect and SNS URLs are computed lazily, but initialize always fills them during
     * construction.
     */
    private String mDevelopmentMode = null;
    private String mServerUrlSuffix = null;
    private String mConnectUrl = null;
    private String mSnsUrl = null;

    private String mPhotoUrl = null;
    private String mPhotoEditUrl = null;
    private String mMoodUrl = null;

    /**
     * Host suffix inserted after "connect" or "sns"; it depends only on the mode and
     * serverUrlSuffix.
     */
    private String mDevSuffix = null;

    public Url(String developmentMode, String serverUrlSuffix) {
        mDevelopmentMode = developmentMode;
        mServerUrlSuffix = serverUrlSuffix;
        initialize();
    }

    /**
     * Reads both settings from CoreData; a missing developmentMode falls back to sandbox in
     * initialize.
     */
    public Url() {
        this(CoreData.get("developmentMode"), CoreData.get("serverUrlSuffix"));
    }

    private void initialize() {
        // A null mode must be replaced before the equals calls below, which would otherwise throw.
        if (mDevelopmentMode == null) {
            mDevelopmentMode = MODE_SANDBOX;
        }
        if (mDevelopmentMode.equals(MODE_DEVELOP)) {
            // For example, mode "develop" with suffix "x" gives "-dev-x.dev"; a null suffix would
            // be inserted as "null".
            mDevSuffix = "-dev-" + mServerUrlSuffix + ".dev";
        } else if (mDevelopmentMode.equals(MODE_DEVELOPSANDBOX)) {
            mDevSuffix = "-sb-dev-" + mServerUrlSuffix + ".dev";
        } else if (mDevelopmentMode.equals(MODE_STAGINGSANDBOX)) {
            mDevSuffix = "-sb-" + mServerUrlSuffix;
        } else if (mDevelopmentMode.equals(MODE_STAGING)) {
            mDevSuffix = "-" + mServerUrlSuffix;
        } else if (mDevelopmentMode.equals(MODE_SANDBOX)) {
            mDevSuffix = "-sb";
        } else {
            // Any unrecognised mode, compared case-sensitively, gets no suffix and so uses the
            // plain production hosts.
            mDevSuffix = "";
        }
        // Fills the cached URLs now; mSnsUrl must be set before the prefixes below, because a
        // StringBuilder cannot start from null.
        getConnectUrl();
        getSnsUrl();
        mPhotoUrl = new StringBuilder(mSnsUrl)
                .append("/#view=stream_permalink&urn=urn:gree:photo:").toString();
        mPhotoEditUrl = new StringBuilder(mSnsUrl)
                .append("/#view=photoalbum_editphoto&owner_id=").toString();
        mMoodUrl = new StringBuilder(mSnsUrl)
                .append("/#view=stream_permalink&urn=mood:md:").toString();
    }

    public String getConnectUrl() {
        // The result is cached on first call, so later changes to the mode fields would not be
        // reflected.
        if (mConnectUrl == null) {
            // Develop mode uses a different top-level domain from every other mode, for both the
            // connect and the SNS hosts.
            if (mDevelopmentMode.equals(MODE_DEVELOP)) {
                mConnectUrl = "http://connect" + mDevSuffix + ".talveren.jp";
            } else {
                mConnectUrl = "http://connect" + mDevSuffix + ".talveren.net";
            }
        }
        return mConnectUrl;
    }

    /**
     * The resource comes before the owner here: owner "7" and resource "9" end in "9_7".
     */
    public String getPhotoUrl(String ownerId, String resource) {
        return new StringBuilder(mPhotoUrl).append(resource).append('_').append(ownerId).toString();
    }

    public String getPhotoEditUrl(String ownerId, String resource) {
        return new StringBuilder(mPhotoEditUrl).append(ownerId)
                .append("&photo_id=").append(resource).toString();
    }

    /**
     * The owner comes before the resource here, the reverse of getPhotoUrl: owner "7" and resource
     * "9" end in "7_9".
     */
    public String getMoodUrl(String ownerId, String resource) {
        return new StringBuilder(mMoodUrl).append(ownerId)
                .append('_').append(resource).toString();
    }

    public String getSnsUrl() {
        if (mSnsUrl == null) {
            if (mDevelopmentMode.equals(MODE_DEVELOP)) {
                mSnsUrl = "http://sns" + mDevSuffix + ".gree-dev.net";
            } else {
                mSnsUrl = "http://sns" + mDevSuffix + ".talveren.net"; 
            }
        }
        return mSnsUrl;
    }

}
