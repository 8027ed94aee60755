/*
 * Runs an upload on an AsyncTask background thread using only the first request. Its batch flag
 * chooses between retrying pending files and uploading its own result, and the outcome is stored
 * on the request and passed to onResult on the main thread.
 */
package net.garrirel.worksheetrecognizer;

import android.os.AsyncTask;

public class UploadTask extends AsyncTask<UploadRequest, Integer, UploadRequest> {

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected UploadRequest doInBackground(UploadRequest... requests) {
        return doUpload(requests);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        onProgress(progress);
    }

    @Override
    protected void onPostExecute(UploadRequest request) {
        onResult(request);
    }

    @Override
    protected void onCancelled() {

    }

    /**
     * Both branches may block on ResUploader's lock and the network; running inside doInBackground
     * keeps that off the main thread.
     */
    protected UploadRequest doUpload(UploadRequest... requests) {
        boolean succ = false;

        UploadRequest request = requests[0];
        if (request.isBatch()) {
            succ = ResUploader.getInstance().uploadPending();
        }
        else {
            succ = ResUploader.getInstance().upload(request.getResult(), request.getBitmap());
        }

        request.setUploaded(succ);
        return request;
    }

    /**
     * Empty hooks; subclasses can override onResult and onProgress to react to the finished
     * request or to progress updates.
     */
    protected void onResult(UploadRequest request) {

    }

    protected void onProgress(Integer... progress) {

    }
}
