// Stand-in for the Baidu doc reader's BDocInfo: the document to open. Nothing is fetched here, so only the title and
// start page are kept, and the page count stays 0.
package com.baidu.bdocreader;

public class BDocInfo {
    int mStartPage = 1;
    String mTitle;

    public BDocInfo(String host, String docId, String type, String token) {
    }

    public BDocInfo setLocalFileDir(String localFileDir) {
        return this;
    }

    public BDocInfo setStartPage(int startPage) {
        mStartPage = startPage;
        return this;
    }

    public BDocInfo setDocTitle(String title) {
        mTitle = title;
        return this;
    }

    public int getTotalPage() {
        return 0;
    }
}
