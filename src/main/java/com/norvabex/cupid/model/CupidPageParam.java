/*
 * Describes a page by its type plus optional episode and album ids, with plain accessors for each.
 */
package com.norvabex.cupid.model;

public class CupidPageParam {
    private int pageType;
    private String episodeId;
    private String albumId;
    public CupidPageParam(int pageType) {
        this.pageType = pageType;
        // Both ids start as empty strings, not null, so a page built from its type alone reads
        // back as having no episode or album.
        this.episodeId = "";
        this.albumId = "";
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public int getPageType() {
        return pageType;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }
}
