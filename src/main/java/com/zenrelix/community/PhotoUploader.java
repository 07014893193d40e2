/*
 * Sends one bitmap to the server as a JPEG inside a multipart/form-data POST and reports the
 * outcome to an UploadListener. upload starts an AsyncTask whose doInBackground builds and sends
 * the request off the main thread, storing the outcome in the response field. onPostExecute then
 * hands that field to the listener on the main thread. The outcome is carried in
 * response.statusCode, which ends as either 200 or 500.
 */
package com.zenrelix.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.zenrelix.common.AppConfig;
import com.zenrelix.common.HttpResponse;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class PhotoUploader {
    /**
     * The CRLF line endings and the boundary must match the Content-Type header, or the server
     * cannot split the body into parts.
     */
    private String lineEnd = "\r\n";
    private String twoHyphens = "--";
    private String boundary = "*****";
    private String boundaryEnd = "!!!";

    /**
     * The request body is streamed in 512 KiB chunks (512*1024 = 524288 bytes) instead of being
     * buffered to learn its length.
     */
    private int chunkSize=512*1024;

    /**
     * Built once when the class loads, so a base URL changed in AppConfig afterwards is not picked
     * up.
     */
    private static final String uploadUrl=AppConfig.getInstance().getBaseUrl()+"/uploadphoto/";

    HttpResponse response;

    public interface UploadListener{
        public void onUploadComplete(int erroCode, boolean result, HttpResponse response);
    }

    UploadListener listener;
    Context context;

    public PhotoUploader(UploadListener listener, Context context){
        this.listener=listener;
        this.context=context;
    }

    public void upload(UploadRequest request){
        // Only the first argument is read by the task; the extra null just fills the varargs
        // array.
        new UploadTask().execute(request, null);
    }

    class UploadTask extends AsyncTask<UploadRequest, Void, Boolean> {

        private HttpResponse doUpload(UploadRequest request){
            response=new HttpResponse();
            // Defaults to 500, so any exception or non-200 reply leaves a failure status.
            response.statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
            final Bitmap photo = request.photo;
            HttpURLConnection conn = null;
            try {
                URL url = new URL(uploadUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true); // Allow Inputs
                conn.setDoOutput(true); // Allow Outputs
                conn.setUseCaches(false); // Don't use a Cached Copy
                conn.setRequestMethod("POST");
                conn.setChunkedStreamingMode(chunkSize);
                conn.setRequestProperty("Connection", "Keep-Alive");
                // Credentials and ids travel as custom headers; the ints become strings by
                // concatenation with an empty string.
                conn.setRequestProperty("x-apikey", request.apiKey);
                conn.setRequestProperty("x-apisecret", request.apiSecret);
                conn.setRequestProperty("x-appid",request.appId+"");
                conn.setRequestProperty("x-userid", request.userId+"");

                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());

                // Upload POST Data
                String attachmentName = "upfile";
                String attachmentFileName = "nekoime";

                // Part layout: opening boundary, headers, blank line, JPEG bytes, CRLF, then the
                // closing boundary with trailing hyphens that ends the body.
                outStream.writeBytes(twoHyphens + boundary + lineEnd);
                outStream.writeBytes("Content-Disposition: form-data; name=\"" + attachmentName + "\";filename=\"" + attachmentFileName + "\"" + lineEnd);
                outStream.writeBytes("Content-Type: image/jpeg" + lineEnd);
                outStream.writeBytes(lineEnd);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 70 of 100; the whole JPEG is held in memory before it is written.
                photo.compress(Bitmap.CompressFormat.JPEG, 70, baos);

                byte[] someByte=baos.toByteArray();
                outStream.write(someByte,0,baos.size());

                outStream.writeBytes(lineEnd);
                outStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                baos.close();
                outStream.flush();
                outStream.close();

                int serverResponseCode = conn.getResponseCode();


                if (serverResponseCode == 200) {
                    BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                    BufferedReader br = new BufferedReader(new InputStreamReader(bis));
                    String result = "";
                    String line = "";
                    StringBuilder builder = new StringBuilder();
                    // readLine drops line breaks, so a reply of "a\nb" is stored as "ab".
                    while ((line = br.readLine()) != null) {
                        builder.append(line);
                    }
                    br.close();
                    result = builder.toString();
                    response.body = result;
                    response.statusCode = HttpURLConnection.HTTP_OK;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();

            }
            finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return response;
        }


        protected Boolean uploadInBackground(UploadRequest... requests) {
            doUpload(requests[0]);
            // The returned flag is always false, so receivers read response.statusCode instead.
            return false;
        }

        protected  void notifyResult(Boolean result){
            try{
                // The error code argument is always 0 here; exceptions from the listener are
                // printed and not rethrown.
                listener.onUploadComplete(0, result, response);
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(UploadRequest... sets) {
            return uploadInBackground(sets);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            notifyResult(result);
        }
    }
}
