/*
 * Sends form-encoded or multipart requests with Apache HttpClient and turns the replies into JSON
 * objects, JSON arrays, strings or a raw stream, and keeps downloaded images in a cache directory
 * the caller supplies. Each request method builds its HttpPost or HttpGet, blocks in execute, and
 * reads the body only on status 200. Failures are logged and come back as null or as a fixed
 * fallback JSON text, not as exceptions. postHttpService is the one method that uses the static
 * client from newSharedClient; the others build a new DefaultHttpClient per call. The two image
 * methods throw on failure and return a file Uri.
 */
package com.cynelia.rwb.net;

import android.net.Uri;

import com.cynelia.rwb.utils.FileLog;
import com.cynelia.rwb.utils.LogManager;
import com.cynelia.rwb.utils.Utils;

import internal.org.apache.http.entity.mime.MultipartEntity;
import internal.org.apache.http.entity.mime.content.InputStreamBody;
import internal.org.apache.http.entity.mime.content.StringBody;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpService {

    /**
     * Size of the character buffer for the BufferedReader that reads each response body: 8 * 1024
     * = 8192 chars. It sets how much is read at a time and does not cap the body's length.
     */
    static final int BUFFER_SIZE = 8 * 1024;

    // Shared client used by postHttpService. Several threads may post at once, so its connections
    // come from a thread-safe manager, and it gets the 300000 ms (300 s, five minutes) connect
    // and read limits.
    static DefaultHttpClient httpClient = null;


    static {
        // Runs once when the class is loaded, so httpClient exists before the first
        // postHttpService call.
        httpClient = newSharedClient();
    }

    /**
     * Builds the shared client: a thread-safe connection manager and the connect and read limits.
     */
    private static DefaultHttpClient newSharedClient() {
        // plain exists only to lend its default parameters and scheme registry (http on port 80,
        // https on port 443) to the thread-safe manager. Concurrent executes on the returned
        // client each lease their own pooled connection.
        DefaultHttpClient plain = new DefaultHttpClient();
        DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(plain.getParams(),
                plain.getConnectionManager().getSchemeRegistry()), plain.getParams());
        // CONNECTION_TIMEOUT bounds setting up the connection. SO_TIMEOUT, on the next line,
        // bounds each wait for incoming data, so a slow body that keeps arriving can take longer
        // than 300 s in total.
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 300000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 300000);
        return client;
    }


    /**
     * Posts params as a UTF-8 form to strservlet and parses a 200 body as a JSONObject. A non-200
     * status yields {"returnStr":"netFalse"}. A body that is not a JSON object, a 200 without an
     * entity, or a transport exception yields null. Callers can therefore tell a server-side
     * status from other failures by that key versus null.
     */
    public static JSONObject httpServiceLogin(String strservlet,
                                              List<BasicNameValuePair> params) {
        HttpPost request = new HttpPost(strservlet);
        request.setHeader("Content-Type",
                "application/x-www-form-urlencoded; charset=utf-8");
        // Login parameters carry credentials, so only the target is logged
        String strout = "out response=" + String.valueOf(request.getURI());
        LogManager.d("cat", strout);
        // A new client per call, so none of the shared client's timeouts apply and each request
        // opens its own connection.
        DefaultHttpClient httpclient = new DefaultHttpClient();

        try {
            // UrlEncodedFormEntity percent-encodes each pair in UTF-8 and joins the pairs with &.
            // For example, [(user, a b), (pw, x&y)] becomes user=a+b&pw=x%26y. UTF-8 is supported
            // on every Java platform, so the catch below is not reached in practice.
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        JSONObject jsonNet = null;
        try {
            LogManager.d("cat", "in HttpResponse==" + request);

            HttpResponse httpResponse = httpclient.execute(request);

            LogManager.d("cat", "response.getStatusLine().getStatusCode()"
                    + httpResponse.getStatusLine().getStatusCode());

            // Only 200 counts as success. Any other code, including other 2xx codes such as 204,
            // takes the else branch.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                LogManager.d("cat", "HttpStatus.SC_OK");
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    LogManager.d("cat", "httpEntity != null");
                    InputStream instream = entity.getContent();
                    // The reader decodes with the platform default charset, which is UTF-8 on
                    // Android. readLine drops each line break, so a body {"a":1} followed by a
                    // newline arrives as {"a":1}. Valid JSON only uses line breaks as whitespace
                    // between tokens, so parsing is unaffected.
                    BufferedReader inChars = new BufferedReader(
                            new InputStreamReader(instream), BUFFER_SIZE);
                    String line = null;
                    String returnStr = "";
                    while ((line = inChars.readLine()) != null) {
                        returnStr += line;
                    }
                    LogManager.d("cat", "returnStr=" + returnStr);
                    // Closing the content stream releases the connection before the parse is
                    // attempted, so it is released whether the JSON parses or not.
                    instream.close();
                    inChars.close();
                    try {
                        // A body that is not a JSON object, such as a JSON array or an HTML page,
                        // throws here. The catch logs it, and the method falls through to return
                        // null.
                        jsonNet = new JSONObject(returnStr);
                        return jsonNet;
                    } catch (JSONException e) {
                        LogManager.d("cat", "e=" + e.toString());
                        e.printStackTrace();
                    }
                }
            } else {
                // The error body is read only for the log; its text does not affect the result.
                String sret = EntityUtils.toString(httpResponse.getEntity());
                LogManager.e("cat", "fail=" + sret);

                // Callers detect this fallback by returnStr being netFalse. The literal is valid
                // JSON, so the catch below is not reached in practice.
                String result = "{\"returnStr\":\"netFalse\"}";

                try {
                    jsonNet = new JSONObject(result);
                    LogManager.d("cat", "jsonNet=" + jsonNet.toString());
                } catch (JSONException e) {
                    LogManager.d("cat", "e=" + e.toString());
                    e.printStackTrace();
                }
            }
        } catch (ClientProtocolException e) {
            LogManager.d("cat", "httpEntity = ClientProtocolException");
            e.printStackTrace();
        } catch (IOException e) {
            LogManager.d("cat", "httpEntity = IOException");
            e.printStackTrace();
        }

        // Reached after the fallback, a parse failure, a 200 without an entity, or a caught
        // transport exception.
        return jsonNet;
    }

    /**
     * Same request and result rules as httpServiceLogin. The log line here also appends
     * params.toString(), which prints each pair as name=value, for example [user=a, page=2].
     */
    public static JSONObject httpService(String strservlet,
                                         List<BasicNameValuePair> params) {
        HttpPost request = new HttpPost(strservlet);
        request.setHeader("Content-Type",
                "application/x-www-form-urlencoded; charset=utf-8");
        String strout = "out response=" + String.valueOf(request.getURI()) + "  " + params.toString();
        LogManager.d("cat", strout);
        DefaultHttpClient httpclient = new DefaultHttpClient();

        try {
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        JSONObject jsonNet = null;
        try {
            LogManager.d("cat", "in HttpResponse==" + request);

            HttpResponse httpResponse = httpclient.execute(request);

            LogManager.d("cat", "response.getStatusLine().getStatusCode()"
                    + httpResponse.getStatusLine().getStatusCode());

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                LogManager.d("cat", "HttpStatus.SC_OK");
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    LogManager.d("cat", "httpEntity != null");
                    InputStream instream = entity.getContent();
                    BufferedReader inChars = new BufferedReader(
                            new InputStreamReader(instream), BUFFER_SIZE);
                    String line = null;
                    String returnStr = "";
                    while ((line = inChars.readLine()) != null) {
                        returnStr += line;
                    }
                    LogManager.d("cat", "returnStr=" + returnStr);
                    instream.close();
                    inChars.close();
                    try {
                        jsonNet = new JSONObject(returnStr);
                        return jsonNet;
                    } catch (JSONException e) {
                        LogManager.d("cat", "e=" + e.toString());
                        e.printStackTrace();
                    }
                }
            } else {
                String sret = EntityUtils.toString(httpResponse.getEntity());
                LogManager.e("cat", "fail=" + sret);

                String result = "{\"returnStr\":\"netFalse\"}";

                try {
                    jsonNet = new JSONObject(result);
                    LogManager.d("cat", "jsonNet=" + jsonNet.toString());
                } catch (JSONException e) {
                    LogManager.d("cat", "e=" + e.toString());
                    e.printStackTrace();
                }
            }
        } catch (ClientProtocolException e) {
            LogManager.d("cat", "httpEntity = ClientProtocolException");
            e.printStackTrace();
        } catch (IOException e) {
            LogManager.d("cat", "httpEntity = IOException");
            e.printStackTrace();
        }

        return jsonNet;
    }

    /**
     * Sends a multipart/form-data POST and reads the reply with the same result rules as
     * httpServiceLogin. The body holds an optional file part named image, followed by one UTF-8
     * text part per param. No Content-Type header is set by hand, because the multipart entity
     * supplies its own, boundary included.
     */
    public static JSONObject httpServiceUpLoadFile(String strservlet,
                                                   List<BasicNameValuePair> params, Uri uri) {
        HttpPost request = new HttpPost(strservlet);
        String strout = "out response=" + String.valueOf(request.getURI()) + "  " + params.toString();
        LogManager.d("cat", strout);
        DefaultHttpClient httpclient = new DefaultHttpClient();


        try {
            MultipartEntity entity = new MultipartEntity();
            if (uri != null) {
                String path = uri.getPath();
                File upload = new File(path);
                if (upload.exists()) {
                    FileInputStream fis = null;
                    String filePath = upload.getPath();
                    fis = new FileInputStream(filePath);
                    String filename = upload.getName();
                    // The part is labelled image/jpeg with the file's own name, whatever the file
                    // actually holds. The stream is consumed when execute writes the entity, not
                    // at this point.
                    entity.addPart("image", new InputStreamBody(fis,
                            "image/jpeg", filename));
                }
            }
            // Each pair becomes its own text part, in list order; a repeated name yields repeated
            // parts.
            for (int i = 0, size = params.size(); i < size; i++) {
                BasicNameValuePair formParam = params.get(i);
                // Passing UTF-8 explicitly keeps non-ASCII values intact in the part body.
                entity.addPart(formParam.getName(), new StringBody(formParam.getValue(), Charset.forName("UTF-8")));
            }

            request.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        JSONObject jsonNet = null;
        try {
            LogManager.d("cat", "in HttpResponse==" + request);

            HttpResponse httpResponse = httpclient.execute(request);

            LogManager.d("cat", "response.getStatusLine().getStatusCode()"
                    + httpResponse.getStatusLine().getStatusCode());

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                LogManager.d("cat", "HttpStatus.SC_OK");
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    LogManager.d("cat", "httpEntity != null");
                    InputStream instream = entity.getContent();
                    BufferedReader inChars = new BufferedReader(
                            new InputStreamReader(instream), BUFFER_SIZE);
                    String line = null;
                    String returnStr = "";
                    while ((line = inChars.readLine()) != null) {
                        returnStr += line;
                    }
                    LogManager.d("cat", "returnStr=" + returnStr);
                    instream.close();
                    inChars.close();
                    try {
                        jsonNet = new JSONObject(returnStr);
                        return jsonNet;
                    } catch (JSONException e) {
                        LogManager.d("cat", "e=" + e.toString());
                        e.printStackTrace();
                    }
                }
            } else {
                String sret = EntityUtils.toString(httpResponse.getEntity());
                LogManager.e("cat", "fail=" + sret);

                String result = "{\"returnStr\":\"netFalse\"}";

                try {
                    jsonNet = new JSONObject(result);
                    LogManager.d("cat", "jsonNet=" + jsonNet.toString());
                } catch (JSONException e) {
                    LogManager.d("cat", "e=" + e.toString());
                    e.printStackTrace();
                }
            }
        } catch (ClientProtocolException e) {
            LogManager.d("cat", "httpEntity = ClientProtocolException");
            e.printStackTrace();
        } catch (IOException e) {
            LogManager.d("cat", "httpEntity = IOException");
            e.printStackTrace();
        }
        return jsonNet;
    }

    /**
     * Sends a GET to strServletUrl exactly as given, so any query string must already be encoded
     * in it. Result rules match httpServiceLogin, including the netFalse fallback on a non-200
     * status.
     */
    public static JSONObject httpGetService(String strServletUrl) {
        HttpGet request = new HttpGet(strServletUrl);
        request.setHeader("Content-Type",
                "application/x-www-form-urlencoded; charset=utf-8");
        String strout = "out response=" + String.valueOf(request.getURI());
        LogManager.d("cat", strout);
        DefaultHttpClient httpclient = new DefaultHttpClient();

        JSONObject jsonNet = null;
        try {
            LogManager.d("cat", "in HttpResponse==" + request);

            HttpResponse httpResponse = httpclient.execute(request);

            LogManager.d("cat", "response.getStatusLine().getStatusCode()"
                    + httpResponse.getStatusLine().getStatusCode());

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                LogManager.d("cat", "HttpStatus.SC_OK");
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    LogManager.d("cat", "httpEntity != null");
                    InputStream instream = entity.getContent();
                    BufferedReader inChars = new BufferedReader(
                            new InputStreamReader(instream), BUFFER_SIZE);
                    String line = null;
                    String returnStr = "";
                    while ((line = inChars.readLine()) != null) {
                        returnStr += line;
                    }
                    LogManager.d("cat", "returnStr=" + returnStr);
                    instream.close();
                    inChars.close();
                    try {
                        jsonNet = new JSONObject(returnStr);
                        return jsonNet;
                    } catch (JSONException e) {
                        LogManager.d("cat", "e=" + e.toString());
                        e.printStackTrace();
                    }
                }
            } else {
                String sret = EntityUtils.toString(httpResponse.getEntity());
                LogManager.e("cat", "fail=" + sret);

                String result = "{\"returnStr\":\"netFalse\"}";

                try {
                    jsonNet = new JSONObject(result);
                    LogManager.d("cat", "jsonNet=" + jsonNet.toString());
                } catch (JSONException e) {
                    LogManager.d("cat", "e=" + e.toString());
                    e.printStackTrace();
                }
            }
        } catch (ClientProtocolException e) {
            LogManager.d("cat", "httpEntity = ClientProtocolException");
            e.printStackTrace();
        } catch (IOException e) {
            LogManager.d("cat", "httpEntity = IOException");
            e.printStackTrace();
        }

        return jsonNet;
    }


    /**
     * Posts params as a UTF-8 form and returns the body as one string with its line breaks
     * removed. Null means a non-200 status, a 200 without an entity, or a transport exception. An
     * empty 200 body yields the empty string rather than null.
     */
    public static String httpService4GetString(String strservlet,
                                               List<BasicNameValuePair> params) {
        HttpPost request = new HttpPost(strservlet);
        DefaultHttpClient httpclient = new DefaultHttpClient();
        String strout = "out response=" + String.valueOf(request.getURI()) + "  " + params.toString();
        LogManager.d("cat", strout);
        try {
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String responseStr = null;
        try {
            HttpResponse httpResponse = httpclient.execute(request);
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return null;
            }
            HttpEntity httpEntity = httpResponse.getEntity();
            // A 200 reply that carries no entity is reported the same way as a failed status.
            if (httpEntity == null) {
                return null;
            }
            InputStream instream = httpEntity.getContent();
            BufferedReader inChars = new BufferedReader(new InputStreamReader(
                    instream), BUFFER_SIZE);
            String line = null;
            responseStr = "";
            while ((line = inChars.readLine()) != null) {
                responseStr += line;
            }
            instream.close();
            inChars.close();
            LogManager.d("cat", "returnStr=" + responseStr);

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            responseStr = null;
        } catch (IOException e) {
            e.printStackTrace();
            responseStr = null;
        }
        return responseStr;
    }

    /**
     * Posts params and returns the live response content stream without reading it. The caller
     * parses it and must close it to release the connection. Null covers a non-200 status, a
     * missing entity and a transport exception.
     */
    public static InputStream httpXMLServiceIS(String strServletUrl,
                                               List<BasicNameValuePair> params) {
        HttpPost request = new HttpPost(strServletUrl);
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        InputStream instream = null;
        try {
            HttpResponse httpResponse = httpclient.execute(request);
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return null;
            }
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity == null) {
                return null;
            }
            // getContent is the last call in the try, so instream is still null whenever an
            // exception is caught.
            instream = httpEntity.getContent();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return instream;
    }

    /**
     * Like httpService, but the 200 body must be a JSON array. Each failure, including a non-200
     * status, returns null; there is no netFalse fallback. The form entity supplies its own
     * Content-Type.
     */
    public static JSONArray GetJSONArray(String strservlet, List<BasicNameValuePair> params) {
        HttpPost request = new HttpPost(strservlet);
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        JSONArray jsonNet = null;
        try {
            HttpResponse httpResponse = httpclient.execute(request);
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return null;
            } else {
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    InputStream instream = entity.getContent();
                    BufferedReader inChars = new BufferedReader(new InputStreamReader(instream), BUFFER_SIZE);
                    String line = null;
                    String returnStr = "";
                    while ((line = inChars.readLine()) != null) {
                        returnStr += line;
                    }
                    try {
                        // A JSON object body such as {"a":1} throws here, because the text must
                        // begin with [.
                        jsonNet = new JSONArray(returnStr);
                        instream.close();
                        inChars.close();
                        return jsonNet;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a file Uri for the cached copy of an image in appicondir, first downloading it from
     * destUrl when the cached file is missing. The cache name comes from imgsrc alone, so calls
     * with the same imgsrc share one file even if destUrl differs. An existing file is returned
     * without any network access.
     */
    public static Uri getImageURI(String imgsrc, File appicondir, String destUrl) throws Exception {
        String filename = "";
        // The suffix is everything from the last dot of imgsrc onward. logo.png gives the MD5
        // followed by .png, and an imgsrc with no dot also gets .png.
        if (imgsrc.contains(".")) {
            filename = Utils.MD5(imgsrc) + imgsrc.substring(imgsrc.lastIndexOf("."));
        } else {
            filename = Utils.MD5(imgsrc) + ".png";
        }
        LogManager.d("nav", "图片destUrl=" + destUrl);

        // Cached file named by the MD5 of the source path
        File fname = new File(appicondir + "/" + filename);

        if (!fname.exists()) {
            LogManager.d("nav", "icon file does not exist");

            // Any download failure propagates to the caller through the declared Exception. The
            // body goes to a temporary file that is renamed to fname only once it is complete; on
            // a failure the finally block closes both streams and deletes the partial file.
            URL url = new URL(destUrl);
            LogManager.d("nav", "====destUrl=" + destUrl);
            // The temporary file sits in appicondir itself, with filename as its prefix and the
            // default .tmp suffix, so the later rename stays within one directory.
            File part = File.createTempFile(filename, null, appicondir);
            BufferedInputStream in = null;
            BufferedOutputStream out = null;
            try {
                in = new BufferedInputStream(url.openStream());
                LogManager.d("nav", "BufferedInputStream=" + in);
                out = new BufferedOutputStream(new FileOutputStream(part));
                LogManager.d("nav", "St3");
                int read;
                // Copies in 4096-byte chunks. read is passed as the length because the last chunk
                // is usually shorter than the array.
                byte data[] = new byte[4096];
                while ((read = in.read(data)) != -1) {
                    out.write(data, 0, read);
                }
                LogManager.d("nav", "+++++++++fos.toString()=" + out.toString());

                // Closing out here flushes the bytes still in the BufferedOutputStream to part
                // before the rename. The finally block repeats both closes for the case where the
                // copy threw before reaching this point.
                in.close();
                out.close();
                // Once renamed, part's path no longer exists, so the delete in the finally block
                // has nothing left to remove.
                part.renameTo(fname);
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                part.delete();
            }

            LogManager.d("nav", "file:" + fname.getAbsolutePath());
        } else {
            return Uri.fromFile(fname);
        }
        // Reached after a download; it gives the same Uri as the cached branch above.
        return Uri.fromFile(fname);
    }

    /**
     * Same cache naming, cache check and temp-file download as getImageURI. The difference is that
     * it copies the stream one byte at a time, without a buffer.
     */
    public static Uri getImageURI2(String imgsrc, File appicondir, String destUrl) throws Exception {
        String filename = "";
        if (imgsrc.contains(".")) {
            filename = Utils.MD5(imgsrc) + imgsrc.substring(imgsrc.lastIndexOf("."));
        } else {
            filename = Utils.MD5(imgsrc) + ".png";
        }
        LogManager.d("nav", "图片destUrl=" + destUrl);

        File fname = new File(appicondir + "/" + filename);

        if (!fname.exists()) {
            LogManager.d("nav", "icon file does not exist");

            URL url = new URL(destUrl);

            LogManager.d("nav", "====destUrl=" + destUrl);
            // As in getImageURI, the body goes to a temporary file renamed to fname only once it
            // is complete, and a failure closes both streams and deletes the partial file.
            File part = File.createTempFile(filename, null, appicondir);
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                // The output file is opened before the URL stream. If connecting fails, the empty
                // part is still removed by the finally block.
                fos = new FileOutputStream(part);
                LogManager.d("nav", "St3");
                is = url.openStream();
                LogManager.d("nav", "is=" + is.toString());

                int data;
                // Each read() and write() moves a single byte, so a 100,000-byte image takes
                // 100,000 reads and 100,000 writes.
                while ((data = is.read()) != -1) {
                    fos.write(data);
                }
                LogManager.d("nav", "fos=" + fos.toString());

                is.close();
                fos.close();
                part.renameTo(fname);
            } finally {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
                part.delete();
            }

            LogManager.d("nav", "file:" + fname.getAbsolutePath());
        } else {
            return Uri.fromFile(fname);
        }
        return Uri.fromFile(fname);
    }

    /**
     * Posts params as a UTF-8 form over the shared httpClient and returns the raw body text with
     * its line breaks removed. The request and reply are logged both to LogManager and to FileLog.
     * A non-200 status returns a fixed JSON text whose status object has succeed 0 and error_code
     * 1. A transport exception, or a 200 without an entity, returns null.
     */
    public static String postHttpService(String strservlet,
                                         List<BasicNameValuePair> params) {
        HttpPost request = new HttpPost(strservlet);
        request.setHeader("Content-Type",
                "application/x-www-form-urlencoded; charset=utf-8");
        String strout = "out request param =" + String.valueOf(request.getURI()) + "  " + params.toString();
        LogManager.e("postHttpService", strout);
        FileLog.log("postHttpService", strout);

        // The static block has already created httpClient, so this branch runs only if the field
        // has been set back to null elsewhere. A client rebuilt here comes from newSharedClient,
        // as the one in the static block does.
        if (httpClient == null) {
            httpClient = newSharedClient();
        }

        try {
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String returnStr = null;
        try {
            LogManager.d("postHttpService", "in HttpResponse==" + request);
            FileLog.log("postHttpService", "in HttpResponse==" + request);
            // Concurrent calls share this client, and its thread-safe manager gives each call its
            // own connection. Closing instream below returns that connection to the pool for the
            // next request.
            HttpResponse httpResponse = httpClient.execute(request);

            LogManager.d("postHttpService", "response.getStatusLine().getStatusCode()"
                    + httpResponse.getStatusLine().getStatusCode());

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                LogManager.d("postHttpService", "HttpStatus.SC_OK");
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    LogManager.d("postHttpService", "httpEntity != null");
                    InputStream instream = entity.getContent();
                    BufferedReader inChars = new BufferedReader(
                            new InputStreamReader(instream), BUFFER_SIZE);
                    String line = null;
                    returnStr = "";
                    while ((line = inChars.readLine()) != null) {
                        returnStr += line;
                    }
                    LogManager.d("postHttpService", "returnStr=" + returnStr);
                    FileLog.log("postHttpService", "returnStr=" + returnStr);
                    instream.close();
                    inChars.close();
                    return returnStr;
                }
            } else {
                String sret = EntityUtils.toString(httpResponse.getEntity());
                LogManager.e("postHttpService", "fail=" + sret);

                // Returned as text without being parsed, so callers receive exactly this string;
                // error_desc holds a fixed message.
                returnStr = "{\"status\":{\"succeed\":\"0\",\"error_code\":\"1\",\"error_desc\":\"网络异常\"}}";

            }
        } catch (ClientProtocolException e) {
            LogManager.d("postHttpService", "httpEntity = ClientProtocolException");
            e.printStackTrace();
            returnStr = null;
        } catch (IOException e) {
            LogManager.d("postHttpService", "httpEntity = IOException");
            e.printStackTrace();
            returnStr = null;
        }
        return returnStr;
    }


    /**
     * Same request, fallback text and null cases as postHttpService, with three differences. It
     * uses a new client per call, so the five-minute limits are not set. It does not write to
     * FileLog. The returned body keeps its line breaks.
     */
    public static String postHttpService1(String strservlet,
                                          List<BasicNameValuePair> params) {
        HttpPost request = new HttpPost(strservlet);
        request.setHeader("Content-Type",
                "application/x-www-form-urlencoded; charset=utf-8");
        String strout = "out request param =" + String.valueOf(request.getURI()) + "  " + params.toString();
        LogManager.e("postHttpService", strout);
        // This local variable hides the static field of the same name, so the shared client is not
        // touched here.
        DefaultHttpClient httpClient = new DefaultHttpClient();

        try {
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String returnStr = null;
        try {
            LogManager.d("postHttpService", "in HttpResponse==" + request);

            HttpResponse httpResponse = httpClient.execute(request);

            LogManager.d("postHttpService", "response.getStatusLine().getStatusCode()"
                    + httpResponse.getStatusLine().getStatusCode());

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                LogManager.d("postHttpService", "HttpStatus.SC_OK");
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    // Unlike the readLine loops, EntityUtils.toString keeps line breaks. It
                    // decodes using the charset in the response's Content-Type and falls back to
                    // UTF-8 when none is given.
                    returnStr = EntityUtils.toString(entity, HTTP.UTF_8);
                    LogManager.d("postHttpService", "response str=" + returnStr);
                }
            } else {
                String sret = EntityUtils.toString(httpResponse.getEntity());
                LogManager.e("postHttpService", "fail=" + sret);

                returnStr = "{\"status\":{\"succeed\":\"0\",\"error_code\":\"1\",\"error_desc\":\"网络异常\"}}";

            }
        } catch (ClientProtocolException e) {
            LogManager.d("postHttpService", "httpEntity = ClientProtocolException");
            e.printStackTrace();
            returnStr = null;
        } catch (IOException e) {
            LogManager.d("postHttpService", "httpEntity = IOException");
            e.printStackTrace();
            returnStr = null;
        }
        // Null here means a transport exception or a 200 without an entity.
        return returnStr;
    }
}
