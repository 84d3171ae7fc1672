package com.solroro.cloud.push;

public class PushServiceException extends Exception {

	public PushServiceException(String message) {
		super(message);
	}

	public PushServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
