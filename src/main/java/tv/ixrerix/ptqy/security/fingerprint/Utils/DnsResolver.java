/*
 * Resolves domain names by HTTP GET against a lookup server. The first lookup asks the configured
 * server IP for the address of serverHost and caches one answer. Every lookup then asks that
 * cached address for the requested domain. Each reply is a semicolon-separated IP list that must
 * pass header checks before one entry is picked at random. The cache is filled once and never
 * cleared.
 */
package tv.ixrerix.ptqy.security.fingerprint.Utils;

import java.io.IOException;
import java.util.Random;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tv.ixrerix.ptqy.security.fingerprint.LogMgr;

public class DnsResolver {

    /**
     * Bootstrap address, used only for the first query, which resolves serverHost.
     */
    private String serverIp;
    private String serverHost;
    /**
     * Stays null until the first getDomainIp call with a non-empty name.
     */
    private String resolvedServerIp;
    private Random random;

    public DnsResolver(String serverIp, String serverHost) {
        this.serverIp = serverIp;
        this.serverHost = serverHost;
        resolvedServerIp = null;
        this.random = new Random();
    }

    /**
     * Sends a random Check-Number header. The reply must echo that number and, if it carries
     * Query-Result, that header must equal the body, or an exception is thrown. Headers missing
     * from the reply are not required. A non-2xx status closes the response and throws
     * IOException.
     */
    private String queryIps(String urlToGet) throws Exception {
        LogMgr.i("urlToGet: " + urlToGet);
        String ip_list;
        Request request;
        // May be negative; the comparison below is on strings, so a sent "-42" must come back as
        // "-42" after trimming.
        int checkNum = random.nextInt();
        OkHttpClient client = new OkHttpClient();
        request = new Request.Builder()
                .url(urlToGet).header("Check-Number", Integer.toString(checkNum)).build();

        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }

        ip_list = response.body().string();
        Headers headers = response.headers();

        for (int i = 0; i < headers.size(); i++) {
            if (headers.name(i) != null && headers.name(i).equalsIgnoreCase("Check-Number"))
            {
                if(!headers.value(i).trim().equals(Integer.toString(checkNum)))
                    throw new Exception("Check-Number not match.");
            }
            else if(headers.name(i) != null && headers.name(i).equalsIgnoreCase("Query-Result")) {
                 String resultCheckValue = headers.value(i);
                if (!ip_list.equals(resultCheckValue))
                    throw new Exception("Query-Result not match");
            }
        }

        LogMgr.i("ip_list: " + ip_list);
        // For the body "a;b", Math.random()*2 floors to 0 or 1, so each address is picked with
        // equal chance.
        String[] ips = ip_list.split(";");
        if (ips != null && ips.length > 0)
            return ips[(int) (Math.random() * ips.length)];

        return "";
    }

    public String getDomainIp(String domainName) throws Exception{

        if (domainName == null || domainName.length() == 0)
            return null;

        if (resolvedServerIp == null)
            resolvedServerIp = queryIps(String.format("http://%s/d?dn=%s",	serverIp, serverHost));

        // queryIps already returns a single entry, so the split below normally yields just that
        // address.
        String ip_list = queryIps(String.format("http://%s/d?dn=%s", resolvedServerIp, domainName));
        if (ip_list == null || ip_list.length() == 0)
            return null;

        String[] ips = ip_list.split(";");
        if (ips != null && ips.length > 0)
            return ips[(int)(Math.random() * ips.length)];

        return null;
    }
}
