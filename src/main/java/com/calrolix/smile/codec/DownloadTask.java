/*
 * Downloads one HTTP resource into a file inside saveDir and reports the outcome through the
 * callback; it is meant to run on its own thread. run() sends a GET using a client from
 * HttpUtils.createClient and names the file after the text following the URL's last slash. A file
 * already on disk with the same nonzero length as the response is reused; otherwise the body is
 * streamed to a fresh file. Success reports the absolute path and failure reports an empty path,
 * while the finally block closes the streams and shuts the client down.
 */
package com.calrolix.smile.codec;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 开启子线程，进行网络数据的获取
 */
final class DownloadTask implements Runnable {

    final String url;
    final String saveDir;
    /**
     * Invoked on the thread running this task, not on the thread that created it.
     */
    final ResultCallback callback;

    DownloadTask(String url, String saveDir, ResultCallback callback) {
        this.url = url;
        this.saveDir = saveDir;
        this.callback = callback;
    }

    /**
     * 网络数据请求下载处理。
     */
    @Override
    public final void run() {
        DefaultHttpClient httpclient = HttpUtils.createClient();
        HttpGet httpGet = new HttpGet(url);
        HttpResponse httpResponse = null;
        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // Runs synchronously and is bounded by the 30-second timeouts set in createClient.
            httpResponse = httpclient.execute(httpGet); // 执行http请求
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // 判断http请求是否成功
            if (statusCode != HttpStatus.SC_OK) {
                callback.onResult(false, "");
                return; // 下载失败
            }
            // 下载http资源，构建字节流
            long totalSize = httpResponse.getEntity().getContentLength();
            int lastSlash = url.lastIndexOf("/");
            String fileName = url.substring(lastSlash + 1);
            // 判断文件是否存在
            File file = new File(saveDir, fileName);
            // Comparing canonical parents rejects a name such as "..", whose canonical file lies
            // outside saveDir, so nothing is written outside that directory.
            File baseDir = file.getParentFile().getCanonicalFile();
            if (!baseDir.equals(file.getCanonicalFile().getParentFile())) {
                callback.onResult(false, "");
                return; // 下载失败
            }
            if (file.exists()) {
                // The nonzero check stops an empty leftover file from counting as a finished
                // download.
                if (file.length() == totalSize && totalSize != 0) {
                    callback.onResult(true, file.getAbsolutePath()); // 下载成功
                    return;
                } else {
                    file.delete();
                    file.createNewFile();
                }
            } else {
                // mkdirs must run before createNewFile, which throws IOException when the parent
                // directory is missing.
                File parentFile = new File(saveDir);
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                file.createNewFile();
            }
            // 获得网络资源的流
            inputStream = httpResponse.getEntity().getContent();
            bufferedInputStream = new BufferedInputStream(inputStream);
            // 将数据写入到文件中进行持久化
            byte[] bytes = new byte[1024];
            fileOutputStream = new FileOutputStream(file);
            int length = 0;
            // Only the count returned by read is written, so a final partial chunk adds no stale
            // bytes.
            while ((length = bufferedInputStream.read(bytes)) != -1) {
                fileOutputStream.write(bytes, 0, length);
            }
            // Flushed before reporting success, so the path handed to the callback points at
            // complete data.
            fileOutputStream.flush();
            callback.onResult(true, file.getAbsolutePath()); // 下载成功
        } catch (Exception e) {
            Logger.error();
            callback.onResult(false, "");
        } finally {
            // 释放输出流资源
            if (null != fileOutputStream) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
            // 释放输入流资源
            if (null != bufferedInputStream) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                }
            }
            // 释放输入流资源
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            // Each run creates its own client, so it is released here on every path.
            httpclient.getConnectionManager().shutdown();
        }
    }
}
