/*
 * Checks host-name lookups against a local HttpDnsServer, first through DnsResolver directly, then
 * through OkHttpDns alone and as an OkHttp client's Dns. The server's address is also published as
 * the "httpdns.server" system property. The finally block clears that property and stops both
 * servers so later tests are unaffected. Addresses written to the "fingerprint" shared preferences
 * change what OkHttpDns.getInstance(ctx, true) returns on its next lookup.
 */
package tv.ixrerix.ptqy.security.fingerprint.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import fileserver.FileServer;
import httpdns.HttpDnsServer;

import java.io.File;
import java.net.InetAddress;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HTTP-DNS lookups against a local HTTP-DNS server, and cached cloud addresses. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpDnsTest {

    @Test
    public void resolvesThroughHttpDnsAndCloudAddresses() throws Exception {
        HttpDnsServer dns = new HttpDnsServer("dns.resolver.example");
        FileServer page = new FileServer(new File("src/test/resources/www"));
        System.setProperty("httpdns.server", dns.address());
        try {
            dns.put("games.example", "127.0.0.1");
            DnsResolver resolver = new DnsResolver(dns.address(), "dns.resolver.example");
            // A known name resolves to its registered address; an unknown name gives null, not an
            // exception.
            assertEquals("127.0.0.1", resolver.getDomainIp("games.example"));
            assertNull(resolver.getDomainIp("unknown.example"));

            Context ctx = RuntimeEnvironment.getApplication();
            OkHttpDns okDns = OkHttpDns.getInstance(ctx, true);
            List<InetAddress> asked = okDns.lookup("games.example");
            assertEquals("127.0.0.1", asked.get(0).getHostAddress());

            // Two cloud addresses are stored under cloudIpNum, cloudIp0 and cloudIp1. The same
            // instance then answers one of them, so these preferences are read after the instance
            // was made.
            ctx.getSharedPreferences("fingerprint", Context.MODE_PRIVATE).edit()
                    .putInt("cloudIpNum", 2).putString("cloudIp0", "127.0.0.2").putString("cloudIp1", "127.0.0.3").commit();
            String cloud = okDns.lookup("games.example").get(0).getHostAddress();
            assertTrue(cloud.equals("127.0.0.2") || cloud.equals("127.0.0.3"));

            // With false, the client reaches the file server by host name. The port is taken after
            // the last ':' of page.url(), and receiving note.txt's body shows the name resolved to
            // where that server listens.
            OkHttpClient client = new OkHttpClient.Builder().dns(OkHttpDns.getInstance(ctx, false)).build();
            String port = page.url().substring(page.url().lastIndexOf(':') + 1);
            Response response = client.newCall(new Request.Builder().url("http://games.example:" + port + "/note.txt").build()).execute();
            assertEquals("not an image\n", response.body().string());
        } finally {
            System.clearProperty("httpdns.server");
            dns.stop();
            page.stop();
        }
    }
}
