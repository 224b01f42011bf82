package org.cyvirix.aiimage;

/**
 * Why an AI image request failed. mRefCode carries the service's own code when the service
 * refused the image (AIIMAGE_ERROR_SERVER); 1006 means no face was found.
 */
public class AIImageError {

    /**
     * Callers switch on the ordinals: 6 is a network failure, 8 a refusal by the service. Keep
     * the order.
     */
    public enum AIImageErrorCode {
        AIIMAGE_SUCCESS,
        AIIMAGE_ERROR_INVALID_BITMAP,
        AIIMAGE_ERROR_INVALID_TYPE,
        AIIMAGE_ERROR_NO_SERVER,
        AIIMAGE_ERROR_ENCODE,
        AIIMAGE_ERROR_DECODE,
        AIIMAGE_ERROR_NETWORK,
        AIIMAGE_ERROR_TIMEOUT,
        AIIMAGE_ERROR_SERVER
    }

    public static final int REF_CODE_NO_FACE = 1006;

    public AIImageErrorCode mCode;
    public int mRefCode;
    public String mMessage;

    public AIImageError(AIImageErrorCode code, int refCode, String message) {
        mCode = code;
        mRefCode = refCode;
        mMessage = message;
    }

    @Override
    public String toString() {
        return mCode + " " + mRefCode + " " + mMessage;
    }
}
