package com.tms.android.lib;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.lib.io.TmsHttpRequest;

import java.io.File;

/**
 * Downloads a server document into the app's cache folder. The file is absent when the server
 * gave none.
 */
public class FileDownloader {
    public static File getFile(String url, String extension) {
        return download(TmsHttpRequest.authorize(HttpRequest.get(url)), extension);
    }

    /**
     * Posts the XML and keeps the document that comes back.
     */
    public static File getFile(String url, String extension, String xml) {
        return download(TmsHttpRequest.authorize(HttpRequest.post(url)).contentType("application/xml").send(xml), extension);
    }

    private static File download(HttpRequest request, String extension) {
        File file = new File(ContextWrapper.CONTEXT.getExternalCacheDir(), "download." + extension);
        file.delete();
        if (request.ok()) request.receive(file);
        return file;
    }
}
