/*
 * Sends crash reports by one of three transports chosen beforehand by SetHttpMode, SetSmtpMode or
 * SetFileMode, which set m_nMode. A caller may query the server with BBoxQuery, then opens a
 * stream with BboxBeginStream and writes raw bytes and name/zero/int headers through Stream,
 * BeginGroup, BeginValue and StreamUserInfo. BboxEndStream then posts the buffered bytes to the
 * web server, mails them, or only closes the file. m_key is shared by the query, the report, the
 * mail subject and the hotfix requests, so BBoxQuery or BboxBeginStream must run before those;
 * failures come back as false with the reason in errno.
 */
package BlackBox;

import jakarta.activation.DataHandler;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Client of the crash recovery server: asks it about a crash and sends the report by web server,
 * mail or file.
 */
public class CSC
{
	/**
	 * With MODE_NONE the report is buffered in memory and BboxEndStream returns true without
	 * sending it anywhere.
	 */
	static final int MODE_NONE = 0;
	static final int MODE_HTTP = 1;
	static final int MODE_SMTP = 2;
	static final int MODE_FILE = 3;

	/**
	 * Milliseconds: the connect timeout in SetHttpMode and Open, the read timeout in Open, and
	 * both SMTP timeouts in Mail.
	 */
	static final int TIMEOUT = 30000;

	/**
	 * Why the last send failed: 1 web server, 2 timed out, 3 mail server, 4 streaming.
	 */
	public int errno = 0;

	BBoxSettings m_settings;
	/**
	 * Replaced or filled by the GetReportInfo overloads and read by StreamUserInfo.
	 */
	BBoxReportInfo m_info = new BBoxReportInfo();
	int m_nMode = MODE_NONE;
	/**
	 * Used only in MODE_FILE, as the file BboxBeginStream opens.
	 */
	File m_file = null;
	/**
	 * Crash key indexed by the BlackBox.KEY_* constants in KeyArgs and Mail.
	 */
	String m_key[] = null;
	/**
	 * Not assigned in file mode, where m_out writes straight to m_file.
	 */
	ByteArrayOutputStream m_buf = null;
	/**
	 * Created by BboxBeginStream; every write method uses it, so they all need that call first.
	 */
	DataOutputStream m_out = null;

	public CSC(BBoxSettings settings)
	{
		m_settings = settings;
	}

	public String getWebServer() { return m_settings.m_wzWebServer; }

	// host[:port] of the web server
	public String getBugServer() { return m_settings.m_wzWebServer.split("/")[0]; }

	/**
	 * Builds account@host with any :port removed, e.g. account bbox and mail server localhost:3025
	 * give bbox@localhost.
	 */
	public String getMailUser() { return m_settings.m_wzAccount + "@" + m_settings.m_wzMailServer.split(":")[0]; }

	public boolean SetHttpMode()
	{
		try
		{
			// Only probes reachability by a plain TCP connect to the host and port, 80 when the
			// address has none, closed at once; any failure, including a malformed address, leaves
			// the mode unchanged.
			URL url = new URL("http://" + getWebServer());
			Socket s = new Socket();
			s.connect(new InetSocketAddress(url.getHost(), url.getPort() < 0 ? 80 : url.getPort()), TIMEOUT);
			s.close();
		}
		catch (Exception e)
		{
			return false;
		}
		m_nMode = MODE_HTTP;
		return true;
	}

	public boolean SetSmtpMode()
	{
		// StringTokenizer skips empty tokens, so an empty account gives "@localhost", one token,
		// and mail mode is refused.
		if (new StringTokenizer(getMailUser(), "@").countTokens() != 2)
			return false;
		m_nMode = MODE_SMTP;
		return true;
	}

	public boolean SetFileMode(File f)
	{
		// The file is not opened here; BboxBeginStream opens it, overwriting any contents.
		m_file = f;
		m_nMode = MODE_FILE;
		return true;
	}

	public boolean GetReportInfo(Frame frame)
	{
		BBoxReportInfo info = new BBoxReportInfo();
		// Only an IDOK answer replaces m_info; otherwise the earlier report info stays.
		if (new ReportInfoDlg(frame).GetResult(info) != MessageBox.IDOK)
			return false;
		m_info = info;
		return true;
	}

	public boolean GetReportInfo(String wzName, String wzEmail, String wzDesc)
	{
		// Fills the current m_info in place for callers without a dialog.
		m_info.m_wzName = wzName;
		m_info.m_wzEmail = wzEmail;
		m_info.m_wzDesc = wzDesc;
		return true;
	}

	/**
	 * -1 a known bug (idBug, idPatch or -1, fShowArticle filled), 0 unknown, 1 the query failed.
	 */
	public int BBoxQuery(String key[], int idBug[], int idPatch[], int fShowArticle[])
	{
		m_key = key;
		try
		{
			HttpURLConnection c = Open("query", KeyArgs(key));
			if (c.getResponseCode() != 200)
				return 1;
			// The trimmed body is split on single spaces and the first word decides: e.g. "known 7
			// -1 1" sets idBug 7, idPatch -1, fShowArticle 1; a short or non-numeric answer throws
			// and returns 1.
			String rgsz[] = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim().split(" ");
			if (rgsz[0].equals("unknown"))
				return 0;
			idBug[0] = Integer.parseInt(rgsz[1]);
			idPatch[0] = Integer.parseInt(rgsz[2]);
			fShowArticle[0] = Integer.parseInt(rgsz[3]);
			return -1;
		}
		catch (Exception e)
		{
			return 1;
		}
	}

	public boolean BboxBeginStream(String key[])
	{
		m_key = key;
		try
		{
			// Only opening the file can fail here; the memory buffer cannot.
			if (m_nMode == MODE_FILE)
				m_out = new DataOutputStream(new FileOutputStream(m_file));
			else
				m_out = new DataOutputStream(m_buf = new ByteArrayOutputStream());
		}
		catch (IOException e)
		{
			errno = 4;
			return false;
		}
		return true;
	}

	public boolean Stream(byte data[], int n)
	{
		try
		{
			// Writes just the first n bytes, e.g. 4 of "JAVA!" leaves JAVA in the report.
			m_out.write(data, 0, n);
			return true;
		}
		catch (IOException e)
		{
			errno = 4;
			return false;
		}
	}

	// the headers of DRJava's WriteGroup and WriteValue: name, a zero byte, a big-endian int
	public boolean BeginGroup(byte name[], int count)
	{
		try
		{
			// E.g. "Key" with count 1 gives the bytes K e y 0 0 0 0 1.
			m_out.write(name); m_out.write(0); m_out.writeInt(count);
			return true;
		}
		catch (IOException e)
		{
			errno = 4;
			return false;
		}
	}

	public boolean BeginValue(byte name[], int ntype)
	{
		// For a value the int is the byte length of the data streamed next, as WriteValue passes
		// it.
		return BeginGroup(name, ntype);
	}

	public boolean StreamUserInfo()
	{
		// The && chain stops at the first failed write, leaving errno 4 and the group cut short.
		return BeginGroup("UserInfo".getBytes(), 3) && WriteValue("Name", m_info.m_wzName)
			&& WriteValue("Email", m_info.m_wzEmail) && WriteValue("Description", m_info.m_wzDesc);
	}

	private boolean WriteValue(String name, String sz)
	{
		// The default charset's byte count is the length header, e.g. "Pressed Crash" is 13 bytes.
		byte byData[] = sz.getBytes();
		return BeginValue(name.getBytes(), byData.length) && Stream(byData, byData.length);
	}

	public boolean BboxEndStream()
	{
		try
		{
			// Closing flushes the DataOutputStream, so the buffer or file holds the whole report
			// before it is sent.
			m_out.close();
			if (m_nMode == MODE_HTTP)
			{
				// The report is the POST body of the report command, with the same key arguments
				// as the query.
				HttpURLConnection c = Open("report", KeyArgs(m_key));
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.getOutputStream().write(m_buf.toByteArray());
				// Any status other than 200 counts as a web server failure.
				if (c.getResponseCode() != 200)
				{
					errno = 1;
					return false;
				}
			}
			else if (m_nMode == MODE_SMTP)
				return Mail();
			// File and none modes end here; the file is complete after the close.
			return true;
		}
		catch (SocketTimeoutException e)
		{
			// Caught before IOException because it is a subclass; connect and read timeouts from
			// Open land here.
			errno = 2;
		}
		catch (IOException e)
		{
			// Other I/O errors are blamed on the web server in HTTP mode and on streaming
			// otherwise.
			errno = m_nMode == MODE_HTTP ? 1 : 4;
		}
		return false;
	}

	// mails the report to getMailUser() as a base64 attachment
	private boolean Mail()
	{
		try
		{
			// Host and optional port of the mail server setting; port 25 when none is given.
			String rgsz[] = m_settings.m_wzMailServer.split(":");
			Properties props = new Properties();
			props.put("mail.smtp.host", rgsz[0]);
			props.put("mail.smtp.port", rgsz.length > 1 ? rgsz[1] : "25");
			props.put("mail.smtp.connectiontimeout", "" + TIMEOUT);
			props.put("mail.smtp.timeout", "" + TIMEOUT);

			MimeMessage msg = new MimeMessage(Session.getInstance(props));
			// Sender and recipient are the same getMailUser address.
			msg.setFrom(new InternetAddress(getMailUser()));
			msg.setRecipients(Message.RecipientType.TO, getMailUser());
			msg.setSubject("Crash report: " + String.join(" ", m_key));

			MimeBodyPart text = new MimeBodyPart();
			text.setText("Crash in " + m_key[BlackBox.KEY_APP] + ". The crash report is attached.");
			MimeBodyPart att = new MimeBodyPart();
			// The attachment is the buffered report, so a buffering mode's BboxBeginStream must
			// have run.
			att.setDataHandler(new DataHandler(new ByteArrayDataSource(m_buf.toByteArray(), "application/octet-stream")));
			att.setFileName("Crash.crf");
			att.setHeader("Content-Transfer-Encoding", "base64");
			// Text first, attachment second, so the report is body part 1.
			msg.setContent(new MimeMultipart(text, att));

			Transport.send(msg);
			return true;
		}
		catch (Exception e)
		{
			// Any failure, from a bad address to a refused connection, gives errno 3.
			errno = 3;
			return false;
		}
	}

	public boolean BboxGet(int idBug, String wzArgs)
	{
		// Only opens the article address through ShowDocument; wzArgs is appended as given, after
		// the id.
		ShowDocument(Url("article", "&id=" + idBug + (wzArgs != null ? wzArgs : "")));
		return true;
	}

	public boolean BboxGetPatch(int idPatch)
	{
		ShowDocument(Url("patch", "&id=" + idPatch));
		return true;
	}

	public boolean QueryHotFix()
	{
		try
		{
			// Only the status is read: 200 means a hotfix exists for m_key.
			return Open("hotfix", KeyArgs(m_key)).getResponseCode() == 200;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public boolean DownloadHotFix(String wzFile)
	{
		try (InputStream is = Open("hotfix", KeyArgs(m_key)).getInputStream())
		{
			// An error status makes getInputStream throw, which returns false before the file is
			// touched.
			Files.copy(is, Paths.get(wzFile), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public static void ShowDocument(String url)
	{
		ShowDoc.Show(url);
	}

	// the web server's address for a command, with the settings' DSNs, type and config
	private String Url(String wzCmd, String wzArgs)
	{
		// Every setting is URL-encoded, e.g. config foo=bar; becomes foo%3Dbar%3B; wzArgs is
		// appended unencoded.
		return "http://" + getWebServer() + "/" + wzCmd + "?kb=" + Enc(m_settings.m_wzDsn_kb)
			+ "&bugs=" + Enc(m_settings.m_wzDsn_bugs) + "&type=" + Enc(m_settings.m_wzType)
			+ "&config=" + Enc(m_settings.m_wzConfig) + wzArgs;
	}

	private HttpURLConnection Open(String wzCmd, String wzArgs) throws IOException
	{
		// Builds the connection only; the request goes out on the first call that needs the
		// response.
		HttpURLConnection c = (HttpURLConnection)new URL(Url(wzCmd, wzArgs)).openConnection();
		c.setConnectTimeout(TIMEOUT);
		c.setReadTimeout(TIMEOUT);
		return c;
	}

	private static String KeyArgs(String key[])
	{
		// Reads five entries by the BlackBox.KEY_* indices, so key must be long enough for all of
		// them.
		return "&app=" + Enc(key[BlackBox.KEY_APP]) + "&xcpt=" + Enc(key[BlackBox.KEY_XCPT])
			+ "&addr=" + Enc(key[BlackBox.KEY_ADDR]) + "&ccs=" + Enc(key[BlackBox.KEY_CCS])
			+ "&ver=" + Enc(key[BlackBox.KEY_VER]);
	}

	private static String Enc(String sz)
	{
		// Null becomes an empty value instead of failing, and UTF-8 is given so the encoding does
		// not depend on the default charset.
		return URLEncoder.encode(sz == null ? "" : sz, StandardCharsets.UTF_8);
	}
}
