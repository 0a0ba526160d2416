/*
 * Five constants naming push extras; declaration order fixes each ordinal.
 */
package com.zalravo.blackbox.vo.type;

public enum PushExtra {

	SEND,
	RECV,
	TYPE,
	KISS,
	MESG
}
