// Stand-in for the payment service behind payy (Alipay "zfb", WeChat Pay "wx"), not the real one: a ledger,
// in this process, of the payments received, one per channel and item. Nobody pays here, so it answers
// unpaid; only a caller playing the payer (a test) records a payment with pay, and refund takes it back.
package standin;

import java.util.HashSet;
import java.util.Set;

public class Billing {
    private static final Set<String> received = new HashSet<>();

    public static synchronized boolean paid(String which, String item) {
        return received.contains(which + "\n" + item);
    }

    public static synchronized void pay(String which, String item) {
        received.add(which + "\n" + item);
    }

    public static synchronized void refund(String which, String item) {
        received.remove(which + "\n" + item);
    }
}
