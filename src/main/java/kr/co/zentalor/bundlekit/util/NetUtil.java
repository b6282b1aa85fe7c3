/*
 * Fetches a URL over HTTP and returns the response body as text, driven by a Hashtable whose keys
 * are URL, METHOD, CONTENT_TYPE, ENODE (response charset), COOKIES and REFERER. getHtml tries the
 * Apache HttpClient path first and falls back to HttpURLConnection when that path returns null or
 * throws. For a POST, both paths take the URL's query string as the request body. getHtmlURL
 * writes it as EUC-KR bytes, while getHtmlApache sends it as UTF-8 form pairs. No state is kept
 * between calls, since each call opens and closes its own connection or client.
 */
package kr.co.zentalor.bundlekit.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class NetUtil {

    /**
     * Because getHtmlApache catches its own exceptions and returns null, the fallback mostly runs
     * on that null. A non-200 reply from the Apache path yields an empty buffer rather than null,
     * so no fallback happens in that case.
     */
    public StringBuffer getHtml(Hashtable values) {
        StringBuffer str = null;
        // Try Apache HttpClient first, fall back to HttpURLConnection
        try {
            str = getHtmlApache(values);
            if (str == null) {
                str = getHtmlURL(values);
            }
        } catch (Exception e) {
            str = getHtmlURL(values);
        }
        return str;
    }

    /**
     * Reads the response in character chunks into a new buffer. It returns null on any exception,
     * and error text in the buffer on a non-200 status.
     */
    public StringBuffer getHtmlURL(Hashtable values) {
        StringBuffer html = new StringBuffer();
        String url_text = "";
        String method = "GET"; //GET or POST
        String contentType = "text/html; charset=EUC-KR";
        String encode = "";
        String cookies = "";
        String referer = "";

        if (values.containsKey("URL")) {
            url_text = (String) values.get("URL");
        }
        if (values.containsKey("METHOD")) {
            method = (String) values.get("METHOD");
        }
        if (values.containsKey("CONTENT_TYPE")) {
            contentType = (String) values.get("CONTENT_TYPE");
        } else if (method.equalsIgnoreCase("POST")) {
            // Without a CONTENT_TYPE entry a POST body is sent as the form it is.
            contentType = "application/x-www-form-urlencoded";
        }
        if (values.containsKey("ENODE")) {
            encode = (String) values.get("ENODE");
        }
        if (values.containsKey("COOKIES")) {
            cookies = (String) values.get("COOKIES");
        }
        if (values.containsKey("REFERER")) {
            referer = (String) values.get("REFERER");
        }
        if (url_text == null || (url_text != null && url_text.trim().length() == 0)) {
            html.append("ERROR : url null");
        }

        HttpURLConnection hurlc = null;

        try {
            URL url = null;
            try {
                url = new URL(url_text);
                hurlc = (HttpURLConnection) url.openConnection();
                hurlc.setRequestProperty("Content-Type", contentType);
                if (referer.length() > 0) {
                    hurlc.setRequestProperty("Referer", referer);
                }
                hurlc.setRequestMethod(method);
                // Output is enabled only for POST, since getOutputStream below needs it and a GET
                // sends no body.
                hurlc.setDoOutput(method.equalsIgnoreCase("POST"));
                hurlc.setDoInput(true);
                hurlc.setUseCaches(false);
                hurlc.setDefaultUseCaches(false);
                // The whole COOKIES string goes out as a single header, exactly as given.
                if (cookies != null && cookies.length() > 0) {
                    hurlc.setRequestProperty("cookie", cookies);
                }
                if (method.equalsIgnoreCase("POST")) {
                    // The query string of the URL is sent as the request body
                    String body = url.getQuery();
                    if (body != null && body.length() > 0) {
                        OutputStream os = hurlc.getOutputStream();
                        os.write(body.getBytes("euc-kr"));
                        os.flush();
                        os.close();
                    }
                }

                InputStreamReader isr = null;
                // A blank or absent ENODE makes the reader use the platform default charset.
                if (encode == null || (encode != null && encode.trim().length() == 0)) {
                    isr = new InputStreamReader(hurlc.getInputStream());
                } else {
                    isr = new InputStreamReader(hurlc.getInputStream(), encode);
                }
                int read = 0;
                if (hurlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(isr);
                    char[] buffer = new char[1024];
                    // read returns -1 at end of stream. Each pass appends only the chars actually
                    // read, which can be fewer than 1024.
                    while ((read = in.read(buffer, 0, 1024)) != -1) {
                        html.append(buffer, 0, read);
                    }
                    in.close();
                } else {
                    // On a non-200 status the method still returns a buffer, starting "ERROR :
                    // STATUS CODE :", so callers must inspect the text rather than test for null.
                    html.append("ERROR : STATUS CODE :" + hurlc.getResponseCode() + " / " + hurlc.getResponseMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A malformed URL, an I/O failure or a bad charset name all end here, and getHtml
                // then has nothing further to try.
                return null;
            }
        } finally {
            try {
                // This runs after the null return as well, so the connection is released on every
                // exit.
                if (hurlc != null) hurlc.disconnect();
            } catch (Exception e) {
            }
        }
        return html;
    }

    /**
     * Builds either an HttpGet or an HttpPost from the same Hashtable keys. The response bytes are
     * decoded only when the status is 200, and the method returns null only if an exception was
     * thrown.
     */
    public StringBuffer getHtmlApache(Hashtable values) {
        String url_text = "";
        String method = "GET"; //GET or POST
        String contentType = "text/html; charset=EUC-KR";
        String encode = "";
        String cookies = "";
        String referer = "";

        if (values.containsKey("URL")) {
            url_text = (String) values.get("URL");
        }
        if (values.containsKey("METHOD")) {
            method = (String) values.get("METHOD");
        }
        if (values.containsKey("CONTENT_TYPE")) {
            contentType = (String) values.get("CONTENT_TYPE");
        } else if (method.equalsIgnoreCase("POST")) {
            // Without a CONTENT_TYPE entry the form entity's own urlencoded type is sent.
            contentType = "";
        }
        if (values.containsKey("ENODE")) {
            encode = (String) values.get("ENODE");
        }
        if (values.containsKey("COOKIES")) {
            cookies = (String) values.get("COOKIES");
        }
        if (values.containsKey("REFERER")) {
            referer = (String) values.get("REFERER");
        }

        StringBuffer html = new StringBuffer();
        HttpClient httpclient = null;
        try {
            httpclient = new DefaultHttpClient();
            if (method.equalsIgnoreCase("POST") == false) {
                HttpGet httpget = new HttpGet(url_text);
                // A GET also carries the default "text/html; charset=EUC-KR" Content-Type unless
                // CONTENT_TYPE is given as blank.
                if (contentType != null && contentType.trim().length() > 0) {
                    httpget.setHeader("Content-Type", contentType);
                }
                if (cookies != null && cookies.trim().length() > 0) {
                    httpget.setHeader("cookie", cookies);
                }
                if (referer != null && referer.trim().length() > 0) {
                    httpget.setHeader("Referer", referer);
                }
                HttpResponse response = httpclient.execute(httpget);
                HttpEntity entity = response.getEntity();
                int sc = response.getStatusLine().getStatusCode();
                // If the status is not 200 or there is no entity, nothing is appended and an empty
                // buffer is returned.
                if (sc == HttpStatus.SC_OK && entity != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    entity.writeTo(out);
                    // With no ENODE, the bytes are decoded with the platform default charset.
                    if (encode != null && encode.trim().length() > 0) {
                        html.append(new String(out.toByteArray(), encode));
                    } else {
                        html.append(new String(out.toByteArray()));
                    }
                }
                System.out.println("HTTP CODE : " + response.getStatusLine());
                // Aborting after the body is copied releases the request's connection before the
                // client shuts down.
                httpget.abort();
            } else {
                // Split the URL into the target and its query parameters, which become the form body
                String url_text_pre = url_text;
                String url_text_param = "";
                if (url_text != null && url_text.indexOf("?") > 0) {
                    url_text_pre = url_text.substring(0, url_text.indexOf("?"));
                    url_text_param = url_text.substring(url_text.indexOf("?") + 1);

                    if (url_text_param != null && url_text_param.indexOf("=") < 0) {
                        url_text_pre = url_text;
                        url_text_param = "";
                    }
                }

                HttpPost httppost = new HttpPost(url_text_pre);
                if (contentType != null && contentType.trim().length() > 0) {
                    httppost.setHeader("Content-Type", contentType);
                }
                if (cookies != null && cookies.trim().length() > 0) {
                    httppost.setHeader("cookie", cookies);
                }
                if (referer != null && referer.trim().length() > 0) {
                    httppost.setHeader("Referer", referer);
                }

                if (url_text_param != null && url_text_param.trim().length() > 0) {
                    // For "a=1&flag&=x" only "a=1" is kept. "flag" has no '=' and "=x" has an
                    // empty name, so neither passes the check below.
                    String[] paramlist = url_text_param.split("&");
                    int count = 0;
                    List <NameValuePair> formparams = new ArrayList <NameValuePair>();
                    for (int i = 0; paramlist != null && i < paramlist.length; i++) {
                        try {
                            if (paramlist[i].indexOf("=") > 0) {
                                // The split is at the first '=', so "q=a=b" gives name "q" and
                                // value "a=b".
                                formparams.add(new BasicNameValuePair(paramlist[i].substring(0, paramlist[i].indexOf("=")), paramlist[i].substring(paramlist[i].indexOf("=") + 1)));
                                count++;
                            }
                        } catch (Exception e) {
                        }
                    }
                    // If no pair survived, the POST is sent without an entity.
                    if (count > 0) {
                        // Values are passed as written, and the entity percent-encodes them in
                        // UTF-8. Its own urlencoded type is used unless a Content-Type header was
                        // set above.
                        UrlEncodedFormEntity uentity = new UrlEncodedFormEntity(formparams, HTTP.UTF_8);
                        httppost.setEntity(uentity);
                    }
                }

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                int sc = response.getStatusLine().getStatusCode();
                if (sc == HttpStatus.SC_OK && entity != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    entity.writeTo(out);
                    if (encode != null && encode.trim().length() > 0) {
                        html.append(new String(out.toByteArray(), encode));
                    } else {
                        html.append(new String(out.toByteArray()));
                    }
                }
                System.out.println("HTTP CODE : " + response.getStatusLine());
                httppost.abort();
            }
            // Returning from inside the try still runs the finally block, so the client is shut
            // down before the caller gets the buffer.
            return html;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each call creates its own DefaultHttpClient, so its connection manager is shut down
            // every time.
            if (httpclient != null) httpclient.getConnectionManager().shutdown();
        }
        // This is reached only after an exception has been caught and printed.
        return null;
    }
}
