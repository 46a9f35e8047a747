/*
 * Mutable holder for HTTP settings: read timeout, connect timeout and retry count. The constructor
 * sets defaults of 5000 ms, 5000 ms and 5 retries.
 */
package tv.ixrerix.ptqy.security.fingerprint.Utils;

/**
 * 该类用于处理http连接相关的配置，例如连接和读取超时时间，以及重试最大次数。
 */
public class HttpConfigure {
    private int httpSoTimeOutTime;//单位ms，连接服务器后，服务器多久没数据，超过该时间则会抛出SocketTimeoutException
    private int httpConnectTimeOutTime;//连接服务器超时时间，单位为ms；
    private int httpRetryTimes;//请求重试次数；

    public HttpConfigure() {
        this.httpSoTimeOutTime = 5 * 1000;
        this.httpConnectTimeOutTime = 5 * 1000;
        this.httpRetryTimes = 5;
    }

    public int getHttpConnectTimeOutTime() {
        return httpConnectTimeOutTime;
    }

    public int getHttpRetryTimes() {
        return httpRetryTimes;
    }

    public int getHttpSoTimeOutTime() {
        return httpSoTimeOutTime;
    }

    /**
     * Setters store values unchecked; zero or negative values are passed on as given to whatever
     * reads them.
     */
    public void setHttpConnectTimeOutTime(int httpConnectTimeOutTime) {
        this.httpConnectTimeOutTime = httpConnectTimeOutTime;
    }

    public void setHttpRetryTimes(int httpRetryTimes) {
        this.httpRetryTimes = httpRetryTimes;
    }

    public void setHttpSoTimeOutTime(int httpSoTimeOutTime) {
        this.httpSoTimeOutTime = httpSoTimeOutTime;
    }
}
