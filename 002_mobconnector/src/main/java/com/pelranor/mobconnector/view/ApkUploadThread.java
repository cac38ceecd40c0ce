/*
 * Uploads an APK file from the app's private files directory to the device host held by an
 * InstallerDialog, on a background thread, and turns the JSON reply into one true/false call to
 * the hosting activity's showProgress. The dialog supplies the server config and the context, and
 * the context must be the activity class it is cast to. Every path, including exceptions, ends in
 * exactly one showProgress call.
 */
package com.pelranor.mobconnector.view;

import android.util.Log;

import com.pelranor.mobconnector.activity.XiaomiActivity;
import com.pelranor.mobconnector.util.HttpUploader;

import java.io.File;

import org.json.JSONObject;

final class ApkUploadThread extends Thread
{

    ApkUploadThread(InstallerDialog installerdialog, String s)
    {
        super();
        projectNameAndSession =s;
        owner = installerdialog;
    }

    @Override
    public final void run()
    {
        String s;
        try
        {
            HttpUploader httpuploader = new HttpUploader("http://" + owner.serverConfig.getHost() + ":6095/" + projectNameAndSession + "/upload");
            s = new File(owner.context.getFilesDir(), "TvDownLoader.apk").getAbsolutePath();
            System.out.println("file path = " + s);
            httpuploader.addFile("file1", new File(s));
            httpuploader.addText("text", "\u4E2D\u6587");
            // upload blocks until the whole reply is read, which is why this runs off the UI
            // thread; the bytes are then decoded with the platform default charset.
            byte[] response = httpuploader.upload();
            s = new String(response);
            Log.e("TAG", "xiaomi install = " + s);
            // A body that is not a JSON object throws here and falls to the catch, which reports
            // false, as do a missing upload_success and a false upload_success with no fail_id.
            JSONObject jsonobject = new JSONObject(s);
            if(!jsonobject.isNull("upload_success"))
            {
                boolean uploadSuccess = jsonobject.getBoolean("upload_success");
                if(uploadSuccess)
                {
                    ((XiaomiActivity)owner.context).showProgress(uploadSuccess);
                } else
                {
                    if(jsonobject.isNull("fail_id"))
                    {
                        ((XiaomiActivity)owner.context).showProgress(false);
                        return;
                    }
                    // getInt throws if fail_id is present but not numeric, which also ends in the
                    // catch and a false report.
                    int failId = jsonobject.getInt("fail_id");
                    Log.e("TAG", "ID = " + failId);
                    // fail_id 2 is reported the same as a successful upload
                    if(failId == 2)
                    {
                        ((XiaomiActivity)owner.context).showProgress(true);
                    } else
                    {
                        ((XiaomiActivity)owner.context).showProgress(false);
                        return;
                    }
                }
            } else {
                ((XiaomiActivity)owner.context).showProgress(false);
            }
        }
        catch(Exception exception)
        {
            ((XiaomiActivity)owner.context).showProgress(false);        	
        }
    }

    final InstallerDialog owner;
    private final String projectNameAndSession;
}
