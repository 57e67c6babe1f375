/*
 * Base for request classes that talk to one URL fixed at construction and return the response body
 * as a String. The constructor parses the URL once and takes port and password from Config. Each
 * request then builds its own StreamlineHttpClient, executes, reads the whole body and shuts that
 * client's connection manager down. The three post helpers wrap their data in an entity and share
 * the private httpPost, which adds the plain-text headers. IOException from a request is rethrown
 * as RuntimeException.
 */
package app.defender.mobileapp;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.SerializableEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public abstract class BaseParser {
    private static final String TAG = "BaseParser";

    protected final URL _uri;
    
    protected String _port = null;
    protected String _password = null;
    
    protected BaseParser(String uri, String port, String password) {
        try {
            _uri = new URL(uri);
            // The port and password arguments are ignored; the fixed configuration is used instead.
            _port = String.valueOf(Config.PORT);
            _password = Config.PASSWORD;
        } catch (MalformedURLException e) {
            // Rethrowing unchecked lets _uri stay final, so no parser exists without a parsed URL.
            throw new RuntimeException(e);
        }        
    }
    
    protected String httpGet() {
        try {
            System.out.println("----------The URI = " + _uri.toString() + "------------------------------");
            HttpGet getRequest = new HttpGet(_uri.toString());
            
            StreamlineHttpClient httpclient = new StreamlineHttpClient(_port, _password);
            try {
                HttpResponse response = httpclient.execute(getRequest);
            
                // The body is read in full before the finally block shuts the connection manager
                // down, which it does on failure too.
                final String ret = convertStreamToString(response.getEntity().getContent());
                Log.d(TAG, ret);
                return ret;
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }        
    }
    
    protected String httpPostSerializableEntity(String data) {
        SerializableEntity e = null;
        try {
             // With the second argument false, the value is Java-serialized only when the entity
             // is written, so getContentLength reports -1 and the body is serialized object bytes,
             // not the raw text.
             e = new SerializableEntity(data, false);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        
        return httpPost(e);
    }
    
    protected String httpPostSerializableEntity(byte[] data) {
        SerializableEntity e = null;
        try {
             e = new SerializableEntity(data, false);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
      return httpPost(e);
    }
    protected String httpPostStringEntitity(String data) {
        StringEntity e = null;
        try {
            // The text is encoded as UTF-8 bytes, so the content length is the byte count, e.g. 2
            // for "é".
            e = new StringEntity(data, HTTP.UTF_8);
        } catch (Exception e1) {
           e1.printStackTrace();
        }
        return httpPost(e);
    }
    
    /**
     * Shared by the three post helpers: it builds a new client and a POST to _uri, sends the
     * entity and returns the body as read by convertStreamToString.
     */
    private String httpPost(AbstractHttpEntity e) {
        try {
            
            System.out.println("Port = " + _port);
            
            StreamlineHttpClient httpclient = new StreamlineHttpClient(_port, _password);

            System.out.println("Content length = " + e.getContentLength());
                        
            HttpPost httpPost = new HttpPost(_uri.toString());
            httpPost.addHeader("Accept", "text/plain");
            httpPost.setHeader("Content-Type", "application/plain;charset=UTF-8");
            httpPost.setHeader("Keep-Alive", "false");

            e.setContentType("text/plain");
            httpPost.setEntity(e);

            try {
                // The body is read before the finally block closes the connection manager, so the
                // returned text is complete.
                HttpResponse response = httpclient.execute(httpPost);

                return convertStreamToString(response.getEntity().getContent());
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            throw new RuntimeException(e1);
        }
    }

    /**
     * readLine drops line terminators, so lines are joined with nothing between them, e.g. "a\nb"
     * becomes "ab". A read error stops the loop and returns the text read so far.
     */
    private String convertStreamToString(java.io.InputStream is) {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line = "";
        StringBuilder sb = new StringBuilder();
        
        try {
            while ((line = br.readLine()) != null)
                sb.append(line);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
