/*
 * Uploads every diagnostic result stored in the usercare database, one request per row, and
 * deletes each row the server accepts. A static flag set through a synchronized check-and-set lets
 * only one pass run at a time. A pass that finds the flag already set does nothing and returns
 * null. Rows whose upload throws or returns a nonzero code stay stored for a later pass.
 */
package com.ralsadex.usercare.business.diagnose;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.usercare.business.bean.BaseBean;
import com.ralsadex.usercare.business.cache.UserCareDB;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseResultBean;

import java.util.List;

public class DiagnoseUploadTask extends WorkTask {

    final String TAG = DiagnoseUploadTask.class.getSimpleName();

    // Set while an upload pass is running so a second task skips its work
    public static volatile boolean uploading = false;

    /**
     * Checks and sets the flag under the class lock, so two tasks starting together cannot both
     * see it clear.
     */
    private static synchronized boolean tryStartUpload() {
        if (uploading) {
            return false;
        }
        uploading = true;
        return true;
    }

    @Override
    public Object workInBackground(Object[] params) throws TaskException {
        return uploadDiagnoseResults((Void[])params);
    }

    public Void uploadDiagnoseResults(Void... params) {
        if (tryStartUpload()) {

            List<DiagnoseResultBean> beans = UserCareDB.getDB().selectAll(DiagnoseResultBean.class);
            if (beans != null && !beans.isEmpty()) {
                DiagnoseSaveApi mgmt = DiagnoseSaveApi.createInstance();

                for (DiagnoseResultBean resultBean : beans) {
                    try {
                       BaseBean baseBean =  mgmt.saveDiagnose(resultBean);
                        NLog.d(TAG, "code:" + baseBean.code);
                        NLog.d(TAG, "msg:" + baseBean.msg);

                        // Only code 0 counts as accepted; any other code keeps the row.
                        if (baseBean.code == 0) {

                            UserCareDB.getDB().delete(null, resultBean);
                        }

                    } catch (TaskException e) {
                        // A failure for one row is logged, and the loop moves on to the next.
                        NLog.e(TAG, e);
                    }
                }
            } else {
                NLog.d(TAG, "No DiagnoseResultBean in DataBase");
            }
            // The flag is cleared once every row has been tried, letting the next task start a
            // pass.
            uploading = false;

        }
        return null;
    }
}
