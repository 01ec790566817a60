/*
 * Enumerates four thread modes: posting thread, main thread, background thread and async.
 */
package com.yy.ppmh.event;

public enum ThreadMode {
	PostThread,
       
	MainThread,

    BackgroundThread,

    Async
}
