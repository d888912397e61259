package com.ralvivia.frejaeid.commons.enums;

/**
 * An error code sent back in a failed reply.
 */
public interface FrejaReplyErrorCode {

    int getCode();
}
