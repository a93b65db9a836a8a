/*
 * Sends one plain-text email over SMTP with JavaMail. Callers fill a shared SendInfo through the
 * setters. send() then derives a host from the sender's address if none was set, runs SendMail on
 * a worker thread and waits for it. SendMail opens an authenticated session that requires
 * STARTTLS, logs in with the sender address and password, and mails the single receiver. A
 * MessagingException raised on the worker is stored on the thread and rethrown by send().
 */
package cyvevo.emailutils;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class EmailUtils {

	public static final String SMTP_HOST_SOHU = "smtp.sohu.com";
	public static final String SMTP_HOST_WANGYI_126 = "smtp.126.com";
	public static final String SMTP_HOST_WANGYI_136 = "smtp.136.com";
	public static final String SMTP_HOST_SINA = "smtp.sina.com";
	public static final String SMTP_HOST_QQ = "smtp.qq.com";
	public static final String SMTP_HOST_YAHOO = "smtp.mail.yahoo.com.cn";
	/**
	 * Settings stay here between sends, including a host that send() fills in.
	 */
	private SendInfo mSendInfo = new SendInfo();

	/**
	 * Every string starts null and debug output starts on.
	 */
	static class SendInfo {
		String SendInfoSenderName = null;

		String SendInfoSenderPassword = null;


		String Receiver = null;

		String Subject = null;

		String Content = null;

		String SMTP_HOST = null;

        boolean isDebug = true;
	}

	private String parseAddress(String sender) {
		String parsedHost = null;

		String suffix[] = { "@qq.com", "@sohu.com", "@sina.com", "@sina.cn",
				"@yahoo.com.cn" ,"@yahoo.cn", "@126.com", "@136.com"};

		for (int i = 0; i < suffix.length; i++) {
			if (sender.lastIndexOf(suffix[i]) != -1) {
				switch (i) {
				case 0:
					parsedHost = SMTP_HOST_QQ;
					break;
				case 1:
					parsedHost = SMTP_HOST_SOHU;
					break;
				case 2:
					parsedHost = SMTP_HOST_SINA;
					break;
				case 3:
					parsedHost = SMTP_HOST_SINA;
					break;
                case 4:
                    parsedHost = SMTP_HOST_YAHOO;
                    break;
				case 5:
					parsedHost = SMTP_HOST_YAHOO;
					break;
				case 6:
					parsedHost = SMTP_HOST_WANGYI_126;
					break;
				case 7:
					parsedHost = SMTP_HOST_WANGYI_136;
					break;
				default:
					parsedHost = null;
					break;
				}

				if (parsedHost != null)
					break;
			}
		}

		return parsedHost;
	}

	
	/**
	 * The flag is passed to Session.setDebug, which prints the SMTP exchange.
	 */
	public void isDebug(boolean isDebug){
		if(isDebug){
			mSendInfo.isDebug = true;
		}
		else{
			mSendInfo.isDebug = false;
		}
	}
	
	public void setSenderName(String senderName) {
		mSendInfo.SendInfoSenderName = senderName;
	}

	public void setSenderPassword(String password) {
		mSendInfo.SendInfoSenderPassword = password;
	}

	public void setReceiver(String receiver) {
		mSendInfo.Receiver = receiver;
	}

	public void setSubject(String subject) {
		mSendInfo.Subject = subject;
	}

	public void setContent(String content) {
		mSendInfo.Content = content;
	}
	
	public void setSmtpHost(String smtpHost) {
		mSendInfo.SMTP_HOST = smtpHost;
	}


	
	/**
	 * Blocks until the worker thread finishes. A send failure, or a sender with no known host, is
	 * thrown to the caller.
	 */
	public void send() throws MessagingException {
		// The host is derived only when unset, and the result is stored. Later sends on this
		// instance reuse it even after setSenderName changes.
		if(mSendInfo.SMTP_HOST == null){
			mSendInfo.SMTP_HOST = parseAddress(mSendInfo.SendInfoSenderName);
		}
		
		if (mSendInfo.SMTP_HOST == null){
			// Without a host nothing is sent.
			throw new MessagingException("no SMTP host for " + mSendInfo.SendInfoSenderName);
		}
		
		SendMailThread thread = new SendMailThread();
		thread.start();
		
		try {
			// Waiting here makes the worker's write to error visible to this thread.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (thread.error != null) {
			throw thread.error;
		}
	}

	/*
	 * 暂不明确是否会抛出其他异常 抛出的异常由外面的捕捉处理
	 * 
	 * @throws MessagingException
	 */
	private void SendMail() throws MessagingException {
		Properties props = new Properties();
		props.put("mail.smtp.host", mSendInfo.SMTP_HOST);
		// Authentication and STARTTLS are both required, and the server's identity is checked
		// during TLS.
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.starttls.required", "true");
		props.put("mail.smtp.ssl.checkserveridentity", "true");

		Session session = Session.getInstance(props);// 创建session
		session.setDebug(mSendInfo.isDebug);
		
		MimeMessage mailContent = new MimeMessage(session);// 创建本地mail

		// 设置消息的From与To
		mailContent.setFrom(new InternetAddress(mSendInfo.SendInfoSenderName));
		// Parses one address only. A malformed one throws AddressException, which is a
		// MessagingException and so reaches send().
		InternetAddress receiver = new InternetAddress(mSendInfo.Receiver);// To
		mailContent.addRecipient(Message.RecipientType.TO, receiver);

		// 设置邮件题目
		mailContent.setSubject(mSendInfo.Subject);
		// 邮件正文
		mailContent.setText(mSendInfo.Content);
		// 保存此消息的更改
		try {
			// A failure here is printed but not rethrown, and sending still goes ahead.
			mailContent.saveChanges();
		} catch (Exception e1) {
			e1.printStackTrace();
		}	
		// 获取Transport连接
		Transport transport = session.getTransport("smtp");

		// Logs in with the sender address as the user name.
		try {
			// 连接SMTP远程服务器
			transport.connect(mSendInfo.SMTP_HOST, mSendInfo.SendInfoSenderName,
					mSendInfo.SendInfoSenderPassword);

			// 发送消息并接收相关传送信息
			transport.sendMessage(mailContent, mailContent.getAllRecipients());
		} finally {
			// Runs even when connect or sendMessage throws, and then the exception still
			// propagates.
			transport.close();
		}
	}

	/*
	 * Runs SendMail on its own thread; send() waits for it to finish.
	 */
	class SendMailThread extends Thread {
		/**
		 * Set only by the worker when SendMail throws, and read by send() after join.
		 */
		MessagingException error;

		@Override
		public void run() {
			try {
				// Only MessagingException is caught here, for send() to throw. Other runtime
				// exceptions end the thread, and send() still returns normally.
				SendMail();
			} catch (MessagingException e) {
				error = e;
			}
		}

	}
}
