/*
 * Tests the mail sender end to end. startServer makes a throwaway key with keytool, uses it as the
 * TLS key of a local SMTP server that records each login and each parsed message, and writes a
 * hosts file. Each test calls send(), which runs main() in a child JVM that uses that hosts file
 * and the same key store as its trust store. The test then checks the shared lists and the child's
 * printed log.
 */
package z.talent.gzyy;

import cyvevo.emailutils.EmailUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.auth.LoginFailedException;
import org.subethamail.smtp.server.SMTPServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static org.junit.Assert.*;

/**
 * EmailUtils.send() against a real SMTP server (SubEthaSMTP) on 127.0.0.1:25 that offers STARTTLS and
 * requires it and a login before mail. The sender runs in its own JVM, where a hosts file makes
 * smtp.qq.com this machine and the trust store holds the server's certificate, so nothing leaves it.
 */
public class EmailUtilsTest {
    static File dir;
    static SMTPServer server;
    /**
     * Synchronized because the server's connection threads add to these lists while the test
     * thread reads them.
     */
    static final List<MimeMessage> got = Collections.synchronizedList(new ArrayList<MimeMessage>());
    static final List<String> logins = Collections.synchronizedList(new ArrayList<String>());

    /** The sending side: sender, password[, SMTP host]. */
    public static void main(String[] args) {
        // Runs in the child JVM. Every exception from send() is caught and printed, so the process
        // still exits 0 and the outcome is read from its "sent" or "not sent:" line.
        EmailUtils em = new EmailUtils();
        em.setSenderName(args[0]);
        em.setSenderPassword(args[1]);
        em.setReceiver("teacher@example.com");
        em.setSubject("单词打卡");
        em.setContent("今天背了30个单词");
        // With only two arguments no host is set, and EmailUtils is left to choose one.
        if (args.length > 2) em.setSmtpHost(args[2]);
        try {
            em.send();
            System.out.println("sent");
        } catch (Exception e) {
            System.out.println("not sent: " + e);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        dir = Files.createTempDirectory("smtp").toFile();
        File store = new File(dir, "smtp.p12");
        // The certificate's alternative names cover localhost and the other host name written into
        // the hosts file, so the child accepts the server under either name. Its two-day validity
        // only has to outlast the run.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "smtp",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,dns:smtp.qq.com",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret1", "-keypass", "secret1")
                .redirectErrorStream(true).redirectOutput(new File(dir, "keytool.log")).start();
        assertEquals(0, keytool.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            ks.load(in, "secret1".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "secret1".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // Maps both host names to loopback for the child JVM only, through the jdk.net.hosts.file
        // property passed in send().
        Files.write(new File(dir, "hosts").toPath(), "127.0.0.1 localhost smtp.qq.com\n".getBytes("UTF-8"));
        server = SMTPServer.port(25).bindAddress(InetAddress.getByName("127.0.0.1")).hostName("localhost")
                .startTlsSocketFactory(tls).requireTLS().requireAuth()
                .authenticationHandlerFactory(new EasyAuthenticationHandlerFactory((user, password, context) -> {
                    // A wrong password rejects the login before the user is recorded, so a failed
                    // login leaves logins empty.
                    if (!"mailpass".equals(password)) throw new LoginFailedException();
                    logins.add(user);
                }))
                .messageHandler((context, from, to, data) -> {
                    try {
                        got.add(new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(data)));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }).build();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs main() in its own JVM and returns what it printed (the mail session's debug log). */
    static String send(String... args) throws Exception {
        // Cleared first so that leftovers from an earlier test can neither satisfy nor break this
        // test's asserts.
        got.clear();
        logins.clear();
        // The child reuses this JVM's class path, so it runs EmailUtilsTest.main against the same
        // EmailUtils.
        List<String> command = new ArrayList<>(java.util.Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-Djdk.net.hosts.file=" + new File(dir, "hosts"), "-Djavax.net.ssl.trustStore=" + new File(dir, "smtp.p12"),
                "-Djavax.net.ssl.trustStorePassword=secret1", "-cp", System.getProperty("java.class.path"), EmailUtilsTest.class.getName()));
        command.addAll(java.util.Arrays.asList(args));
        File log = new File(dir, "send.log");
        Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        // A child still running after 60 seconds fails the test here instead of hanging it.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        String out = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        // The log is the failure message, so a crash in the child, such as one from a missing
        // argument, shows its stack trace.
        assertEquals(out, 0, p.exitValue());
        return out;
    }

    static void assertDelivered(String sender, String log) throws Exception {
        assertEquals(log, 1, got.size());
        MimeMessage m = got.get(0);
        assertEquals(sender, m.getFrom()[0].toString());
        assertEquals("teacher@example.com", m.getAllRecipients()[0].toString());
        assertEquals("单词打卡", m.getSubject());
        assertEquals("今天背了30个单词", m.getContent().toString().trim());
        // Exactly one login, made with the sender address as the user name.
        assertEquals(Collections.singletonList(sender), logins);
        // The child's log must show the STARTTLS exchange, because the server refuses mail without
        // it.
        assertTrue(log, log.contains("STARTTLS"));
        assertTrue(log, log.endsWith("sent\n") && !log.contains("not sent"));
    }

    @Test
    public void sendsToTheSetHostOverStartTlsWithLogin() throws Exception {
        assertDelivered("student@example.com", send("student@example.com", "mailpass", "localhost"));
    }

    @Test
    public void picksTheHostFromTheSendersAddressWhenNoneIsSet() throws Exception {
        // No host argument is given, so delivery depends on the host chosen from the sender's
        // domain resolving to this server through the hosts file.
        assertDelivered("12345@qq.com", send("12345@qq.com", "mailpass"));
    }

    @Test
    public void aWrongPasswordOrAnUnknownDomainSendsNothing() throws Exception {
        String log = send("student@example.com", "wrong", "localhost");
        assertTrue(log, log.contains("AuthenticationFailedException"));
        assertTrue(got.isEmpty() && logins.isEmpty());
        assertTrue(log, log.contains("not sent: javax.mail.AuthenticationFailedException"));
        // A domain with no entry in the hosts file means no SMTP dialogue ever starts, so no
        // "DEBUG SMTP" line is logged and a plain MessagingException is printed.
        log = send("student@example.com", "mailpass");
        assertFalse(log, log.contains("DEBUG SMTP"));
        assertTrue(got.isEmpty() && logins.isEmpty());
        assertTrue(log, log.contains("not sent: javax.mail.MessagingException"));
    }
}
