/*
 * REST error body whose exception text is replaced by its LanguageFactory translation when one
 * exists.
 */
package com.galnovex.bpm.rest.exception;

import com.galnovex.bpm.multilang.LanguageFactory;

import org.activiti.rest.exception.ErrorInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BpmErrorInfo extends ErrorInfo {
    private static Logger logger = LoggerFactory.getLogger(BpmErrorInfo.class);
    public BpmErrorInfo(String message, Exception ex) {
        super(message, ex);
        String exception = this.getException();
        logger.info("BpmErrorInfo============BpmErrorInfo===========exception:" + exception);
        String result = null;
        // A failing lookup is swallowed, and a null or whitespace-only result keeps the original
        // text, so translation problems do not escape the constructor; a key with no entry keeps
        // the raw message.
        try {
            result = LanguageFactory.getInstance().getValue(exception);
        } catch (Exception e) {

        }
        if (result != null && !"".equals(result.trim())) {
            logger.info("BpmErrorInfo============BpmErrorInfo===========result:" + result);
            exception = result;
        }
        this.setException(exception);
    }
}
