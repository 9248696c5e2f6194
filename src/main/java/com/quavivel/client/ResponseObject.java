/*
 * Holds one HTTP result: a success flag, status code and body text, with a readable form for
 * logging.
 */
package com.quavivel.client;

public class ResponseObject {
    private boolean mIsSuccess;
    private int mCode;
    private String mBody;

    public ResponseObject(boolean success, int code, String body) {
        this.mIsSuccess = success;
        this.mBody = body;
        this.mCode = code;
    }

    @Override
    public String toString() {
        return "Status code = " + mCode
                + ", Is success = " + mIsSuccess
                + " body = " + mBody;
    }

    public boolean isSuccess() {
        // Needs both the flag and a 2xx code, so code 600 or 304 counts as failure even if the
        // flag is set.
        return mIsSuccess && mCode > 199 && mCode < 300;
    }

    public String getBody() {
        return mBody;
    }

    public int getStatusCode() {
        return mCode;
    }
}
