/*
 * Exception type for the BPM web layer that passes its message and cause up to BpmException.
 */
package com.galnovex.bpm.web.ctrl.bpm.processdefination;

import com.galnovex.bpm.BpmException;

/** 
 * 
 * 自定义异常类
 */
public class BreakOutException extends BpmException {
	private static final long serialVersionUID = 1803472515737713254L;

	public BreakOutException() {
    }

    public BreakOutException(String message) {
        super(message);
    }

    public BreakOutException(String message, Throwable cause) {
        super(message, cause);
    }

    public BreakOutException(Throwable cause) {
        // The cause must not be null, because its message becomes this exception's message.
        super(cause.getMessage(), cause) ;
    }
}
