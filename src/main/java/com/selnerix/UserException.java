/*
 * Carries a message meant for a dialog, with an optional link resource id, a flag marking the
 * error as unexpected, and the exception that caused it; being unchecked, callers need not declare
 * it.
 */
package com.selnerix;

public final class UserException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private int resourceIdForLink;
    
    public boolean isUnexpectedException;

    private Exception exception;

    public UserException(boolean isUnexpectedException, String exceptionMessageForDialog, int resourceIdForLink, Exception origException) {

        super(exceptionMessageForDialog);
        this.resourceIdForLink = resourceIdForLink;
        this.isUnexpectedException = isUnexpectedException;
        this.exception = origException;
    }

    /**
     * Leaves the link id at 0, the wrapped exception null and the unexpected flag false.
     */
    public UserException(String exceptionMessageForDialog) {
        super(exceptionMessageForDialog);
    }

    public UserException(String exceptionMessageForDialog, int resourceIdForLink) {
        super(exceptionMessageForDialog);
        this.resourceIdForLink = resourceIdForLink;
    }

    public int getResourceIdForLink() {
        return resourceIdForLink;
    }

    public void setResourceIdForLink(int resourceIdForLink) {
        this.resourceIdForLink = resourceIdForLink;
    }

    public Exception getException() {
        return exception;
    }

}
