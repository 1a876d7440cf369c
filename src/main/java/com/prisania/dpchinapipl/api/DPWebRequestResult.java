package com.prisania.dpchinapipl.api;

/**
 * The outcome of a web request: Success with the parsed data, or Error with its cause.
 */
public abstract class DPWebRequestResult {

    private DPWebRequestResult() {
    }

    public static final class Success<T> extends DPWebRequestResult {
        public final T data;

        public Success(T data) {
            this.data = data;
        }
    }

    public static final class Error extends DPWebRequestResult {
        public final Exception exception;

        public Error(Exception exception) {
            this.exception = exception;
        }
    }
}
