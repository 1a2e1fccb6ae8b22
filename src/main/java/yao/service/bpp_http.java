/*
 * Runs one HTTP request on its own thread, starting as soon as it is built. With no data it sends
 * a GET. Otherwise it POSTs a form body with one field named data. Response lines are joined and
 * handed to an OnResultListener. run() and setOnResultListener() both lock this object, so the
 * result and the listener are read together.
 */
package yao.service;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class bpp_http extends Thread{

    private String data;
    private String url;
    /**
     * Null until run() finishes. After a failure it holds whatever lines were read before the
     * exception, often an empty string.
     */
    private String res;

    //构造方法，url为post或者get的完整地址，data为post时上传的数据
    public bpp_http(final String url, final String data) {
        this.url = url;
        this.data = data;
        // The request starts as soon as the object is built. A listener set before it finishes is
        // called from run(); one set later is called at once with the result.
        start();
    }
    @Override
    public void run() {
        System.out.println("调用了bpp_http");
        // Lines are appended without separators, so a body of "a\nb" becomes "ab".
        StringBuffer resultData = new StringBuffer();
        //data为null或”“空字符串时使用get，否则使用post
        if (data == null || data.length() < 1) {
            URL getUrl = null;
            try {
                getUrl = new URL(url);

                HttpURLConnection connection = (HttpURLConnection) getUrl.openConnection();
                connection.connect();
    // 取得输入流，并使用Reader读取
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String lines;
                while ((lines = reader.readLine()) != null) {
                    resultData.append(lines);
                }
                connection.disconnect();

            } catch (Exception e) {
                System.out.println("bpp_http get失败，请查看url和data是否有效");
                e.printStackTrace();
            }
        } else {
            try{
                URL postUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();

                connection.setDoOutput(true);
                // Sends the body in chunks of 10 bytes with no Content-Length header.
                connection.setChunkedStreamingMode(10);
                connection.setDoInput(true);
                connection.setRequestMethod("POST"); // Post请求
                connection.setUseCaches(false); // 不使用缓存
                connection.setInstanceFollowRedirects(true);
                connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");// 请求体的内容类型
                connection.connect();// 连接
                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                // 参数名为data
                String content = "data=" + URLEncoder.encode(data, "utf-8");

                // URLEncoder gives form encoding: data "a b&c" is sent as "data=a+b%26c".
                out.writeBytes(content);
                out.flush();
                out.close(); // flush and close
                String line;
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                while ((line = reader.readLine()) != null) {// 循环读取流
                    resultData.append(line);
                }
                connection.disconnect();
            } catch (Exception e) {
                System.out.println("bpp_http post失败，请查看url和data是否有效");
                e.printStackTrace();
            }
        }
        // Locks the same monitor as setOnResultListener, so a listener set during the request is
        // either seen here or sees res already set.
        synchronized (this) {
            res=resultData.toString();
            if (mlistener !=null) {
                mlistener.onResult(url,res);
            }
        }
    }
    /**
     * Receives the requested url with the joined body; it runs on the request thread or on the
     * caller's thread, depending on when it was set.
     */
    public interface OnResultListener{
        public void onResult (String url,String result);
    }
    private OnResultListener mlistener;
    /**
     * Replaces any earlier listener; only the listener held when run() reaches its lock is called
     * from the request thread.
     */
    public synchronized void setOnResultListener(final OnResultListener listener) {
        mlistener = listener;
        // The request already finished: the result goes to the listener on the caller's thread.
        if (res != null) {
            mlistener.onResult(url,res);
        }
    }

}
