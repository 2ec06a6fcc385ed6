// Stand-in for the Umeng share SDK's UMWeb: a web page to share, with title, description and thumbnail. No share
// service is reachable here, so the address is not kept.
package com.umeng.socialize.media;

public class UMWeb {
    private String title, description;
    private UMImage thumb;

    public UMWeb(String url) {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public UMImage getThumb() {
        return thumb;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
