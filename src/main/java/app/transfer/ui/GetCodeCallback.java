/*
 * Handles the server reply to a receive-code lookup and starts the receiving session. With a
 * cached code it resumes the existing ReceiverSession from the current length of its partial file;
 * otherwise it reads the sender uid and file details from result, builds a save path inside the
 * folder for that file type, renames it until no file sits there, fills ReceiverSession and calls
 * sendRequest. A missing result, a nonzero status, a JSON error or a path outside the folder ends
 * in a toast instead.
 */
package app.transfer.ui;

import android.widget.Toast;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.p2p.ui.InputCodeFragment;
import com.zenbezo.minishare.p2p.utils.ToastTools;

import app.boot.AppContext;
import app.net.HttpError;
import app.net.ResponseCallback;
import app.transfer.db.FileInfo;
import app.transfer.db.ReceiverSession;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCodeCallback extends ResponseCallback {
    public final InputCodeFragment fragment;
    public final String requestCode;

    public GetCodeCallback(InputCodeFragment fragment, String requestCode) {
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    @Override
    public void onFailure(HttpError httpError, Exception e, int transferCode) {
        ToastTools.showToast(AppContext.currentActivity, R.string.get_code_error, Toast.LENGTH_LONG);
    }

    @Override
    public void onSuccess(Object t, int transferCode) {
        JSONObject json = (JSONObject) t;
        if(json != null && json.has("result")) {
            if(fragment.hasCachedCode) {
                ReceiverSession session = ReceiverSession.getInstance();
                File file = new File(session.info.path);
                if(file.exists()) {
                    // The partial file's length becomes the offset, so sending resumes after the
                    // bytes already on disk; when the file is gone there is nothing to resume.
                    session.info.offset = file.length();
                    session.sendRequest();
                }
                else {
                    ToastTools.showToast(AppContext.currentActivity, R.string.remote_recover_need_file_exist, Toast.LENGTH_LONG);
                }

            }
            else {
                try{
                    JSONObject result = json.getJSONObject("result");
                    String uid = result.getString("uid");
                    FileInfo info = new FileInfo(result);
                    String savePath = InputCodeFragment.getStateName(fragment, info.fileType);
                    int status = result.getInt("status");
                    // Only status 0 continues; any other status shows the busy toast.
                    if(status == 0) {
                        String path = savePath + File.separator + info.title;
                        // A title such as ../x resolves outside savePath once made canonical, so
                        // such a lookup is refused.
                        if (!isInsideFolder(new File(savePath), new File(path))) {
                            ToastTools.showToast(AppContext.currentActivity, R.string.get_code_error, Toast.LENGTH_LONG);
                            return;
                        }
                        File checkFile = new File(path);
                        // Append "_1" to the name until no file with that path exists
                        while (checkFile.exists()) {
                            // A dot counts as an extension only if it is not the last character:
                            // a.txt becomes a_1.txt, then a_1_1.txt, while report. becomes
                            // report._1.
                            int idx = path.lastIndexOf('.');
                            if (idx > -1 && idx < path.length() - 1) {
                                String last = path.substring(idx + 1);
                                path = path.substring(0, idx) + "_1." + last;
                            } else {
                                path = path + "_1";
                            }
                            checkFile = new File(path);
                        }
                        info.path = path;
                        ReceiverSession session = ReceiverSession.getInstance();
                        // requestCode must be a decimal integer string; it becomes the session
                        // code beside the parsed info, the peer uid and the save folder.
                        session.code = Integer.parseInt(requestCode);
                        session.info = info;
                        session.peerId = uid;
                        session.savePath = savePath;
                        session.sendRequest();
                    }
                    else {
                        ToastTools.showToast(AppContext.currentActivity, R.string.remote_send_code_busy, Toast.LENGTH_LONG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastTools.showToast(AppContext.currentActivity, R.string.get_code_error, Toast.LENGTH_LONG);
                }
            }
        }
        else {
            ToastTools.showToast(AppContext.currentActivity, R.string.get_code_error, Toast.LENGTH_LONG);
        }
    }

    /**
     * Compares canonical paths, adding a trailing separator to the folder so /save does not match
     * /saved/file; any IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File target) {
        try {
            String folderPath = folder.getCanonicalPath();
            if (!folderPath.endsWith(File.separator)) {
                folderPath = folderPath + File.separator;
            }
            return target.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }
}
