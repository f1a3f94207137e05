/*
 * Downloads one file over HTTP in parallel byte ranges, then opens it with the system package
 * installer. start runs download on a new thread. download asks the server for the total length,
 * presizes the target file, and splits it into mThreadNum ranges, each fetched by its own thread
 * and written at its own offset. It waits on a latch for all of them and posts the install intent
 * to the main thread only if no range failed. Errors are only logged and are never reported to the
 * caller.
 */
package com.talnemex.manage.citizen.http;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.talnemex.manage.citizen.util.MLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 多线程分段下载安装包，全部完成后交给系统安装
 */
public class DownloadTask
{
	/**
	 * 20 seconds, used for both the connect timeout and the read timeout of every connection.
	 */
	private static final int TIMEOUT = 20 * 1000;

	private final Context mContext;
	private final String mUrl;
	private final int mThreadNum;
	private final File mFile;

	public DownloadTask(Context context, String url, int threadNum, String filePath)
	{
		this.mContext = context;
		this.mUrl = url;
		this.mThreadNum = threadNum;
		this.mFile = new File(filePath);
	}

	public void start()
	{
		// Runs off the calling thread, because download blocks on network I/O and on the latch.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					download();
				}
				catch (Exception e)
				{
					MLog.e("下载失败 " + mUrl + ": " + e);
				}
			}
		}).start();
	}

	private void download() throws Exception
	{
		long length = contentLength();
		try (RandomAccessFile raf = new RandomAccessFile(mFile, "rw"))
		{
			// Presizing lets each range thread seek to its offset and write independently, with no
			// need for the file to grow in order.
			raf.setLength(length);
		}
		// [0, length) 分成 threadNum 段，每段一个线程
		long block = (length + mThreadNum - 1) / mThreadNum;
		// One count for each thread, including threads with an empty range, so await returns only
		// after every thread has finished or failed.
		final CountDownLatch latch = new CountDownLatch(mThreadNum);
		// Any one failing range sets this flag, and one failure is enough to skip installation.
		final AtomicBoolean failed = new AtomicBoolean(false);
		for (int i = 0; i < mThreadNum; i++)
		{
			// Example: a length of 10 with 3 threads gives block 4 (rounded up), so the ranges are
			// 0-3, 4-7 and 8-9. Math.min clips the last range to the end of the file.
			final long start = i * block;
			final long end = Math.min(start + block, length) - 1;
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						downloadRange(start, end);
					}
					catch (Exception e)
					{
						failed.set(true);
						MLog.e("下载 bytes=" + start + "-" + end + " 失败: " + e);
					}
					finally
					{
						latch.countDown();
					}
				}
			}).start();
		}
		// Blocks this background thread until every range thread has counted down. Each thread
		// counts down in its finally block, so errors still release the latch.
		latch.await();
		if (!failed.get())
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					// Posted to the main looper. FLAG_ACTIVITY_NEW_TASK is needed because
					// startActivity is called on a Context that may not be an Activity.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(mFile), "application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			});
		}
	}

	private HttpURLConnection open(String method) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	// 文件长度：先用 HEAD，服务器不支持时用 GET
	private long contentLength() throws IOException
	{
		// HEAD is tried first so that no body is transferred. GET is the fallback when HEAD gives
		// no 200 response or no positive length.
		for (String method : new String[]{"HEAD", "GET"})
		{
			HttpURLConnection conn = open(method);
			try
			{
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK && conn.getContentLength() > 0)
				{
					return conn.getContentLength();
				}
			}
			finally
			{
				// Runs for each probe, including the GET, so the connection is released as soon as
				// the length is known or rejected.
				conn.disconnect();
			}
		}
		throw new IOException("无法获取文件长度");
	}

	// 取一段 bytes=start-end，写到文件的同一位置
	private void downloadRange(long start, long end) throws IOException
	{
		// Example: a length of 2 with 3 threads gives block 1, so the third range has start 2 and
		// end min(3,2)-1 = 1.
		if (start > end)
		{
			return;// 文件比线程数还小时，多出的线程没有数据
		}
		HttpURLConnection conn = open("GET");
		// The end of the range is inclusive, which matches end being the index of the last byte.
		conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
		// Each thread opens its own RandomAccessFile, so threads never share a file position.
		try (InputStream in = conn.getInputStream(); RandomAccessFile raf = new RandomAccessFile(mFile, "rw"))
		{
			// A 200 response would carry the whole file, and writing it at this offset would run
			// past the range, so only 206 is accepted.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
			{
				throw new IOException("服务器不支持分段下载: " + conn.getResponseCode());
			}
			raf.seek(start);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1)
			{
				raf.write(buffer, 0, len);
			}
		}
		finally
		{
			conn.disconnect();
		}
	}
}
