/*
 * Eight lowercase push parameter constants; name() returns each exactly as spelled.
 */
package com.zalravo.blackbox.vo.type;

public enum PushParamVo {

	identity,
	nameCardId,
	sender,
	receiver,
	type,
	kiss,
	message,
	nickname
}
