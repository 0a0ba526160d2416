/*
 * Three subtitle modes: DISABLE, BURN and SRT.
 */
package com.zalravo.blackbox.vo.type;

public enum SubtitleType {

	DISABLE, BURN, SRT
}
