/*
 * Runs DownloadService.resumeDownload for one URL, type and file name on its own thread.
 */
package com.bririzo.offer.download;

final class DownloadThread extends Thread
{
    private final String url;
    private final int type;
    private final String fileName;

    DownloadThread(DownloadService service,String url,int type,String fileName){
    	this.service = service;
    	this.url = url;
    	this.type = type;
    	this.fileName = fileName;
    }
    final DownloadService service;

    @Override
    public final void run()
    {
      try
      {
        // Any exception is printed and the thread ends, with no retry or message.
        this.service.resumeDownload(this.url, this.type, this.fileName);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      
    }
}
