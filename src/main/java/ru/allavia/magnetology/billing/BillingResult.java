package ru.allavia.magnetology.billing;

/**
 * The outcome of a billing step: the store's response code (0 is success) and a message for the
 * log.
 */
public class BillingResult {
    // The store's codes are 0 and up; this one marks purchase data that could not be read.
    static final int BAD_RESPONSE = -1002;
    // A purchase whose signature is missing or does not verify under the store's key.
    static final int VERIFICATION_FAILED = -1003;

    private final int response;
    private final String message;

    BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return message + " (response: " + response + ")";
    }
}
