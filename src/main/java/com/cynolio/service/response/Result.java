/*
 * Pairs a StatusInfo with an optional payload of type T. success() stamps code 200 with no
 * message, and failure() carries a code and message with null data. Both fields are final, so a
 * Result never changes after construction.
 */
package com.cynolio.service.response;

public class Result<T> {

    private final StatusInfo status;
    private final T data;

    public Result(StatusInfo status) {
        this(status, null);
    }

    public Result(StatusInfo status, T data) {
        this.status = status;
        this.data = data;
    }

    /**
     * The status created here has a null message, so getMessage on a success result returns null,
     * not "".
     */
    public static <T> Result<T> success(T data) {
        return new Result<>(new StatusInfo(ErrorCode.SUCCESS.getCode()), data);
    }

    public static <T> Result<T> failure(int code, String message) {
        return new Result<>(new StatusInfo(code, message));
    }

    public boolean isSuccess() {
        return status.getCode() == ErrorCode.SUCCESS.getCode();
    }

    public int getCode() {
        // A null status reads as the success code 200, and getMessage below returns "" in the same
        // case.
        return status != null ? status.getCode() : ErrorCode.SUCCESS.getCode();
    }

    public String getMessage() {
        return status != null ? status.getMessage() : "";
    }

    public StatusInfo getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
