/*
 * Synchronous HTTP GET helpers built on Apache HttpClient, plus an asynchronous file download. get
 * returns the response body as text, making up to five attempts and mapping error statuses to
 * fixed strings from the table. getBytes calls fetchBytes up to four times and returns the body
 * bytes or null, and downloadAsync starts a new thread running a DownloadTask. Every attempt
 * builds a fresh client through createClient. The static busy flag is raised while a request runs,
 * and isFailure recognises the values that get returns on failure.
 */
package com.calrolix.smile.codec;

import android.text.TextUtils;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * http网络请求辅助类。
 */
public final class HttpUtils {

    /**
     * Filled by the same positional XOR scheme as FileUtils, with a different five-key cycle.
     */
    private static final String[] strings;

    /**
     * Shared by all threads; set to true at the start of each attempt in get and fetchBytes, and
     * reset to false on the return paths of get and getBytes.
     */
    public static boolean busy = false;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // 按位置与循环密钥异或还原字符串
            do {
                int key;
                switch (position % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 105;
                }
                chars[position] = (char) (key ^ chars[position]);
                position++;
            } while (position < chars.length);
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    /**
     * 执行http的get请求的时候，此方法被调用
     * @param url 执行http请求的URL
     * @param retryTimes 未使用，失败后固定最多请求5次
     * @param retryInterval long重试间隔
     * @return 响应内容
     */
    public static String get(String url, int retryTimes, long retryInterval) {
        new StringBuilder(strings[19]).append(url).toString();
        Logger.debug();
        // The retry interval is limited to 200–60000 ms; for example, 100 becomes the default
        // 2000, while 5000 is kept.
        long interval = retryInterval >= 200 && retryInterval <= 60000 ? retryInterval : 2000;
        String response = null;
        org.apache.http.client.methods.HttpGet httpGet = new org.apache.http.client.methods.HttpGet(
                url);
        // The same request object, with this header, is reused on every attempt.
        httpGet.addHeader(strings[7], strings[5]);
        int i = 0;
        do {
            HttpEntity entity = null;
            HttpResponse httpResponse = null;
            try {
                busy = true;
                DefaultHttpClient httpclient = createClient();
                httpResponse = httpclient.execute(httpGet);
                // Any response that has a status line ends the method on this attempt, whatever
                // the status; only an exception or a missing status line leads to another attempt.
                if (httpResponse != null && httpResponse.getStatusLine() != null) {
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    // A 2xx body is decoded with the charset in strings[9]; a null or failed
                    // decode yields the strings[11] value instead.
                    if (statusCode >= 200 && statusCode < 300) { // 存在数据
                        try {
                            try {
                                entity = httpResponse.getEntity();
                                response = EntityUtils.toString(entity, strings[9]);
                                if (response == null) {
                                    response = strings[11];
                                    Logger.error();
                                }
                            } catch (Exception e) {
                                response = strings[11];
                                Logger.warn();
                            }
                        } finally {
                            // consumeContent drains the entity so that its connection can be
                            // released.
                            if (httpResponse != null && entity != null) {
                                try {
                                    entity.consumeContent();
                                } catch (IOException e) {
                                    Logger.verbose();
                                }
                            }
                        }
                    } else if (statusCode >= 400 && statusCode < 500) { // 状态码400系列
                        if (HttpStatus.SC_BAD_REQUEST == statusCode) { // 请求参数存在错误
                            // 400 alone maps to strings[10]; every other listed 4xx code maps to
                            // strings[11].
                            response = strings[10];
                            new StringBuilder(strings[14]).append(url).toString();
                            Logger.debug();
                        } else if (HttpStatus.SC_UNAUTHORIZED == statusCode) { // 没用认证或者认证失败
                            response = strings[11];
                            new StringBuilder(strings[16]).append(url).toString();
                            Logger.debug();
                        } else if (HttpStatus.SC_NOT_FOUND == statusCode) { // 请求资源不存在
                            response = strings[11];
                            new StringBuilder(strings[6]).append(url).toString();
                            Logger.debug();
                        } else if (HttpStatus.SC_NOT_ACCEPTABLE == statusCode) { // 服务器不满足请求参数
                            response = strings[11];
                            new StringBuilder(strings[15]).append(url).toString();
                            Logger.debug();
                        } else if (HttpStatus.SC_REQUEST_TIMEOUT == statusCode) { // 服务器请求超时
                            response = strings[11];
                            new StringBuilder(strings[18]).append(url).toString();
                            Logger.debug();
                        } else if (HttpStatus.SC_CONFLICT == statusCode) { // 请求资源冲突
                            response = strings[11];
                            new StringBuilder(strings[17]).append(url).toString();
                            Logger.debug();
                        }
                    } else if (statusCode >= 500 && statusCode < 600) { // 服务器响应异常
                        response = strings[11];
                        new StringBuilder(strings[20]).append(statusCode).append(strings[2]).append(url).toString();
                        Logger.debug();
                    } else {
                        response = strings[11];
                        new StringBuilder(strings[3]).append(statusCode).append(strings[2]).append(url).toString();
                        Logger.debug();
                    }
                    // The client is shut down before returning on this path.
                    httpclient.getConnectionManager().shutdown();
                    busy = false;
                    return response;
                }
            } catch (Exception e) {
                Logger.error();
            }
            // i counts failed attempts. After the fifth, no sleep follows: the request is aborted
            // and strings[13] is returned. With the default interval, that means at most four
            // waits of 2000 ms, plus any time spent in timeouts.
            i++;
            // 最多请求5次
            if (i < 5) {
                try {
                    Thread.sleep(interval);

                } catch (InterruptedException e) {
                    // An interrupt cuts the wait short and starts the next attempt at once; the
                    // counter has already been incremented.
                    continue;
                }
            } else {
                response = strings[13];
                httpGet.abort();
                break;
            }
        } while (true);
        busy = false;
        return response;
    }

    /**
     * 得到一个连接客户端
     * @return DefaultHttpClient
     */
    public static DefaultHttpClient createClient() {
        // Each call builds new parameters and a new client; the caller must shut down its
        // connection manager, as get, fetchBytes and DownloadTask do.
        HttpParams httpParams = new BasicHttpParams();
        // 设置USER_AGENT的属性
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        // Sets the default content charset to strings[9], the same name get uses to decode bodies.
        HttpProtocolParams.setContentCharset(httpParams, strings[9]);
        HttpProtocolParams.setUserAgent(httpParams, strings[8]);
        // 关闭Nagle算法。Socket实现会合并小的包到一个更大的包（提升性能），但在一些时候，通过Socket进行实时传输时，应该关闭这种优化。
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        HttpConnectionParams.setConnectionTimeout(httpParams, 30000); // 设置连接超时的时间
        HttpConnectionParams.setSoTimeout(httpParams, 30000); // 设置读取数据超时的时间
        return new DefaultHttpClient(httpParams);
    }

    /**
     * 发送网络请求，获取将服务器的数据以HTTP的方式进行下载
     * @param downloadUrl 网络下载的地址
     * @param saveDir 数据下载到本地之后要保存的文件夹
     * @param callback 数据下载结果
     */
    public static synchronized void downloadAsync(final String downloadUrl, final String saveDir,
            final ResultCallback callback) {
        // The synchronized modifier serialises only the validation and the thread start, not the
        // downloads themselves.
        new StringBuilder(strings[21]).append(downloadUrl).toString();
        Logger.info();
        // Bad input reports failure on the caller's thread, before this method returns; otherwise
        // the callback fires later on the new thread.
        if (TextUtils.isEmpty(downloadUrl) || null == saveDir) {
            callback.onResult(false, "");
            return;
        }
        // Trimming keeps surrounding whitespace out of the request and out of the file name that
        // DownloadTask takes from the URL.
        String trimmedUrl = downloadUrl.trim();
        new Thread(new DownloadTask(trimmedUrl, saveDir, callback)).start();
    }

    /**
     * 判断是否是异常处理请求.
     * @param responseString String
     * @return boolean
     */
    public static boolean isFailure(String responseString) {
        // Null or empty text counts as a failure, as does any of the four fixed values in
        // strings[10] to strings[13].
        return TextUtils.isEmpty(responseString) || responseString.equals(strings[11]) ||
               responseString.equals(strings[10]) || responseString.equals(strings[13]) ||
               responseString.equals(strings[12]);
    }

    /**
     * Bytes获取内容，最多尝试4次。<br/>
     * 
     * @param servUrl String
     * @param retryTimes 未使用
     * @param retryInterval 未使用
     * @param num 未使用
     * @return byte[]
     */
    public static byte[] getBytes(String servUrl, int retryTimes, long retryInterval, int num) {
        byte[] response = null;
        // Each fetchBytes call makes up to five attempts starting 5000 ms apart, and the loop
        // stops at the first non-null result.
        for (int i = 0; i < 4; i++) {
            if ((response = fetchBytes(servUrl, 5, 5000)) != null) {
                break;
            }
        }
        busy = false;
        return response;
    }

    /**
     * Bytes获取内容。<br/>
     * @param servUrl String
     * @param retryTimes int 请求失败后重试的次数
     * @param retryInterval long 重试间隔
     * @return byte[]
     */
    private static byte[] fetchBytes(String servUrl, int retryTimes, long retryInterval) {
        byte[] response = null;
        HttpEntity entity = null;
        // Attempts are limited to 1–10, with 1 as the fallback; the interval to 200–60000 ms, with
        // 2000 as the fallback. The arguments 5 and 5000 from getBytes are kept unchanged.
        int times = retryTimes > 0 && retryTimes <= 10 ? retryTimes : 1;
        long interval =
                retryInterval >= 200 && retryInterval <= (60 * 1000) ? retryInterval : 2 * 1000;
        new StringBuilder(strings[1]).append(servUrl).toString();
        Logger.debug();
        org.apache.http.client.methods.HttpGet httpGet = null;
        try {
            // If the URL cannot be parsed, the HttpGet constructor throws, and the method returns
            // null without sending anything.
            httpGet = new org.apache.http.client.methods.HttpGet(servUrl);
        } catch (Exception e) {
            return response;
        }
        httpGet.addHeader(strings[7], strings[5]);
        int i = 0;

        do {
            HttpResponse httpResponse = null;

            try {
                busy = true;
                DefaultHttpClient httpclient = createClient();
                httpResponse = httpclient.execute(httpGet);
                // Only status 200 is read as data; any other status goes through the branches
                // after this block.
                if (httpResponse != null) {
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    if (HttpStatus.SC_OK == statusCode) {
                        try {
                            try {
                                entity = httpResponse.getEntity();
                                if (entity == null) {
                                    Logger.debug();
                                    return response;
                                }
                                // The header named by strings[0] is parsed as an int, defaulting
                                // to 0 when absent; a non-numeric value throws, which the catch
                                // turns into an end of the loop.
                                Header lengthHeader = httpResponse.getFirstHeader(strings[0]);
                                String lengthValue = lengthHeader != null ? lengthHeader.getValue() : null;
                                int contentLength =
                                        lengthValue != null ? Integer.parseInt(lengthValue) : 0;
                                byte[] contentData = null;

                                contentData = EntityUtils.toByteArray(httpResponse.getEntity());
                                // A header that declares a length of 0 returns null even if a body
                                // arrived.
                                if (lengthValue != null && contentLength == 0) {
                                    Logger.debug();
                                    return response;
                                }
                                // A body shorter than the declared length returns null; for
                                // example, a header of 1000 with 600 bytes read gives null.
                                // Without the header, contentLength is 0, so any body, including
                                // an empty one, is accepted.
                                if (contentData.length < contentLength) {
                                    Logger.debug();
                                    return response;
                                }
                                response = contentData;
                                return response;
                            } catch (Exception e) {
                                Logger.error();
                            }
                            // A failure while reading a 200 response ends the loop with no further
                            // attempt.
                            break;
                        } finally {
                            if (entity != null) {
                                try {
                                    entity.consumeContent();
                                } catch (IOException e) {
                                    Logger.error();
                                }
                            }
                            httpclient.getConnectionManager().shutdown();

                        }
                    }
                    // Every branch below breaks, so a non-200 status is never retried; only an
                    // exception thrown by execute leads to another attempt.
                    httpclient.getConnectionManager().shutdown();
                    if (HttpStatus.SC_BAD_REQUEST == statusCode) {
                        new StringBuilder(strings[4]).append(servUrl).toString();
                        Logger.debug();
                        break;
                    } else if (HttpStatus.SC_NOT_FOUND == statusCode) {
                        new StringBuilder(strings[6]).append(servUrl).toString();
                        Logger.debug();
                        break;
                    } else {
                        new StringBuilder(strings[3]).append(statusCode).append(strings[2]).append(servUrl).toString();
                        Logger.debug();
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.error();
            }

            // The wait grows linearly with the attempt number; with interval 5000 the waits are 5,
            // 10, 15 and 20 seconds before attempts two to five.
            if (++i >= times) {
                httpGet.abort();
                break;
            } else {
                try {
                    Thread.sleep(i * interval);
                } catch (InterruptedException e) {

                }
            }
        } while (true);
        return response;
    }
}
