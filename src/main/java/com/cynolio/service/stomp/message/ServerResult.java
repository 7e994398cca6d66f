package com.cynolio.service.stomp.message;

/**
 * A change of the socket's state, as StompClient.observeStatus() reports it.
 */
public class ServerResult {

    public enum Status {
        OPENED, CLOSED, ERROR
    }

    private final Status status;
    private final String message;

    public ServerResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
