/*
 * OkHttp Dns hook that resolves host names through a DnsResolver whose server address is picked at
 * random from a built-in list. When cloud IPs are enabled and some are stored in preferences, it
 * instead picks one stored IP at random. A single shared instance comes from getInstance, and each
 * call may flip its useCloudIp flag for every client using that instance. If the custom path
 * yields nothing, the system resolver is used.
 */
package tv.ixrerix.ptqy.security.fingerprint.Utils;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

import tv.ixrerix.ptqy.security.fingerprint.LogMgr;
import tv.ixrerix.ptqy.security.fingerprint.sharedpreference.PrefUtils;

public class OkHttpDns implements Dns {
    private static final Dns systemDns = Dns.SYSTEM;
    private static OkHttpDns instance = null;
    private static String[] cloudIps = new String[]{"203.0.113.10", "203.0.113.11", "203.0.113.12",
            "203.0.113.13", "203.0.113.14"};

    private DnsResolver resolver;
    private boolean useCloudIp;
    private Context context;

    private OkHttpDns(Context context)
    {
        // The system property httpdns.server, when set, points the resolver at another server.
        resolver = new DnsResolver(System.getProperty("httpdns.server", cloudIps[(int)(Math.random() * cloudIps.length)]),"dns.resolver.example");
        this.context = context;
        this.useCloudIp = false;
    }

    /**
     * The context from the first call is kept; contexts passed in later calls are ignored.
     */
    public static OkHttpDns getInstance(Context context, boolean useCloudIp)
    {
        if(instance == null)
            instance = new OkHttpDns(context);

        if(instance.useCloudIp != useCloudIp)
            instance.useCloudIp = useCloudIp;

        return instance;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {

        LogMgr.i("lookup hostname: " +hostname);
        String domainIp = null;

        if(useCloudIp && context != null)
        {
            int cloudIpNum = PrefUtils.getCloudIpNum(context);
            // With no stored IPs, the resolver is used, just as on the non-cloud path.
            if(cloudIpNum <= 0)
            {
                // Resolver errors are swallowed, so domainIp stays null and the system lookup
                // takes over.
                try {
                    domainIp = resolver.getDomainIp(hostname);
                } catch (Exception e) {

                }
            }
            else
            {
                // For cloudIpNum 3, Math.random()*3 floors to 0, 1 or 2, which is always a valid
                // index.
                int ipIndex =(int)(Math.random() * cloudIpNum);
                domainIp = PrefUtils.getCloudIp(context, ipIndex);
            }
        }
        else
        {
            try {
                domainIp = resolver.getDomainIp(hostname);
            } catch (Exception e) {

            }
        }

        LogMgr.i("getDomainIp: " + domainIp);
        if (domainIp == null)
            return Dns.SYSTEM.lookup(hostname);

        // Given a literal IP string, getAllByName parses it without a network lookup.
        List<InetAddress> inetAddresses = Arrays.asList(InetAddress.getAllByName(domainIp));
        LogMgr.i("inetAddresses:" + inetAddresses);

        return inetAddresses;
    }

}
