/*
 * Turns numeric error codes into localized message strings and packages a request type, an error
 * code and a message together. The codes come in two groups: small local codes (1 to 3) and the
 * auth service's 6xx codes. getErrorMessage maps a code to a string resource through a switch, and
 * any code it does not list falls back to the same text as 699. ErrorMessage can take a message
 * directly, or it can resolve one at construction through getErrorMessage when given a Context.
 * ErrorMessage equality and hashing use only the two codes.
 */
package com.vallenix.artist.model.utils;

import android.content.Context;

import fm.elissa.R;

public class YoauthErrorCodes {

    // constants for request types

    public static final int SIGNIN_EMAIL_PASSWORD_REQUEST = 1;
    public static final int SIGNIN_FACEBOOK_REQUEST = 2;

    public static final int SIGNUP_REQUEST = 3;
    public static final int FORGET_PASSWORD_REQUEST = 4;
    public static final int RECEIVE_ACTIVATION_EMAIL_REQUEST = 5;

    public static final int BINDING_REQUEST = 6;
    public static final int OTHER_REQUEST = 7;

    // constants for local error codes

    public static final int CONNECTION_TIMEOUT_ERROR = 1;
    public static final int CONNECTION_ERROR = 2;
    public static final int DATA_PARSING_ERROR = 3;
    /**
     * 6000 has no case in getErrorMessage, so it gets the default fallback message.
     */
    public static final int unhandledError = 6000;

    // constants for Yoauth error codes

    public static final int yoathUnknowErreur = 699;

    /**
     * The service codes are 601 to 610, 651 to 653 for Facebook sign-in, and 660; none of them
     * collide with local codes 1 to 3.
     */
    public static final int incorrectAppId = 601;
    public static final int incorrectAppSecret = 602;
    public static final int invalidEmail = 603;
    public static final int emailAlreadyUsed = 604;
    public static final int emailNotActivated = 605;
    public static final int emailAlreadyActivated = 606;
    public static final int unknownUser = 607;
    public static final int invalidToken = 608;
    public static final int invalidMsisdn = 609;
    public static final int invalidPassword = 610;
    public static final int incorrectFacebookToken = 651;
    public static final int cantGetFacebookEmail = 652;
    public static final int unknownFacebookError = 653;
    public static final int erreurOnOneOfFields = 660;

    /**
     * Each case reads one string resource from the given Context. For example, code 2 gives the
     * connectionError text, while 0, 6000 or any negative code reach the default branch and give
     * the yoathUnknowErreur text.
     */
    public static String getErrorMessage(Context context, int error_code) {
        String error_message;
        switch (error_code) {
            case CONNECTION_TIMEOUT_ERROR:
                error_message = context.getString(R.string.connectionTimeoutError);
                break;
            case CONNECTION_ERROR:
                error_message = context.getString(R.string.connectionError);
                break;
            case DATA_PARSING_ERROR:
                error_message = context.getString(R.string.dataParsingError);
                break;
            case incorrectAppId:
                error_message = context.getString(R.string.incorrectAppId);
                break;
            case incorrectAppSecret:
                error_message = context.getString(R.string.incorrectAppSecret);
                break;
            case invalidEmail:
                error_message = context.getString(R.string.invalidEmail);
                break;
            case emailAlreadyUsed:
                error_message = context.getString(R.string.emailAlreadyUsed);
                break;
            case emailNotActivated:
                error_message = context.getString(R.string.emailNotActivated);
                break;
            case emailAlreadyActivated:
                error_message = context.getString(R.string.emailAlreadyActivated);
                break;
            case unknownUser:
                error_message = context.getString(R.string.unknownUser);
                break;
            case invalidToken:
                error_message = context.getString(R.string.invalidToken);
                break;
            case invalidMsisdn:
                error_message = context.getString(R.string.invalidMsidn);
                break;
            case invalidPassword:
                error_message = context.getString(R.string.invalidPassword);
                break;
            case incorrectFacebookToken:
                error_message = context.getString(R.string.incorrectFacebookToken);
                break;
            case cantGetFacebookEmail:
                error_message = context.getString(R.string.cantGetFacebookEmail);
                break;
            case unknownFacebookError:
                error_message = context.getString(R.string.unknownFacebookError);
                break;
            case erreurOnOneOfFields:
                error_message = context.getString(R.string.erreurOnOneOfFields);
                break;
            case yoathUnknowErreur:
                error_message = context.getString(R.string.yoathUnknowErreur);
                break;
            // The catch-all ensures a non-null resource lookup for every int, including codes
            // added to the constants but not to this switch.
            default:
                error_message = context.getString(R.string.yoathUnknowErreur);
        }

        return error_message;
    }

    /**
     * Holds which operation failed (a request-type constant), the error code, and the text shown
     * to the user.
     */
    public static class ErrorMessage {

        int request_code;
        int error_code;
        String error_message;

        public ErrorMessage(int request_code, int error_code, String error_message) {
            this.request_code = request_code;
            this.error_code = error_code;
            this.error_message = error_message;
        }

        /**
         * Leaves both codes at 0 and the message null until the setters are called.
         */
        public ErrorMessage() {

        }

        public ErrorMessage(int request_code, int error_code, Context context) {
            this.request_code = request_code;
            this.error_code = error_code;
            // Resolves the message right away, so it uses the Context's locale at construction
            // time and does not follow later locale changes.
            this.error_message = YoauthErrorCodes.getErrorMessage(context, error_code);
        }

        public int getRequest_code() {
            return request_code;
        }

        public void setRequest_code(int request_code) {
            this.request_code = request_code;
        }

        public int getError_code() {
            return error_code;
        }

        public void setError_code(int error_code) {
            this.error_code = error_code;
        }

        public String getError_message() {
            return error_message;
        }

        public void setError_message(String error_message) {
            this.error_message = error_message;
        }

        @Override
        public String toString() {
            // Formats as request:error:message, e.g. 1:603:<invalid email text>.
            return String.valueOf(request_code)+":"+error_code+":"+error_message;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof ErrorMessage) {
                ErrorMessage e = (ErrorMessage) o;
                // The message text is ignored, so two instances with the same codes compare equal
                // even if one message was set by hand.
                return e.error_code == error_code && e.request_code == request_code;
            }
            // For anything that is not an ErrorMessage, Object's identity check applies, which
            // returns false here.
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            // Matches equals by combining only the two codes, e.g. request 1 and error 603 give 31
            // + 603 = 634.
            return 31 * request_code + error_code;
        }
    }
}
