/*
 * Takes a serialized FAQ upload request from an intent and sends it to the server on a WorkTask
 * through FaqWebLogic. On success the task logs the returned code and message, and on failure it
 * logs the exception message. onHandleIntent wraps the bean in a one-element array, and uploadFaq
 * reads only that first element.
 */
package com.ralsadex.usercare.service.faq;

import android.content.Intent;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.usercare.business.bean.BaseBean;
import com.ralsadex.usercare.business.faq.bean.FaqUploadBean;
import com.ralsadex.usercare.business.faq.FaqWebLogic;
import com.ralsadex.usercare.service.base.BaseIntentService;

public class FaqUploadService extends BaseIntentService {

    public FaqUploadService() {
        super("com.ralsadex.usercare.service.Faq.FaqUploadService");
    }

    protected void onHandleIntent(Intent intent)
    {
        NLog.e("zc", "FaqUploadService onHandleIntent");
        // The sender must put a FaqUploadBean under the "paramsKey" extra for this cast to
        // succeed.
        FaqUploadBean uploadBean = (FaqUploadBean) intent.getSerializableExtra("paramsKey");
        // A new task is created for every intent, so uploads never share task state.
        new FaqUploadTask().execute(new FaqUploadBean[] {uploadBean});
    }

    public void onDestroy()
    {
        super.onDestroy();
        NLog.e("zc", "FaqUploadService destory:");
    }

    private class FaqUploadTask extends WorkTask {
        private FaqUploadTask() {
        }

        /**
         * Only params[0] is sent, and any further beans in the array are ignored.
         */
        public BaseBean uploadFaq(FaqUploadBean... params) throws TaskException {
            NLog.e("zc", "FaqUploadService :begin upload faq \n" + params[0].toString());
            return FaqWebLogic.create().uploadFaq(params[0]);
        }

        protected void onUploadResult(BaseBean uploadResult) {
            super.onSuccess(uploadResult);
            NLog.e("zc", "FaqUploadService :finish success upload faq with result \n code:" + uploadResult.code + "  msg:" + uploadResult.msg);
        }

        protected void onFailure(TaskException ex) {
            super.onFailure(ex);
            NLog.e("zc", "FaqUploadService :finish failure upload faq with exception:" + ex.getMessage());
        }

        protected void onSuccess(Object result)
        {
            // Narrows the generic WorkTask result to BaseBean so the typed handler can read code
            // and msg.
            onUploadResult((BaseBean)result);
        }

        public Object workInBackground(Object[] params) throws TaskException
        {
            // The cast depends on execute having been given a FaqUploadBean[], which is what
            // onHandleIntent passes.
            return uploadFaq((FaqUploadBean[])params);
        }
    }
}
