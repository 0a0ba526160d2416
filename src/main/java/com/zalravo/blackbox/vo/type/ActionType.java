package com.zalravo.blackbox.vo.type;

/**
 * Reordering these constants changes ordinal() and the order values() returns.
 */
public enum ActionType {

    BOARD_COMMENT,        // 게시물에 대한 코멘트 등록되었음
    COMMENT_REPLY,        // 코멘트에 대한 답변이 등록되었음
    REQUEST_NAMECARD,    // 명함 요청이 발생함
    FAVOR_NAMECARD,        // 명함을 좋아함
    ADD_FRIEND,            // 상대방이 추가함
    SYSTEM_NOTICE,        // 시스템 공지
    SYSTEM_ALARM,        // 시스템 알림
    RECEIVE_NAMECARD    // 명함 받음
}
