package com.prilaren.feedback.http;

public enum HttpErrorType {
    /** The request did not reach the server or got no answer. */
    RequestError,
    /** The answer came but its body could not be read. */
    ResponseParseError,
    /** The server answered with an error status. */
    ResponseError
}
