package com.ralsadex.library.support.task;

import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.usercare.bb.R;

/**
 * The failure of a task: a code (one of {@link TaskError}, or the server's own) and a message.
 * {@link #getMessage()} gives the text to show the user.
 */
public class TaskException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The failures the framework itself reports.
     */
    public enum TaskError {
        /** no network connection */
        noneNetwork,
        /** the server did not answer in time */
        timeout,
        /** the request failed on the way, or the server answered with an HTTP error */
        failIOError,
        /** the answer could not be read, or reported a failure */
        resultIllegal
    }

    private final String code;
    private final String errorMsg;

    public TaskException(String code) {
        this(code, null);
    }

    public TaskException(String code, String errorMsg) {
        super(errorMsg == null ? code : errorMsg);
        this.code = code;
        this.errorMsg = errorMsg;
    }

    public String getCode() {
        return code;
    }

    /**
     * @return the detail of the failure as reported, or the code when there is none
     */
    public String getErrorMsg() {
        return errorMsg == null ? code : errorMsg;
    }

    /**
     * @return the text of a framework failure, else the reported detail
     */
    @Override
    public String getMessage() {
        int resId = 0;
        if (TaskError.noneNetwork.toString().equals(code) || TaskError.timeout.toString().equals(code)
                || TaskError.failIOError.toString().equals(code)) {
            resId = R.string.nonenetwork;
        } else if (TaskError.resultIllegal.toString().equals(code)) {
            resId = R.string.resultillegal;
        }
        if (resId != 0 && GlobalContext.getInstance() != null) {
            return GlobalContext.getInstance().getString(resId);
        }
        return getErrorMsg();
    }
}
