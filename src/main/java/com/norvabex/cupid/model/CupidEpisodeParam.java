/*
 * Holds the mutable settings of one episode playback as plain fields. The constructor takes the
 * page, scene, user, offline and download flags, episode id, start offset, definition, source and
 * last-video timestamp, and fixes the remaining fields to starting values. Every other member
 * reads or replaces a single field with no checks, so any value, including a null episode id, is
 * stored as given.
 */
package com.norvabex.cupid.model;

import com.norvabex.cupid.constant.CupidPlayAction;

public class CupidEpisodeParam {
    private int pageType;
    private int playbackScene;
    private short userType;
    private boolean offlineVideo;
    private boolean downloading;
    private String episodeId;
    private long videoStartOffset;
    private int videoStartOffsetInt;
    private int videoDefinition;
    private int playSource;
    private long lastVideoTimestamp;
    private int playAction;
    private boolean playActionPending;
    private int playMode;
    private int lastVideoVVId;

    public CupidEpisodeParam(int pageType, int playbackScene, short userType,
                             boolean offlineVideo, boolean downloading,
                             String episodeId, long videoStartOffset,
                             int videoDefinition, int playSource, long lastVideoTimestamp) {
        this.pageType = pageType;
        this.playbackScene = playbackScene;
        this.userType = userType;
        this.offlineVideo = offlineVideo;
        this.downloading = downloading;
        this.episodeId = episodeId;
        this.videoStartOffset = videoStartOffset;
        // The cast keeps only the low 32 bits of the long, so large offsets wrap: 5000L stays
        // 5000, but 4294967296L (2^32) becomes 0 and 2147483648L becomes -2147483648.
        this.videoStartOffsetInt = (int) videoStartOffset;
        this.videoDefinition = videoDefinition;
        this.playSource = playSource;
        this.lastVideoTimestamp = lastVideoTimestamp;
        // Play action starts as the unknown value from CupidPlayAction, and play mode and the last
        // VV id start at 0. None of these are constructor arguments, so callers set them
        // afterwards through their setters.
        this.playAction = CupidPlayAction.PLAY_ACTION_UNKNOWN.value();
        this.playActionPending = false;
        this.playMode = 0;
        this.lastVideoVVId = 0;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public long getLastVideoTimestamp() {
        return lastVideoTimestamp;
    }

    public int getLastVideoVVId() {
        return lastVideoVVId;
    }

    public int getPageType() {
        return pageType;
    }

    public int getPlayAction() {
        return playAction;
    }

    public int getPlayMode() {
        return playMode;
    }

    public int getPlaySource() {
        return playSource;
    }

    public int getPlaybackScene() {
        return playbackScene;
    }

    public short getUserType() {
        return userType;
    }

    public int getVideoDefinition() {
        return videoDefinition;
    }

    public long getVideoStartOffset() {
        return videoStartOffset;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public boolean isOfflineVideo() {
        return offlineVideo;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    /**
     * Setter names carry an Is prefix while the getters are isDownloading and isOfflineVideo; each
     * pair reads and writes the same field.
     */
    public void setIsDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public void setIsOfflineVideo(boolean offlineVideo) {
        this.offlineVideo = offlineVideo;
    }

    public void setLastVideoTimestamp(long lastVideoTimestamp) {
        this.lastVideoTimestamp = lastVideoTimestamp;
    }

    public void setLastVideoVVId(int lastVideoVVId) {
        this.lastVideoVVId = lastVideoVVId;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setPlayAction(int playAction) {
        this.playAction = playAction;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public void setPlaySource(int playSource) {
        this.playSource = playSource;
    }

    public void setPlaybackScene(int playbackScene) {
        this.playbackScene = playbackScene;
    }

    public void setUserType(short userType) {
        this.userType = userType;
    }

    public void setVideoDefinition(int videoDefinition) {
        this.videoDefinition = videoDefinition;
    }

    public void setVideoStartOffset(long videoStartOffset) {
        this.videoStartOffset = videoStartOffset;
    }

}
