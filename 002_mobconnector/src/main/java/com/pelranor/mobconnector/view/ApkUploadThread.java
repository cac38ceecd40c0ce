package com.pelranor.mobconnector.view;

import android.util.Log;

import com.pelranor.mobconnector.activity.XiaomiActivity;
import com.pelranor.mobconnector.util.HttpUploader;

import java.io.File;

import org.json.JSONObject;

/**
 * Uploads the APK from the app's files directory to the device host and reports the outcome
 * through showProgress. owner.context must be a XiaomiActivity.
 */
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
        // Any exception, such as an I/O error or malformed JSON, is reported as failure instead of
        // ending the thread with an error.
        try
        {
            HttpUploader httpuploader = new HttpUploader((new StringBuilder("http://")).append(owner.serverConfig.getHost()).append(":6095/").append(projectNameAndSession).append("/upload").toString());
            s = new File(owner.context.getFilesDir(), "TvDownLoader.apk").getAbsolutePath();
            System.out.println((new StringBuilder("file path = ")).append(s).toString());
            httpuploader.addFile("file1", new File(s));
            httpuploader.addText("text", "\u4E2D\u6587");
            byte abyte0[] = httpuploader.upload();
            // The response bytes are decoded with the platform default charset before they are
            // parsed as JSON.
            s = new String(abyte0);
            Log.e("TAG", (new StringBuilder("xiaomi install = ")).append(s).toString());
            JSONObject jsonobject = new JSONObject(s);
            // A reply with no upload_success key counts as a failure.
            if(!jsonobject.isNull("upload_success"))
            {
                boolean flag = jsonobject.getBoolean("upload_success");
                if(flag)
                {
                    ((XiaomiActivity)owner.context).showProgress(flag);
                } else
                {
                    // upload_success false with no fail_id also counts as a failure.
                    if(jsonobject.isNull("fail_id"))
                    {
                        ((XiaomiActivity)owner.context).showProgress(false);
                        return;
                    }
                    int i = jsonobject.getInt("fail_id");
                    Log.e("TAG", (new StringBuilder("ID = ")).append(i).toString());
                    // fail_id 2 is reported the same as a successful upload
                    if(i == 2)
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
